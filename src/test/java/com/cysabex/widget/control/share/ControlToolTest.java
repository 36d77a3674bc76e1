/*
 * Tests three ControlTool helpers. It renders a laid-out view to a bitmap whose height is capped
 * from the screen height in AcpConfig. It saves a bitmap to a fixed file under the FilePathConfig
 * root and deletes it, and it formats numeric strings to two decimals. Each test sets the static
 * config fields it depends on.
 */
package com.cysabex.widget.control.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ControlToolTest
{
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * layout sets the view's bounds directly, with no parent and no measure pass.
     */
    private static View laidOut(int width, int height)
    {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void viewBitmapIsCappedAtOneAndHalfScreens()
    {
        AcpConfig.S_scrHeight = 800;
        // With a screen height of 800, a view 5000 high is cut to 1.5 × 800 = 1200, while a view
        // 700 high is under the cap and stays 700.
        assertEquals(1200, ControlTool.convertViewToBitmap(laidOut(300, 5000)).getHeight());
        assertEquals(700, ControlTool.convertViewToBitmap(laidOut(300, 700)).getHeight());
        assertNull(ControlTool.convertViewToBitmap(null));
    }

    @Test
    public void bitmapIsSavedUnderRootThenDeleted()
    {
        FilePathConfig.S_mSdRootPath = folder.getRoot().getPath();
        String path = ControlTool.saveBitmap2file(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The file name is fixed, so each save overwrites the file from the previous save.
        assertEquals(new File(folder.getRoot(), "adimage/acp_temp.png").getPath(), path);
        assertTrue(new File(path).length() > 0);
        ControlTool.delPic(path);
        assertFalse(new File(path).exists());
    }

    @Test
    public void cutDoubleStrKeepsTwoDecimals()
    {
        assertEquals("333.00", ControlTool.cutDoubleStr("333.0"));
        // For 0.125 the expected result is 0.12, not 0.13, so the third decimal is not rounded
        // half up.
        assertEquals("0.12", ControlTool.cutDoubleStr("0.125"));
    }
}
