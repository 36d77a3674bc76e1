/*
 * Sends debug output to logcat when AcpConfig.S_debugFlag is set, appends exception traces and
 * messages to a size-capped error log on storage, and reads and writes a per-agent .bde text file.
 * It can also read a bundled .bde asset. getRootPath picks a storage root once and caches it in
 * FilePathConfig.S_mSdRootPath. Each storage-file method asks getRootPath for that root first and
 * stops when it is empty. Both exception overloads of logToTxt turn the stack trace into text and
 * pass it to logToTxt(String).
 */
package com.velteren.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

/**
 * Debug 日志sd
 */
public class DebugLog {

    /**
     * Cap in bytes for the error log: 5 * 1024 * 1024 = 5,242,880. logToTxt compares the file
     * length against it before each append.
     */
    public static int FILE_SIZE = 5 * 1024 * 1024;//5Mb

    /**
     * 功能说明:控制台打印日志
     */
    public static void logInfo(String msg) {
        // When the flag is off, the call does nothing.
        if (AcpConfig.S_debugFlag) {
            Log.i("Acp.System.out", msg);
        }
    }

    /**
     * 功能说明:logcat 打印日志 可用于获得调用方法顺序
     */
    public static void logInfo(String tag, String msg) {
        if (AcpConfig.S_debugFlag) {
            Log.d(tag, msg);
        }
    }

    /**
     * 功能说明: 返回sd卡根路径
     */
    public static String getRootPath(Context context) {
        // Once cached, the path is returned without checking storage state again, so a later
        // unmount does not move the root.
        if (StringTool.isNotNull(FilePathConfig.S_mSdRootPath)) {
            return FilePathConfig.S_mSdRootPath;
        }
        // 获得SD卡状态，未挂载时使用缓存目录
        boolean stateExternal = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // A mounted external store gives the root "<external dir>/appdata". Otherwise the app
        // cache dir gives "<cache>/appdata".
        if (stateExternal) {
            File sdcardRoot = Environment.getExternalStorageDirectory();
            FilePathConfig.S_mSdRootPath = sdcardRoot.toString() + "/" + "appdata";
        } else {
            // With a null context and no mounted storage, the field is left as it was, so callers
            // that pass null rely on isNotNull to skip writing.
            if(context != null){
                FilePathConfig.S_mSdRootPath = context.getCacheDir().getPath() + "/"
                        + "appdata";
            }
        }
        logInfo("S_mSdRootPath: " + FilePathConfig.S_mSdRootPath);
        return FilePathConfig.S_mSdRootPath;
    }

    /**
     * 功能说明:控制台打印日志
     */
    public static void logOnFile(String logTag, String format, Object... args) {
        if (AcpConfig.S_debugFlag) {
            String logContext = String.format(format, args);
            // Output goes to logcat only: a separator line, the tag, a timestamp, then the
            // formatted text.
            Log.i(logTag, "\r\n-------------------------\r\n" + logTag + ":  " + new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(new Date()) + "\r\n" + logContext);
        }
    }

    public static void logToTxt(Exception e) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        // The full stack trace is printed into an in-memory buffer so that it can be written as
        // one log entry.
        e.printStackTrace(ps);
        String msg = bos.toString();
        logToTxt(msg);
        try {
            bos.close();
        } catch (Exception ee) {
        }
    }

    public static void logToTxt(Exception e, String eh) {
        if (eh == null) {
            // A null prefix becomes empty, so the entry then starts with a single space.
            eh = "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        e.printStackTrace(ps);
        String msg = bos.toString();
        msg = eh + " " + msg;
        logToTxt(msg);
        try {
            bos.close();
        } catch (Exception ee) {
        }
    }

    /**
     * 功能说明:保存错误信息到文件中
     */
    public static void logToTxt(String info) {

        // A null context means writing only happens if the root is already cached or external
        // storage is mounted.
        if (!StringTool.isNotNull(getRootPath(null))) {
            return;
        }

        PrintWriter pw = null;
        try {
            String dir_path = DebugLog.getRootPath(null) + "/"
                    + "error";
            File dir = new File(dir_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String path = dir_path
                    + "/acp_net.log";
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }
            // When the file passes the cap, its old contents are discarded whole rather than
            // trimmed. For example, a 5,242,881-byte file is deleted and this entry starts a new
            // file.
            if (f.length() > FILE_SIZE) {
                f.delete();
                f.createNewFile();
            }
            // Opened in append mode with autoflush, so each println reaches the file at once.
            pw = new PrintWriter(new FileOutputStream(f, true), true);

            info = (new Date().toLocaleString()) + ": " + info;

            pw.println(info);

        } catch (Exception e) {
            // Failures are printed to stderr only, and the caller gets no signal.
            e.printStackTrace();
        } finally {
            if (pw != null) {
                try {
                    pw.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * 功能说明:写入数据到sd，覆盖保存到 bde 目录下的 agentId.bde
     *
     * @param str 需要保存的数据
     */
    public static synchronized void writeBDEToSD(Context mContext, String str) {

        // Returns silently when no storage root can be found.
        if (!StringTool.isNotNull(getRootPath(mContext))) {
            return;
        }

        PrintWriter pw = null;
        try {
            // Target is <root>/bde/<S_agentId>.bde. The method is synchronized on the class, so
            // two writers from here never interleave.
            String dir_path = DebugLog.getRootPath(mContext)
                    + File.separator + "bde" + File.separator;
            File dir = new File(dir_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(dir_path, AcpConfig.S_agentId + ".bde");
            if (!f.exists()) {
                f.createNewFile();
            }
            // Append is false, so the file is truncated and holds only str plus a line separator
            // after each call.
            pw = new PrintWriter(new FileOutputStream(f, false), true);
            pw.println(str);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                try {
                    pw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 功能说明: 从sd读取数据。以字符串的形式返回
     */
    public static String readBDEFromSD(Context mContext) {
        long before = System.currentTimeMillis();
        if (!StringTool.isNotNull(getRootPath(mContext))) {
            // Also yields "" when the file is missing or the read throws, since jsonstrings keeps
            // its initial value.
            return "";
        }
        FileInputStream fis = null;
        String jsonstrings = "";
        try {
            String dir_path = DebugLog.getRootPath(mContext) + File.separator
                    + "bde" + File.separator;
            File f = new File(dir_path, AcpConfig.S_agentId + ".bde");
            fis = new FileInputStream(f);
            // Reads the whole file into a buffer sized by available() with a single read, then
            // decodes it as UTF-8.
            byte[] s = new byte[fis.available()];
            fis.read(s);
            jsonstrings = EncodingUtils.getString(s, "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        long after = System.currentTimeMillis();
        logInfo("读取SD卡耗时:" + (after - before));
        return jsonstrings;
    }

    /**
     * 功能说明: 从asset 读数据。以字符串的形式返回.
     */
    public static String readBDEFromAsset(Context mContext) {
        /* 定义操作所需的数据流 */
        InputStream inputStream = null;
        String reString = "";
        try {
            inputStream = mContext.getAssets().open("deskbde.bde");
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // readLine drops line terminators and nothing is added between lines, so "a\nb" in the
            // asset comes back as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            reString = sb.toString();
        } catch (IOException e) {
            // reString is set only after the loop finishes, so any IOException makes the method
            // return "".
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reString;
    }

}
