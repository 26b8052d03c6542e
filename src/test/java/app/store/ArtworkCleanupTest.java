/*
 * Checks that ArtworkFileFilter, given the current artwork directory, accepts only other artwork
 * directories: with artwork-v3, artwork-v4 and update.apk in the cache, only artwork-v3 is
 * selected.
 */
package app.store;

import static org.junit.Assert.assertArrayEquals;


import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The artwork disk cache's cleanup keeps the current cache and other files, and takes old ones. */
@RunWith(RobolectricTestRunner.class)
public class ArtworkCleanupTest {
    @Test
    public void onlyOlderArtworkCachesAreSelected() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        for (String name : new String[] {"artwork-v3", "artwork-v4", "update.apk"}) {
            new File(cache, name).mkdirs();
        }
        File[] old = cache.listFiles(new ArtworkFileFilter(new File(cache, "artwork-v4")));
        // listFiles returns entries in no guaranteed order, so the result is sorted before
        // comparing.
        Arrays.sort(old);
        assertArrayEquals(new File[] {new File(cache, "artwork-v3")}, old);
    }
}
