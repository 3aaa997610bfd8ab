/*
 * Checks what starting App leaves behind: App is both the application and the app context, the log
 * directory exists, and a push token is saved in AppPrefs and posted as a sticky DeviceTokenEvent.
 */
package com.obtetec.smartlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.lock.AppPrefs;
import app.lock.RxBus;
import app.model.event.DeviceTokenEvent;
import app.util.LogUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsUpLoggingAndSavesThePushToken() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getAppContext());
        assertTrue(new File(LogUtils.logDir).isDirectory());

        // The token only arrives after tasks posted to the main looper run, so it is read after
        // idling; getSticky reads the last event posted.
        ShadowLooper.idleMainLooper();
        String token = AppPrefs.Companion.getDeviceToken();
        assertFalse(token.isEmpty());
        assertEquals(token, RxBus.getInstance().getSticky(DeviceTokenEvent.class).getDeviceToken());
    }
}
