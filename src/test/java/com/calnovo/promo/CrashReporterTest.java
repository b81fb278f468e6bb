/*
 * Checks CrashReporter as the game installs it. A report server takes the crash URL, and an
 * uncaught exception is handed straight to the installed default handler. The test expects the
 * activity to finish, the process to exit with status 10 and the server to hold a report naming
 * the app and the exception. A temporary SecurityManager turns the exit into an exception so the
 * test JVM keeps running.
 */
package com.calnovo.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.security.Permission;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    @SuppressWarnings("removal")
    public void installedReporterPostsTheReportFinishesAndExitsWith10() throws Exception {
        // The server is built first so its port can go into promo.crash.url before anything reads
        // that property; the empty list gives it no published channels.
        PromoServer server = new PromoServer(0, Collections.emptyList());
        System.setProperty("promo.crash.url", "http://127.0.0.1:" + server.port() + "/androidserver/");
        Activity activity = Robolectric.setupActivity(Activity.class);
        CrashReporter.initialize();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(activity));
        // System.exit would end the test JVM: it is turned into an exception that names the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // The empty checkPermission allows everything else, including the
            // setSecurityManager(null) in the finally block.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        String exit = null;
        try {
            // Called on the test thread, the handler's exit reaches checkExit, which throws a
            // SecurityException whose message is captured below.
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // The manager, the old handler and the server are put back or stopped even if the
            // handler throws something else, so later tests run normally.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
            server.stop();
        }
        assertEquals("exit 10", exit);
        assertTrue(activity.isFinishing());
        // The reports list is still readable after stop; get(0) throws if nothing was posted.
        Map<String, String> report = server.reports.get(0);
        assertEquals("天天游戏", report.get("app_name"));
        assertEquals("com.calnovo.dtytx", report.get("package_name"));
        assertTrue(report.get("content"), report.get("content").contains("天天游戏-")
                && report.get("content").contains("java.lang.IllegalStateException: boom"));
    }
}
