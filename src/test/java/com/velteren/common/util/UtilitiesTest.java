/*
 * Pins down small utility behaviour: string checks and formatting, two-place rounding that must
 * not depend on the default locale, and Chinese large-number names. It also covers shared
 * preferences, a UUID kept in both preferences and a file, file copy, hex digests, relative date
 * text, dp conversion, and list height for an empty list.
 */
package com.velteren.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cj.mobilead.utils.Utils;

import com.cysabex.widget.control.share.EncryptUtil;
import com.velteren.common.config.FilePathConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest
{
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stringTool()
    {
        // Whitespace-only counts as null; getStringlength counts each Chinese character as two, so
        // two characters give 4.
        assertTrue(StringTool.isNull(" "));
        assertFalse(StringTool.isNotNull(null));
        assertEquals(4, StringTool.getStringlength("球迷"));
        // The pattern groups thousands and pads to two decimals, so 1234.5 becomes 1,234.50.
        assertEquals("1,234.50", StringTool.formatNumber("#,##0.00", 1234.5));
        assertTrue(StringTool.isNumeric("123"));
        assertFalse(StringTool.isNumeric("12a"));
    }

    @Test
    public void mathToolRoundsHalfEvenAndNamesLargeNumbers() throws Exception
    {
        // Ties go to the even digit: 1.235 rises to 1.24 and 1.245 stays at 1.24. 1.2449 is below
        // the tie and 1.246 above it.
        assertEquals(1.24f, MathTool.getTwoFloat(1.235f), 0f);
        assertEquals(1.24f, MathTool.getTwoFloat(1.245f), 0f);
        assertEquals(1.24f, MathTool.getTwoFloat(1.2449f), 0f);
        assertEquals(1.25f, MathTool.getTwoFloat(1.246f), 0f);
        // 1234 stays as digits, 123456 keeps only the 12万 part, 1234567890 gives 12亿 then 3456万,
        // and a zero 万 part is left off, as in 12亿.
        assertEquals("1234", MathTool.parseNumToChinese(1234));
        assertEquals("12万", MathTool.parseNumToChinese(123456));
        assertEquals("12亿3456万", MathTool.parseNumToChinese(1234567890L));
        assertEquals("12亿", MathTool.parseNumToChinese(1200000000L));

        // MathTool loaded afresh on a device whose locale writes a decimal comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // A loader with no parent but the bootstrap reads MathTool from target/classes, so that
        // copy is set up while the German locale is the default; the call goes through reflection.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, null))
        {
            assertEquals(1.24f, (float) loader.loadClass(MathTool.class.getName()).getMethod("getTwoFloat", float.class).invoke(null, 1.235f), 0f);
        } finally
        {
            // The default locale is JVM-wide, so it is restored for the tests that follow.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void sharedDataTool()
    {
        // A missing key reads as an empty string; setSharedDatas pairs keys and values by index,
        // and removal returns a key to that empty default.
        assertEquals("", SharedDataTool.getSharedData(context, "missing"));
        SharedDataTool.setSharedDatas(context, new String[]{"a", "b"}, new String[]{"1", "2"});
        assertEquals("2", SharedDataTool.getSharedData(context, "b"));
        // The long overload takes a default that is returned when the key is absent.
        SharedDataTool.setSharedData(context, "n", 5L);
        assertEquals(5L, SharedDataTool.getSharedData(context, "n", 0L));
        SharedDataTool.removeSharedData(context, "a");
        assertEquals("", SharedDataTool.getSharedData(context, "a"));
    }

    @Test
    public void uuidPreferenceAndFileCopyAgree() throws Exception
    {
        FilePathConfig.S_mSdRootPath = folder.getRoot().getPath();
        // The first call also writes the UUID to log/init.ini under the root, and a second call
        // returns the same value.
        String uuid = UUIDTool.getUUID(context);
        File copy = new File(folder.getRoot(), "log/init.ini");
        assertEquals(uuid, new String(Files.readAllBytes(copy.toPath())).trim());
        assertEquals(uuid, UUIDTool.getUUID(context));

        // Once the file is changed, its content wins and is copied back into the uuidShare
        // preference.
        Files.write(copy.toPath(), "from-file".getBytes());
        assertEquals("from-file", UUIDTool.getUUID(context));
        assertEquals("from-file", context.getSharedPreferences("uuidShare", Context.MODE_PRIVATE).getString("uuid", ""));
    }

    @Test
    public void fileToolCopies() throws Exception
    {
        File src = folder.newFile("src.txt");
        Files.write(src.toPath(), "content".getBytes());
        File dst = new File(folder.getRoot(), "dst.txt");
        assertTrue(FileTool.fileChannelCopy(src, dst));
        assertEquals("content", new String(Files.readAllBytes(dst.toPath())));
    }

    @Test
    public void digests()
    {
        // A null algorithm gives the same hex string that Utils.getMD5 gives for the same input,
        // and SHA-1 is chosen by name.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.encrypt("abc", null));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncryptUtil.encrypt("abc", "SHA-1"));
        // An unknown algorithm name yields null, and getMD5 of null yields an empty string.
        assertNull(EncryptUtil.encrypt("abc", "NOPE"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMD5("abc"));
        assertEquals("", Utils.getMD5(null));
    }

    @Test
    public void changeDateGivesRelativeAge()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Text that cannot be parsed and a time in the future both read as 刚刚, and a time ten days
        // old shows as its bare date.
        assertEquals("刚刚", Utils.changeDate("not a date"));
        assertEquals("刚刚", Utils.changeDate(format.format(new Date(now + 86400000L))));
        Date old = new Date(now - 10 * 86400000L);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(old), Utils.changeDate(format.format(old)));
        // dip2px rounds dp times density to the nearest pixel.
        assertEquals(Math.round(10 * context.getResources().getDisplayMetrics().density), Utils.dip2px(context, 10));

        // The latest time in the 12 o'clock hour that is at least an hour ago.
        Calendar noon = Calendar.getInstance();
        // Steps back one hour. If that hour is not 12, the time moves to 12:59:59 of the same day
        // when it is past noon, or of the day before. At 09:30 this gives yesterday's 12:59:59,
        // about 20 hours ago; at 13:20 it stays at 12:20, 1 hour ago.
        noon.add(Calendar.HOUR_OF_DAY, -1);
        if (noon.get(Calendar.HOUR_OF_DAY) != 12)
        {
            noon.add(Calendar.DATE, noon.get(Calendar.HOUR_OF_DAY) < 12 ? -1 : 0);
            noon.set(Calendar.HOUR_OF_DAY, 12);
            noon.set(Calendar.MINUTE, 59);
            noon.set(Calendar.SECOND, 59);
        }
        noon.set(Calendar.MILLISECOND, 0);
        // Whole hours since that moment, rounded down, form the expected text before 小时前.
        long hours = (System.currentTimeMillis() - noon.getTimeInMillis()) / 3600000L;
        assertEquals(hours + "小时前", Utils.changeDate(format.format(noon.getTime())));
    }

    @Test
    public void listViewHeightOfNoRowsIsZero()
    {
        ListView list = new ListView(context);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setDividerHeight(1);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1));
        // getListViewHeight writes its result into the layout params; with no rows it must be 0
        // even though a divider height is set.
        Utils.getListViewHeight(list);
        assertEquals(0, list.getLayoutParams().height);
    }
}
