/*
 * Tests TemplateLoader and DeviceHelper under Robolectric. load runs a loader on a worker thread
 * with a Handler on the main looper and waits for the thread to end. It then checks that nothing
 * has reached the listener yet and idles the main looper, so the posted callback stores the html
 * or the error in got.
 */
package com.app.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.*;

import com.app.core.WebContent;
import com.app.core.error.ErrorCode;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WebTemplateTest {
    final Context app = RuntimeEnvironment.getApplication();
    Object got;
    /**
     * WebContent is given as a lambda that returns a listener. The listener records either the
     * html or the ErrorCode in got.
     */
    final WebContent page = () -> new WebContent.Listener() {
        public void onLoaded(WebContent content, String html) {
            got = html;
        }

        public void onLoadFailed(WebContent content, ErrorCode error) {
            got = error;
        }
    };

    Object load(File file, Map<String, String> keys) throws Exception {
        got = null;
        Thread worker = new Thread(new TemplateLoader(page, null, file, keys, new Handler(Looper.getMainLooper())));
        worker.start();
        worker.join();
        // got must still be null here, which shows the loader posts its result through the handler
        // and does not call the listener on the worker.
        assertNull(got);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void templateKeysReplacedOrErrorHandedToListener() throws Exception {
        File file = new File(app.getCacheDir(), "page.html");
        Files.write(file.toPath(), "<b>{{name}}, {{name}}</b>\r\n{% lang %}: {{key}}\nplain {{none}}".getBytes());
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("{{name}}", "Ann");
        keys.put("{% lang %}", "en");
        keys.put("{{key}}", "{{key}}!");
        // Each key is replaced everywhere it appears, and "{{key}}" becomes "{{key}}!" without
        // being replaced again. {{none}} has no entry and stays as it is. The CRLF becomes LF, and
        // an LF is added after the last line.
        assertEquals("<b>Ann, Ann</b>\nen: {{key}}!\nplain {{none}}\n", load(file, keys));
        // A path under a regular file cannot be read, so the listener gets ERROR_LOADING_WEB_VIEW
        // instead of html.
        assertEquals(ErrorCode.ERROR_LOADING_WEB_VIEW, load(new File(file, "missing"), keys));
    }

    @Test
    public void deviceHelperAnswersFromPlatformAndAdsClient() {
        DeviceHelper device = DeviceHelper.getInstance();
        assertEquals(Environment.getExternalStorageDirectory(), device.getStorageDir());
        // Checks both sides of SDK 35, which the test runs at: at least 35 but not 36.
        assertTrue(device.isSdkAtLeast(35) && !device.isSdkAtLeast(36) && device.isMainThread());
        // Two lookups must return the same advertising id.
        assertEquals(device.getAdvertisingIdInfo(app).getId(), device.getAdvertisingIdInfo(app).getId());
    }
}
