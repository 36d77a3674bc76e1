/*
 * Checks DebugLog's file output with a TemporaryFolder as the storage root. The error log starts
 * over once it has grown past FILE_SIZE, and a BDE string written to storage reads back with a
 * trailing newline, while the asset copy is read on its own.
 */
package com.velteren.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velteren.common.config.FilePathConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest
{
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void errorLogStartsOverPastFileSize() throws Exception
    {
        // Points the storage root at the temporary folder so the log and BDE paths resolve inside
        // it.
        FilePathConfig.S_mSdRootPath = folder.getRoot().getPath();
        int size = DebugLog.FILE_SIZE;
        try
        {
            // With a 64-byte limit, the first two entries plus the exception text pass the size,
            // so the third write starts the file over and drops them. FILE_SIZE is static, hence
            // the restore in finally.
            DebugLog.FILE_SIZE = 64;
            File log = new File(folder.getRoot(), "error/acp_net.log");
            DebugLog.logToTxt("first");
            DebugLog.logToTxt(new IllegalStateException("second"), "at start");
            String text = new String(Files.readAllBytes(log.toPath()));
            assertTrue(text.contains("first"));
            // An exception entry is the message, a space, then the exception's toString.
            assertTrue(text.contains("at start java.lang.IllegalStateException: second"));

            DebugLog.logToTxt("third");
            text = new String(Files.readAllBytes(log.toPath()));
            assertTrue(text.contains("third"));
            assertFalse(text.contains("second"));
        } finally
        {
            DebugLog.FILE_SIZE = size;
        }
    }

    @Test
    public void bdeIsWrittenThenReadBack()
    {
        FilePathConfig.S_mSdRootPath = folder.getRoot().getPath();
        DebugLog.writeBDEToSD(context, "{\"agent\":1}");
        // The write lands at a fixed file name under bde/, and reading it back returns the content
        // followed by a newline.
        assertTrue(new File(folder.getRoot(), "bde/2335083.bde").exists());
        assertEquals("{\"agent\":1}\n", DebugLog.readBDEFromSD(context));
        assertEquals("{}", DebugLog.readBDEFromAsset(context));
    }
}
