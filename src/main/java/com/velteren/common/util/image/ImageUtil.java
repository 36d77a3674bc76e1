/*
 * Caches downloaded images as files under a root storage path and serves them back as bitmaps. The
 * loaders turn a URL into a cache key, check the matching directory for "key.imgfile", and on a
 * miss queue a network request whose handler hands the bitmap to a callback. A background thread
 * then writes it to disk, as PNG or JPEG depending on the key's ending. Static helpers check,
 * size, delete and age out cached files, and encode bitmaps to PNG bytes.
 */
package com.velteren.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageUtil {
	/**
	 * Five days in milliseconds: 5*24*60*60*1000 = 432,000,000, which still fits in int before
	 * widening to long. Used by clearOldAdImg.
	 */
	public static final long  G_MAX_SAVE_TIME = 5 * 24 * 60 * 60 * 1000;
	/**
	 * One day in milliseconds, multiplied by a day count in clearFileByPath.
	 */
	public static final long  G_ONE_DAY_TIME = 86400000L;
	/**
	 * Appended to every cache key, so a file on disk is named like "1a2b3cpic.png.imgfile", never
	 * with a bare image extension.
	 */
	public static final String  G_IMGFILE_SUFFIX = ".imgfile";

    /**
     * 从本地获取图片，本地没有时从网络下载
     * @param url
     * @param callback
     * @param type 保存目录类型
     * @return 本地已有的图片，否则为 null
     */
    public static Bitmap loadSDBitmapEx(final Context context, final String url, int type, final SDCImageCallback callback) {
        // Without a root path nothing is looked up or downloaded, and the callback is never
        // called.
        if (!StringTool.isNotNull(DebugLog.getRootPath(context))) {
            return null;
        }
        final String saveFilePath = getSaveFilePath(type);
        final String fileName = getCacheName(url);
        final String imgFileName = fileName + G_IMGFILE_SUFFIX;
        // On a cache hit this variant returns the bitmap without calling the callback, and the
        // callback may be null throughout. A file that does not decode, such as one cut short
        // while saving, is downloaded again.
        final Bitmap cached = isFileExists(imgFileName, saveFilePath) ? getBitmap(imgFileName, saveFilePath) : null;
        if (cached != null) {//如果在外部保存空间找到该文件，则使用该文件
            return cached;
        } else {//在外部保存空间没有该文件，则进行网络请求
            // The no-argument Handler binds to the calling thread's Looper, so this method must be
            // called from a thread that has one, and the callback runs on that thread.
            Handler handler = new Handler() {
                public void handleMessage(Message message) {
                    // what == 1 marks a successful download, with the bitmap wrapped in a BaseBean
                    // in obj; any other value is treated as a failure.
                    if (message.what == 1) {
                        final Bitmap bitmap = (Bitmap) ((BaseBean) message.obj).getObj();
                        if (callback != null)
                            callback.imageLoad(bitmap);

                        // The callback gets the bitmap first and saving follows on its own thread,
                        // so the file may not exist yet when the callback returns.
                        new Thread() {
                            @Override
                            public void run() {
                                saveBitmapForUrl(url, saveFilePath, bitmap);
                            }
                        }.start();
                    } else {
                        DebugLog.logInfo("图片:" + fileName + " 下载--失败");
                        if (callback != null) {
                            callback.imageLoad(null);
                        }
                    }
                }
            };
            // The cache directory is decided by type, but the request itself depends only on the
            // URL.
            NetParam param = new NetParam(context, url, handler, 1);
            new NetConnect().addNet(param);
        }
        return null;
    }

    /**
     * 异步加载图片
     */
    public static Bitmap loadSDBitmap(final Context context, final String url, int type, final SDCImageCallback callback) {
        // Unlike loadSDBitmapEx, callback must be non-null, because it is called on a hit, on
        // success and on failure.
        if (!StringTool.isNotNull(DebugLog.getRootPath(context))) {
            return null;
        }
        final String saveFilePath = getSaveFilePath(type);
        final String fileName = getCacheName(url);
        final String imgFileName = fileName + G_IMGFILE_SUFFIX;
        final Bitmap cached = isFileExists(imgFileName, saveFilePath) ? getBitmap(imgFileName, saveFilePath) : null;
        if (cached != null) {//如果在外部保存空间找到该文件，则使用该文件
            // A cache hit is delivered twice, once through the callback and once as the return
            // value.
            callback.imageLoad(cached);
            return cached;
        } else {//在外部保存空间没有该文件，则进行网络请求
            Handler handler = new Handler() {
                public void handleMessage(Message message) {
                    if (message.what == 1) {
                        final Bitmap bitmap = (Bitmap) ((BaseBean) message.obj).getObj();
                        callback.imageLoad(bitmap);

                        new Thread() {
                            @Override
                            public void run() {
                                saveBitmapForUrl(url, saveFilePath, bitmap);
                            }
                        }.start();
                    } else {
                        DebugLog.logInfo("图片:" + fileName + " 下载--失败");
                        callback.imageLoad(null);
                    }
                }
            };
            NetParam param = new NetParam(context, url, handler, 1);
            new NetConnect().addNet(param);
        }
        return null;
    }

    /**
     * 将.png | jpg | jpeg 的图片根据url保存到SDCard中
     *
     * @param url      : 要保存图片的地址
     * @param saveName : 下载文件保存到的文件夹
     * @param bitmap   : 要保存的位图
     */
    public static void saveBitmapForUrl(String url, String saveName, Bitmap bitmap) {
        // The key is lowercased, so "…/Pic.PNG" yields a name ending "pic.png" and is saved as
        // PNG.
        String fileName = getCacheName(url);//获取文件名
        String imgFileName = fileName + G_IMGFILE_SUFFIX;
        try {//0-save png  1-jpg || jpeg
            int fileType = -1;
            if (fileName.endsWith("png")) {
                fileType = 0;
            } else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                fileType = 1;
            } else {
                // Names with other endings, for example a URL ending in a query string such as
                // "?w=100", are not cached and are downloaded again on each request.
                DebugLog.logInfo("该格式的图片:" + fileName + " 不保存");
                return;
            }

            saveBitmap(imgFileName, saveName, bitmap, fileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache key: the url's hash followed by the text after its last "/", lowercased, so URLs
     * on different paths that share that tail keep their own files.
     */
    private static String getCacheName(String url) {
        return (Integer.toHexString(url.hashCode()) + getFileName(url)).toLowerCase();
    }

    public static String getFileName(String pathAndName) {
        if (StringTool.isNull(pathAndName)) {
            return "";
        }

        // With no "/" present, lastIndexOf returns -1 and substring(0) keeps the whole string; a
        // trailing "/" gives "".
        int start = pathAndName.lastIndexOf("/");
        return pathAndName.substring(start + 1);
    }

    public static String getStorageDirectory(String saveName) {
        if (StringTool.isNotNull(saveName)) {
            // The result always ends with a separator, so callers append a bare file name.
            return DebugLog.getRootPath(null) + File.separator + saveName + File.separator;
        }

        // An empty or null saveName falls back to "adimage", the same directory getSaveFilePath
        // gives for an unknown type.
        return DebugLog.getRootPath(null) + File.separator + "adimage" + File.separator;
    }

    /**
     * fileType 0 writes PNG and 1 writes JPEG, both at quality 100. Any other value writes nothing
     * and returns false.
     */
    public static boolean saveBitmap(String fileName, String saveName, Bitmap bitmap, int fileType) {
        if (bitmap == null) {
            return false;
        }
        boolean success = false;
        File dir = new File(getStorageDirectory(saveName));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(getStorageDirectory(saveName) + fileName);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            if (fileType == 0) {
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else if (fileType == 1) {
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (IOException e) {

        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                // 保存失败时删除残留的文件
                if(!success && isFileExists(fileName, saveName)) {
                    deleterFile(fileName, saveName);
                }
            } catch (IOException ex) {
            }
        }
        return success;
    }

    public static Bitmap getBitmap(String fileName, String saveName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4, at the cost of alpha.
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        String sdCardDir = getStorageDirectory(saveName);
        return BitmapFactory.decodeFile(sdCardDir + fileName, opts);
    }

    /**
     * Applies the same decode settings as getBitmap. Resetting inJustDecodeBounds lets an options
     * object that was first used to read only the bounds decode real pixels.
     */
    public static void setBitmapFactoryOptions(BitmapFactory.Options opt) {
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
    }

    /**
     * Decodes with default options, so the bitmap keeps the file's own color depth, unlike
     * getBitmap.
     */
    private static Bitmap getOriginBitmap(String fileName, String saveName) {
        String sdCardDir = getStorageDirectory(saveName);
        return BitmapFactory.decodeFile(sdCardDir + fileName);
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName 文件名
     * @param saveName 保存的文件夹
     * @return 返回 boolean
     */
    public static boolean isFileExists(String fileName, String saveName) {
        String filePathName = getStorageDirectory(saveName) + fileName;

        File file = new File(filePathName);

        return file.exists();
    }

    public static long getFileSize(String fileName, String saveName) {
        String filePathName = getStorageDirectory(saveName) + fileName;

        File file = new File(filePathName);
        // File.length returns 0 when the file does not exist.
        return file.length();
    }

    public static void deleterFile(String fileName, String saveName) {
        // Builds the same path as getStorageDirectory(saveName) + fileName, using the parent/child
        // File constructor.
        File file = new File(getStorageDirectory(saveName), fileName);
        file.delete();
    }

    public static void deleteFile(String saveName) {
        File dir = new File(getStorageDirectory(saveName));
        if (!dir.exists()) {// 判断文件是否存在
            return;
        }
        if (dir.isDirectory()) {// 判断是否是目录
            // Only direct children are deleted, and a non-empty subdirectory fails to delete. The
            // final dir.delete therefore removes the directory only if it ended up empty.
            String[] children = dir.list();// 删除目录中的文件
            for (int i = 0; i < children.length; i++) {
                File file = new File(dir, children[i]);
                file.delete();
            }
        }

        dir.delete();
    }

    public static void clearOldAdImg(String saveName) {
        File dir = new File(getStorageDirectory(saveName));
        if (!dir.exists()) {// 判断文件是否存在
            return;
        }
        if (dir.isDirectory()) {// 判断是否是目录
            File[] children = dir.listFiles();
            long time = new Date().getTime();
            for (File file : children) {
                // Age is measured from the last-modified time. For example, a file written six
                // days ago is 518,400,000 ms old, which exceeds 432,000,000, so it is deleted.
                if (time - file.lastModified() > G_MAX_SAVE_TIME) {
                    file.delete();
                }
            }
        }
    }

    public static void clearFileByPath(int type, int messageDay) {
        String saveName = getSaveFilePath(type);
        File dir = new File(getStorageDirectory(saveName));
        if (!dir.exists()) {// 判断文件是否存在
            return;
        }
        if (dir.isDirectory()) {// 判断是否是目录
            File[] children = dir.listFiles();
            long time = new Date().getTime();
            for (File file : children) {
                // The int times the long is computed in long. For example, messageDay 3 gives
                // 259,200,000 ms; with 0, every file modified before now is removed.
                if (time - file.lastModified() > messageDay * G_ONE_DAY_TIME) {
                    file.delete();
                }
            }
        } else {
            // A plain file sitting where the directory should be is deleted.
            dir.delete();
        }
    }

    /**
     * PNG is lossless, so the bytes decode back to the same pixels. Recycling happens after
     * compress has written into the stream, so the result is unaffected, but the caller must not
     * use bmp afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the two-argument version, except that pr is passed to compress as the quality.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle, int pr) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, pr, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取所设定的保存路径
     * @param type
     * @return
     */
    public static String getSaveFilePath(int type) {
        // Types 1 to 4 map to their own directories; 0, negatives and anything larger share
        // "adimage".
        return type == 1 ? "matchimage" : type == 2 ? "findimage" : type == 3 ? "userimage" : type == 4 ? "findimagelist" : "adimage";
    }

    /**
     * Expects msg.obj to be the Bitmap itself, not wrapped in a BaseBean as in the loaders'
     * handlers.
     */
    static class ImageHandler extends Handler {
        private SDCImageCallback sdcImageCallback;//回调对象

        public ImageHandler(SDCImageCallback sdcImageCallback) {
            this.sdcImageCallback = sdcImageCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sdcImageCallback.imageLoad((Bitmap) msg.obj);//obj为图片
        }
    }

    /**
     * imageLoad receives the downloaded or cached bitmap, or null when the download failed.
     */
    public interface SDCImageCallback {
        public void imageLoad(Bitmap image);
    }
}
