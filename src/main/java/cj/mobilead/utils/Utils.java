/*
 * Static Android helpers, used independently of each other. They cover dp/px conversion, checks
 * for installed packages and duplicate installs, relative-time text, sizing a ListView to its
 * content, MD5 and SHA-1 hex strings, a few device and environment lookups, and a preference
 * store. putObject and getString use the same preference file, "ly_app" plus the package name.
 * check() rebuilds the static virtualPkgs set on every call before scanning the process's memory
 * map.
 */
package cj.mobilead.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {
    public Utils() {
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int)(dipValue * scale + 0.5F);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 31 px at density 3 gives 10.33 + 0.5 = 10.83, which truncates to 10 dp.
        return (int)(pxValue / scale + 0.5F);
    }

    public static boolean checkAppInstalled(final Context context, String pkgName) {
        if (pkgName != null && !pkgName.isEmpty()) {
            PackageInfo info = null;

            try {
                // NameNotFoundException leaves info null, so an absent package returns false.
                info = context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return info != null;
        } else {
            return false;
        }
    }

    /**
     * Returns a relative age for "yyyy-MM-dd HH:mm:ss" input, where HH is the 0–23 hour field.
     * Unparseable input counts as now, giving "刚刚", and so does a future time. Integer division
     * truncates, e.g. 90 minutes gives "1小时前". Anything older than 3 days (259200000 ms) shows its
     * date.
     */
    public static String changeDate(String str) {
        long nowTime = System.currentTimeMillis();
        // Parsing uses the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;

        try {
            date = format.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }

        long diff = nowTime - date.getTime();
        if (diff < 60000L) {
            return "刚刚";
        } else if (diff < 3600000L) {
            return diff / 1000L / 60L + "分钟前";
        } else if (diff < 86400000L) {
            return diff / 1000L / 60L / 60L + "小时前";
        } else {
            return diff < 259200000L ? diff / 1000L / 60L / 60L / 24L + "天前" : (new SimpleDateFormat("yyyy-MM-dd")).format(date);
        }
    }

    /**
     * Sets the ListView height to the sum of all rows plus one divider between each pair. Each row
     * is built and measured unconstrained. A null adapter leaves the height unchanged, and an empty
     * one gives 0.
     */
    public static void getListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
        } else {
            int totalHeight = 0;

            for(int i = 0; i < listAdapter.getCount(); ++i) {
                // Passing null as convertView makes the adapter build a fresh view for each row.
                View listItem = listAdapter.getView(i, null, listView);
                // A MeasureSpec of 0 is UNSPECIFIED with size 0, so each row reports its natural
                // height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }

    }

    public static String getMD5(String sSecret) {
        // Null or "" returns "". Otherwise the result is 32 lowercase hex characters of the MD5 of
        // the string's platform-default-charset bytes.
        if (sSecret != null && !sSecret.equals("")) {
            try {
                MessageDigest bmd5 = MessageDigest.getInstance("MD5");
                bmd5.update(sSecret.getBytes());
                int i = 0;
                byte[] b = bmd5.digest();
                StringBuffer buf = new StringBuffer();

                for(int offset = 0; offset < b.length; ++offset) {
                    i = b[offset];
                    // Converts the signed byte to 0–255, for example -1 to 255 ("ff"). Values
                    // under 16 get a leading zero, for example 10 becomes "0a".
                    if (i < 0) {
                        i += 256;
                    }

                    if (i < 16) {
                        buf.append("0");
                    }

                    buf.append(Integer.toHexString(i));
                }

                return buf.toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return "";
        }
    }

    public static boolean isHaveDeviceId() {
        // Only checks whether a ".cjdd" entry exists in the public external storage root.
        File file = Environment.getExternalStoragePublicDirectory(".cjdd");
        return file.exists();
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock lock = wifi.createMulticastLock("multicastLock");
        lock.acquire();
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        String macStr = wifiInfo.getMacAddress();
        lock.release();
        return macStr;
    }

    public static String getSHA1(Context context, PackageInfo info) {
        try {
            // Uses the first signature only. PackageInfo.signatures is null unless the info was
            // fetched with the signatures flag.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();

            for(int i = 0; i < publicKey.length; ++i) {
                // Masking with 255 gives the unsigned value, for example -86 becomes "AA" and 5
                // becomes "05". Each pair is followed by a colon, and the last colon is cut at the
                // end, so 20 digest bytes give 59 characters.
                String appendString = Integer.toHexString(publicKey[i] & 255).toUpperCase(Locale.US);
                if (appendString.length() == 1) {
                    hexString.append("0");
                }

                hexString.append(appendString);
                hexString.append(":");
            }

            String result = hexString.toString();
            return result.substring(0, result.length() - 1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFileDir(Context context) {
        // Without mounted external storage the app's internal cache folder is used.
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    public static boolean checkPkg(Context mContext) {
        if (mContext == null) {
            return false;
        } else {
            try {
                String packageName = mContext.getPackageName();
                // Counts entries in the installed list that carry this app's own package name. A
                // normal device lists it once, so the method returns true only when it appears
                // more than once. Any exception gives false.
                List<PackageInfo> installpac = mContext.getPackageManager().getInstalledPackages(0);
                int count = 0;

                PackageInfo installPackageInfo;
                // The update expression runs after each next(), so every entry, the last one
                // included, is compared once.
                for(Iterator<PackageInfo> iterator = installpac.iterator(); iterator.hasNext(); count = packageName.equals(installPackageInfo.packageName) ? count + 1 : count) {
                    installPackageInfo = iterator.next();
                }

                return count > 1;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static boolean check() {
        String PROC_STATUS_FILE = "/proc/self/maps";
        // The set is rebuilt on each call and is read only by the scan below.
        virtualPkgs = new HashSet<>();
        virtualPkgs.add("/data/app/com.gihoo.magic-gdEsg8KRAUJy0MuY18BlgQ==/ib/arm/libbreakpad-jni1.5.so");
        BufferedReader reader = null;

        try {
            // Every line of this process's memory map is tested for each entry in the set. The
            // first line that contains one returns true. If the file can't be read, the result is
            // false.
            reader = new BufferedReader(new FileReader(PROC_STATUS_FILE));

            String line;
            while ((line = reader.readLine()) != null) {
                Iterator<String> iterator = virtualPkgs.iterator();

                while(iterator.hasNext()) {
                    String val = iterator.next();
                    if (line.contains(val)) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        } finally {
            // A failure while closing is ignored and doesn't change the result already chosen.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

        }
    }

    public static String getCurrentActivity(Context ctx) {
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        } else {
            // On Lollipop and later, getAppTasks lists only this app's own tasks, and the first
            // task's top activity is used. Older releases ask for the single top running task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
                if (appTaskList != null && !appTaskList.isEmpty()) {
                    ActivityManager.RecentTaskInfo recentTaskInfo = appTaskList.get(0).getTaskInfo();
                    // If the task or its top activity is null, control falls through to the final
                    // return null.
                    if (recentTaskInfo != null && recentTaskInfo.topActivity != null) {
                        return recentTaskInfo.topActivity.getClassName();
                    }
                } else {
                    return null;
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
                if (taskInfoList != null && !taskInfoList.isEmpty()) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = taskInfoList.get(0);
                    if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {
                        return runningTaskInfo.topActivity.getClassName();
                    }
                } else {
                    return null;
                }
            }

            return null;
        }
    }

    public static void putObject(Context ctx, String key, Object obj) {
        // This file name is shared with getString, which reads back what is written here.
        SharedPreferences.Editor settings = ctx.getSharedPreferences("ly_app" + ctx.getPackageName(), Context.MODE_PRIVATE).edit();
        // Values of other types, such as Double or null, write nothing, but apply() still runs.
        // apply() commits in memory at once and writes to disk asynchronously.
        if (obj instanceof Boolean) {
            settings.putBoolean(key, (Boolean)obj);
        } else if (obj instanceof Integer) {
            settings.putInt(key, (Integer)obj);
        } else if (obj instanceof Float) {
            settings.putFloat(key, (Float)obj);
        } else if (obj instanceof Long) {
            settings.putLong(key, (Long)obj);
        } else if (obj instanceof String) {
            settings.putString(key, (String)obj);
        }

        settings.apply();
    }

    public static Object getString(Context ctx, String key) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("ly_app" + ctx.getPackageName(), Context.MODE_PRIVATE);
        // A missing key returns "". A key holding a non-String value makes SharedPreferences throw
        // ClassCastException.
        return sharedPreferences.getString(key, "");
    }


    /**
     * Filled only inside check(), so it is null until that method first runs.
     */
    private static Set<String> virtualPkgs;
}
