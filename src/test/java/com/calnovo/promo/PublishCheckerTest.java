/*
 * Checks PublishChecker.checkPublished against a report server that lists published channels. Each
 * test gets a fresh activity and prefs with a fixed ANDROID_ID, and serve points promo.publish.url
 * at a new server. check calls checkPublished with the key 'key' and joins the report thread
 * before returning the answer. The tests then read that answer, the requests the server got, and
 * the flags and device id left in the default shared preferences.
 */
package com.calnovo.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PublishCheckerTest {
    private Activity activity;
    private SharedPreferences prefs;
    private PromoServer server;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        setAndroidId("5f3a9c2e7b1d4068");
    }

    @After
    public void tearDown() {
        // server stays null when a test fails before serve.
        if (server != null) {
            server.stop();
        }
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private void serve(String... channels) throws Exception {
        server = new PromoServer(0, Arrays.asList(channels));
        System.setProperty("promo.publish.url", "http://127.0.0.1:" + server.port() + "/api/publishapi.php");
    }

    /** checkPublished as the game calls it at start, then waits for the report thread. */
    private String check() throws InterruptedException {
        // The answer is a string, 'true' or 'false'; the report to the server runs on a
        // PublishReportThread, joined below so the server and prefs are read after it.
        String answer = PublishChecker.checkPublished(activity, "key");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PublishReportThread) {
                thread.join();
            }
        }
        return answer;
    }

    @Test
    public void publishedChannelAnswersFalseThenTrue() throws Exception {
        // With this channel listed, the first call answers false and its report thread sets both
        // flags, so the second call answers true without another request.
        serve("com.calnovo.dtytx_calnovo");
        assertEquals("false", check());
        assertEquals("天天游戏", server.publishRequests.get(0).get("appName"));
        assertTrue(prefs.getBoolean("_publish_status", false) && prefs.getBoolean("key", false));
        assertEquals("true", check());
        assertEquals(1, server.publishRequests.size());
    }

    @Test
    public void unpublishedChannelSetsNeitherFlagAndKeepsTheDeviceId() throws Exception {
        serve();
        assertEquals("false", check());
        // Changing ANDROID_ID between calls shows the device id is taken once, stored as
        // _device_id and reused rather than read again.
        setAndroidId("0b1c2d3e4f506172");
        assertEquals("false", check());
        assertFalse(prefs.getBoolean("_publish_status", false) || prefs.getBoolean("key", false));
        String deviceId = server.publishRequests.get(0).get("deviceId");
        assertEquals(deviceId, server.publishRequests.get(1).get("deviceId"));
        assertEquals(deviceId, prefs.getString("_device_id", null));
    }

    @Test
    public void deviceWithoutAnAndroidIdStillReports() throws Exception {
        serve();
        // A null ANDROID_ID still yields a stored _device_id, and that is what the server
        // receives.
        setAndroidId(null);
        assertEquals("false", check());
        assertEquals(prefs.getString("_device_id", null), server.publishRequests.get(0).get("deviceId"));
    }

    @Test
    public void storedFlagOrMoreThanFourUsesAnswerTrueWithoutTheServer() throws Exception {
        serve();
        // A stored _publish_status alone makes the answer true.
        prefs.edit().putBoolean("_publish_status", true).commit();
        assertEquals("true", check());

        // Starting from three uses with the last one 61 minutes ago, the next call answers false;
        // setting the last use 61 minutes back again makes the following call answer true and set
        // both flags.
        prefs.edit().clear().putInt("_use_times", 3)
                .putLong("_last_use_time", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        assertEquals("false", check());
        prefs.edit().putLong("_last_use_time", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        assertEquals("true", check());
        assertTrue(prefs.getBoolean("_publish_status", false) && prefs.getBoolean("key", false));
        // Only the call that answered false reached the server; both true answers came from prefs.
        assertEquals(1, server.publishRequests.size());
    }
}
