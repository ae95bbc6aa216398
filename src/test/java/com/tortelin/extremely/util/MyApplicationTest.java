package com.tortelin.extremely.util;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void theImageDiskCacheKeepsToItsFileCount() throws Exception {
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        for (int i = 0; i <= 100; i++) {
            cache.save("http://127.0.0.1/photo/" + i + ".png", new ByteArrayInputStream(new byte[] {1}), null);
        }
        ServerTestBase.waitFor(() -> cache.getDirectory().listFiles((d, name) -> !name.startsWith("journal")).length == 100);
    }
}
