/*
 * Checks ShareDialogHelper's screenshot and its text and file share dialogs. setUp mounts external
 * storage and builds an activity. tapRow presses one of the five rows of the newest share dialog,
 * waits for any share thread and returns the activity it started, and chosen unwraps a chooser.
 * Rows 0 and 1 start UMSnsService.ACTION_SHARE with a platform extra, row 2 starts an intent whose
 * text is read directly, and rows 3 and 4 start choosers.
 */
package com.calnovo.promo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.calnovo.dtytx.R;
import com.umeng.api.sns.UMSnsService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Storage is mounted before the activity exists so the share folder can be made; the
        // screenshot test unmounts it later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Taps the row of the share dialog that is showing, waits for its thread, returns what it started. */
    private Intent tapRow(int row) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.share_list);
        // All five rows must be laid out, or getChildAt below could miss the tapped one.
        assertEquals(5, list.getChildCount());
        // The row index is also passed as the item id.
        list.performItemClick(list.getChildAt(row), row, row);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof EmailShareThread || thread instanceof GenericShareThread) {
                thread.join();
            }
        }
        // This is null when the tap started nothing, as when a file share fails.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void screenshotIsSavedAsPngOnlyWithExternalStorage() {
        String path = ShareDialogHelper.captureScreenshot(activity);
        assertTrue(path.endsWith(".png") && path.contains("jietu"));
        // The decoded width equals the decor view's width, so the saved PNG is the whole window at
        // full size.
        assertEquals(activity.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(path).getWidth());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, captureScreenshot returns null instead of throwing.
        assertNull(ShareDialogHelper.captureScreenshot(activity));
    }

    @Test
    public void textShareHandsTheTextToEachTarget() throws Exception {
        ShareDialogHelper.showTextShareDialog(activity, "T", "D", "http://l");
        Intent weibo = tapRow(0);
        assertEquals(UMSnsService.ACTION_SHARE, weibo.getAction());
        assertEquals("tenc", weibo.getStringExtra(UMSnsService.EXTRA_PLATFORM));
        // Row 0 sends title, CRLF, description and the bracketed link; mail at row 3 uses other
        // wording and message/rfc822, and row 4 is plain text.
        assertEquals("T\r\nD,详情点击[http://l]", weibo.getStringExtra(Intent.EXTRA_TEXT));

        ShareDialogHelper.showTextShareDialog(activity, "T", "D", "http://l");
        Intent mail = chosen(tapRow(3));
        assertEquals("message/rfc822", mail.getType());
        assertEquals("T\r\nD详情请点击:[http://l]", mail.getStringExtra(Intent.EXTRA_TEXT));

        ShareDialogHelper.showTextShareDialog(activity, "T", "D", "http://l");
        assertEquals("text/plain", chosen(tapRow(4)).getType());
    }

    @Test
    public void textShareWithoutLinkSharesTitleAndDescription() throws Exception {
        for (int row = 0; row < 3; row++) {
            // A null link on row 0 and a single-space link on rows 1 and 2 both drop the link
            // part, leaving 'T\r\nD'.
            ShareDialogHelper.showTextShareDialog(activity, "T", "D", row == 0 ? null : " ");
            assertEquals("T\r\nD", tapRow(row).getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void fileShareSendsTheFileOrACopyKeepingItsExtension() throws Exception {
        File file = File.createTempFile("save", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        ShareDialogHelper.showFileShareDialog(activity, "T", file.getPath(), "http://l");
        Intent weibo = tapRow(1);
        assertEquals("sina", weibo.getStringExtra(UMSnsService.EXTRA_PLATFORM));
        // Row 1 puts the file's bytes in EXTRA_PICTURE and joins title and link with a comma, not
        // a line break.
        assertArrayEquals("abc".getBytes(), weibo.getByteArrayExtra(UMSnsService.EXTRA_PICTURE));
        assertEquals("T,详情点击[http://l]", weibo.getStringExtra(Intent.EXTRA_TEXT));

        for (int row = 3; row <= 4; row++) {
            ShareDialogHelper.showFileShareDialog(activity, "T", file.getPath(), "http://l");
            Intent sent = chosen(tapRow(row));
            assertEquals("text/plain", sent.getType());
            File copy = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            // Rows 3 and 4 both attach a copy named T_TIME.txt holding the same bytes, typed
            // text/plain from its extension.
            assertTrue(copy.getName(), copy.getName().startsWith("T_") && copy.getName().endsWith(".txt"));
            assertEquals("abc", new String(Files.readAllBytes(copy.toPath())));
        }
    }

    @Test
    public void missingFileOrFolderGivesTheRetryToast() throws Exception {
        // A path that doesn't exist and the temp directory both fail to copy; tapRow then returns
        // null and the retry toast shows.
        for (String path : new String[]{"/no/such/file.txt", System.getProperty("java.io.tmpdir")}) {
            // Resetting toasts makes the second pass read its own toast, not the first one's.
            ShadowToast.reset();
            ShareDialogHelper.showFileShareDialog(activity, "T", path, "http://l");
            assertNull(tapRow(4));
            assertEquals("发送失败,请重试！", ShadowToast.getTextOfLatestToast());
        }
    }
}
