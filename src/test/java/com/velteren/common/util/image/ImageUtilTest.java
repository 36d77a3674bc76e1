/*
 * Checks ImageUtil's on-disk image cache. A remote image is fetched in the background, handed to a
 * callback and saved under matchimage, and with the server stopped a later load is served from
 * that file. The clear helpers delete files older than their limit while keeping fresh ones.
 */
package com.velteren.common.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import backend.Backend;

import com.cydatix.yingqiudashi.App;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest
{
    @Rule
    public final Backend backend = new Backend();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadSDBitmapDownloadsCachesThenReadsCache() throws Exception
    {
        try (FileOutputStream out = new FileOutputStream(new File(backend.images, "Team.png")))
        {
            // Writes a 3×3 PNG into the folder the Backend serves as /images/.
            Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = AcpConfig.S_serverURL + "/images/Team.png";
        final List<Bitmap> loaded = new ArrayList<>();
        // The first load returns null and hands the bitmap to the callback once it has been
        // downloaded.
        assertNull(ImageUtil.loadSDBitmap(context, url, 1, loaded::add));
        // The cache name is the hex of the URL's hashCode, then the lower-cased file name, then
        // the cache suffix.
        File cached = new File(FilePathConfig.S_mSdRootPath, "matchimage/" + Integer.toHexString(url.hashCode()) + "team.png" + ImageUtil.G_IMGFILE_SUFFIX);
        App.await(() -> !loaded.isEmpty() && cached.length() > 0);
        assertNotNull(loaded.get(0));

        backend.server.stop();
        // With the server stopped, the cached file is returned directly and the callback also
        // fires, making two callbacks in all.
        assertNotNull(ImageUtil.loadSDBitmap(context, url, 1, loaded::add));
        assertEquals(2, loaded.size());
        assertNotNull(loaded.get(1));
    }

    /**
     * A file in the given folder under the root path, last modified ageMillis ago.
     */
    private static File aged(String folder, String name, long ageMillis) throws Exception
    {
        File dir = new File(FilePathConfig.S_mSdRootPath, folder);
        // Creates the folder on first use, then backdates the file so age checks see it as
        // ageMillis old.
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    @Test
    public void clearingRemovesOnlyOldFiles() throws Exception
    {
        File old = aged("findimage", "old.imgfile", 3 * ImageUtil.G_ONE_DAY_TIME);
        File fresh = aged("findimage", "fresh.imgfile", 0);
        // With both arguments 2, a three-day-old file in findimage is removed and a new one kept.
        ImageUtil.clearFileByPath(2, 2);
        assertFalse(old.exists());
        assertTrue(fresh.exists());

        // Ad images are kept up to G_MAX_SAVE_TIME; one second past it, a file is removed.
        File oldAd = aged("adimage", "a.imgfile", ImageUtil.G_MAX_SAVE_TIME + 1000);
        File freshAd = aged("adimage", "b.imgfile", 0);
        ImageUtil.clearOldAdImg("adimage");
        assertFalse(oldAd.exists());
        assertTrue(freshAd.exists());
    }
}
