package com.ZensaRen;

import com.ZensaRen.utils.sp.PreferenceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BBSApplicationTest {

    @Test
    public void startsWholeFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), BBSApplication.getInstance());
        assertNotNull(BBSApplication.getHttpQueues());
        assertNotNull(BBSApplication.getApi());
        assertTrue(ImageLoader.getInstance().isInited());
        // The preference store is the same "text" file the code also opens directly.
        PreferenceEngine.getInstance().putBoolean("text", "denglu", true);
        assertTrue(BBSApplication.getInstance().getSharedPreferences("text", 0).getBoolean("denglu", false));
    }
}
