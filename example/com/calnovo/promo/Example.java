/*
 * Drives the promo library end to end inside Robolectric from a plain main method. main passes the
 * command-line words through a system property and runs the one test. run builds a GameActivity,
 * sets up the device, then picks one library call by the job word. Dialog jobs go through
 * showDialog, which idles the main looper, prints and saves the newest dialog, and then tap or
 * tapRow presses what was asked. Threads the library starts are joined before report reads the end
 * state, and the game field is shared by run and report, so run must set it first.
 */
package com.calnovo.promo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovo.dtytx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example: plays the game and the device around the library under Robolectric, runs the job
 * named on the command line, taps what a user would tap and prints what came of it.
 *   mvn -q test-compile exec:java@example -Dexec.args="JOB ARGS..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    public static void main(String[] args) {
        // Robolectric loads this class again in its own class loader: the words go by a property.
        System.setProperty("example.args", String.join("\n", args));
        // The servers are the stand-in on this machine unless the command line names others.
        System.setProperty("promo.publish.url",
                System.getProperty("promo.publish.url", "http://127.0.0.1:8765/api/publishapi.php"));
        System.setProperty("promo.crash.url",
                System.getProperty("promo.crash.url", "http://127.0.0.1:8765/androidserver/"));
        // runClasses runs Example under RobolectricTestRunner, which loads the class again, so run
        // reads its job from the property set above rather than from args.
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when exactly one test ran and passed; a failure, an error or any
        // other run count gives 1, after each failure's trace is printed.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    /** The game's window: what the library's dialogs open over. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // A full-window centred label on a green background gives the decor view something to
            // draw, which the screenshot job captures.
            super.onCreate(savedInstanceState);
            TextView screen = new TextView(this);
            screen.setText("GAME");
            screen.setTextSize(48);
            screen.setGravity(Gravity.CENTER);
            screen.setTextColor(Color.WHITE);
            screen.setBackgroundColor(Color.rgb(20, 110, 60));
            setContentView(screen);
        }
    }

    /**
     * Set at the start of run and read by report; every job works on this one activity.
     */
    private GameActivity game;

    @Test
    public void run() throws Exception {
        // The limit -1 keeps trailing empty words in args.length; with no arguments the property
        // is empty, args[0] is the empty job, and the default case throws.
        String[] args = System.getProperty("example.args", "").split("\n", -1);
        String job = args[0];
        // setup() takes the activity through create, start and resume, so it has a window that
        // dialogs can open over.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The device: an ANDROID_ID as every device has, and external storage mounted.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4068");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("job: " + String.join(" ", args));
        switch (job) {
            case "exit":
                ExitDialogHelper.showExitDialog(game);
                tap(showDialog(job), args[1]);
                break;
            case "screenshot":
                // captureScreenshot returns null when external storage isn't mounted, as
                // ShareDialogHelperTest checks; here it was mounted above, so a path is expected.
                String path = ShareDialogHelper.captureScreenshot(game);
                System.out.println("captureScreenshot returned: " + path);
                if (path != null) {
                    System.out.println("file written: " + path + " (" + new File(path).length() + " bytes)");
                    // Robolectric's external storage goes with the run: keep a copy to look at.
                    Files.copy(Paths.get(path), Paths.get(pngPath(job)), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("copied to " + pngPath(job));
                }
                break;
            case "share-text":
                ShareDialogHelper.showTextShareDialog(game, args[1], args[2], link(args));
                // The row is always the last word, so it is found whether or not an empty LINK was
                // dropped: 'share-text T D 2' has four words, link() gives '' and the row is 2.
                tapRow(showDialog(job), Integer.parseInt(args[args.length - 1]));
                break;
            case "share-file":
                ShareDialogHelper.showFileShareDialog(game, args[1], args[2], link(args));
                tapRow(showDialog(job), Integer.parseInt(args[args.length - 1]));
                break;
            case "publish":
                // Two calls show the first answer with the flags it left, then the answer a second
                // call gives after the first call's report thread has ended.
                for (int call = 1; call <= 2; call++) {
                    System.out.println("checkPublished call " + call + ": "
                            + PublishChecker.checkPublished(game, args[1]));
                    // checkPublished can return before its PublishReportThread ends; joining it
                    // before the prefs are read keeps the printed flags from racing that thread.
                    joinThreads(PublishReportThread.class);
                    System.out.println("  flags: _publish_status="
                            + PublishChecker.prefs.getBoolean("_publish_status", false) + ", "
                            + args[1] + "=" + PublishChecker.prefs.getBoolean(args[1], false));
                }
                break;
            case "crash":
                // initialize runs before the handler is built and installed, the same order
                // CrashReporterTest uses.
                CrashReporter.initialize();
                Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(game));
                try {
                    // Under Robolectric the test thread is the main looper's thread, so
                    // runOnUiThread runs the lambda at once and its exception reaches the catch
                    // below.
                    game.runOnUiThread(() -> {
                        throw new IllegalStateException("the game failed on its UI thread");
                    });
                } catch (IllegalStateException e) {
                    // What the main looper does with an exception that nothing catches.
                    System.out.println("uncaught on the UI thread: " + e);
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
                break;
            case "vip":
                new PointsManager(game).showVipDialog();
                tap(showDialog(job), args[1]);
                // The ok tap sets this key only when the OfferWall balance reaches VIP_PRICE, as
                // PointsManagerTest checks; on a short balance it stays false and report lists the
                // shortfall toast.
                System.out.println("openvip_save_success = " + PreferenceManager
                        .getDefaultSharedPreferences(game).getBoolean("openvip_save_success", false));
                break;
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
        // Every job that doesn't throw ends here, whether or not it opened a dialog; report copes
        // with no dialog.
        report();
    }

    /** Maven drops an empty LINK ('') from the words: then there are only four. */
    private static String link(String[] args) {
        return args.length > 4 ? args[3] : "";
    }

    private Dialog showDialog(String job) throws Exception {
        // Idling runs what show() posted, so the window is laid out before its texts are printed
        // and it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the most recently shown dialog; a job that showed none fails at the next line
        // with a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("the dialog shows:");
        printTexts(dialog.getWindow().getDecorView());
        savePng(dialog.getWindow().getDecorView(), job);
        return dialog;
    }

    private void tap(Dialog dialog, String way) {
        // 'ok' and 'save' both mean ok_btn, 'hide' and 'points' both mean hide_btn, 'cancel' means
        // cancle_btn; 0 marks a word that names no button.
        int button = way.equals("ok") || way.equals("save") ? R.id.ok_btn
                : way.equals("hide") || way.equals("points") ? R.id.hide_btn
                : way.equals("cancel") ? R.id.cancle_btn : 0;
        if (button != 0) {
            TextView view = dialog.findViewById(button);
            System.out.println("tap: " + view.getText());
            view.performClick();
        } else if (way.equals("outside")) {
            System.out.println("tap: outside the dialog");
            // An ACTION_OUTSIDE event at (-50, -50) lies outside the window; the dialog cancels
            // only if it was set to cancel on an outside touch, as showVipDialog does.
            dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        } else {
            // Any other word throws, which main prints as a failure and turns into exit status 1.
            throw new IllegalArgumentException("unknown way " + way);
        }
    }

    private void tapRow(Dialog dialog, int row) throws Exception {
        ListView list = dialog.findViewById(R.id.share_list);
        // getChildAt counts only rows the ListView has laid out, all of them after showDialog's
        // idle; an index past them gives null and a NullPointerException.
        View item = list.getChildAt(row);
        System.out.println("tap row " + row + ": " + ((TextView) item.findViewById(R.id.share_title)).getText());
        // performItemClick calls the list's item listener with the row's id, which may start an
        // EmailShareThread or GenericShareThread; joining them lets report see the activity they
        // start.
        list.performItemClick(item, row, list.getItemIdAtPosition(row));
        joinThreads(EmailShareThread.class, GenericShareThread.class);
    }

    private void report() {
        // Idling again lets dismissals, toasts and other work the tap posted run before the state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("dialog showing: " + dialog.isShowing());
        }
        System.out.println("activity finishing: " + game.isFinishing()
                + ", task moved to back: " + shadowOf(game).isTaskMovedToBack());
        for (Toast toast : shadowOf(game.getApplication()).getShownToasts()) {
            // The toast text is read by reflection from a field of the toast's shadow, so this
            // depends on that field being named text.
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        // getNextStartedActivity removes each intent as it is read, so every started activity
        // prints once, in order, and the loop stops at null.
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + describe(intent));
            // A chooser carries the real intent in EXTRA_INTENT; that intent's EXTRA_STREAM, when
            // set, is a file Uri whose size on disk is printed.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  chooser's intent: " + describe(inner));
                Uri stream = inner.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream != null) {
                    File file = new File(stream.getPath());
                    System.out.println("  attached file: " + file + " (" + file.length() + " bytes)");
                }
            }
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " type=" + intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Byte arrays print only their length, object arrays their elements, nested
                // intents a placeholder and anything else its toString; a null extra prints as
                // 'null'.
                text.append("\n    ").append(key).append(" = ").append(value instanceof byte[]
                        ? ((byte[]) value).length + " bytes" : value instanceof Object[]
                        ? Arrays.toString((Object[]) value) : value instanceof Intent ? "(intent)" : value);
            }
        }
        return text.toString();
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels print too; a TextView's children, if any, are not
        // visited.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void savePng(View view, String job) throws Exception {
        // createBitmap throws when the view has a zero width or height, so the view must already
        // be laid out, which showDialog's idle provides.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(pngPath(job));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved as " + file);
    }

    private static String pngPath(String job) {
        // mkdirs makes target/example under the working directory and does nothing when it exists;
        // there is one file per job, so rerunning a job replaces its PNG.
        new File("target/example").mkdirs();
        return "target/example/" + job + ".png";
    }

    private static void joinThreads(Class<?>... types) throws InterruptedException {
        // getAllStackTraces gives the threads alive now: one that already ended needs no join, and
        // one started after this moment is missed.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (Class<?> type : types) {
                if (type.isInstance(thread)) {
                    // join has no timeout, so a thread that never ends holds the run forever.
                    thread.join();
                }
            }
        }
    }
}
