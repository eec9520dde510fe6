/*
 * Robolectric tests drive MainActivity through its real views. A freshly set-up activity is built
 * before each test. Tests trigger scans with the scan button or the volume keys and answer the
 * started capture request with a faked result. Helpers render list rows and send touch gestures
 * over the title image. Assertions then check list contents, toasts, the request code and the log
 * file in the app's external DCIM directory.
 */
package jp.co.miralia.android.mgbarcodesample_pixel5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
    }

    /** Answers the scan that the app started as CaptureActivity does: the code with RESULT_OK. */
    private void scan(String code) {
        // Clicking queues the start request, and getNextStartedActivity pops it so receiveResult
        // can answer that same intent. A null code stands for a cancel (RESULT_CANCELED, no data).
        // Any other string, even an empty one, comes back as RESULT_OK with the SCAN_RESULT extra.
        activity.findViewById(R.id.btnScan).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        Intent answer = code == null ? null : new Intent().putExtra("SCAN_RESULT", code);
        shadowOf(activity).receiveResult(request, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    private String cell(int row, int id) {
        // Asks the adapter for a fresh row view with no recycled view, so rows that are not laid
        // out on screen can still be read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private void swipe(int fromX, int toX) {
        View title = activity.findViewById(R.id.title);
        long t = SystemClock.uptimeMillis();
        // Down at fromX and up at toX 100 ms later, both at y = 10, so calls differ only in
        // horizontal distance and direction.
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void startShowsTitleScanButtonAndEmptyList() {
        assertNotNull(((ImageView) activity.findViewById(R.id.title)).getDrawable());
        assertEquals("スキャン", ((TextView) activity.findViewById(R.id.btnScan)).getText().toString());
        assertEquals(0, list.getCount());
    }

    @Test
    public void scanButtonStartsCaptureActivityForBarcodeResult() {
        activity.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0xC0DE, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Resolving the intent checks that the capture activity is declared in the manifest, not
        // just named.
        assertNotNull(activity.getPackageManager().resolveActivity(started.intent, 0));
    }

    @Test
    public void volumeKeysDownStartScanOtherKeysDoNot() {
        for (int code : new int[] { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN }) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
            // Popping the request here makes the next loop pass check a newly started one.
            assertEquals(0xC0DE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Null shows that the key-up and the non-volume key started nothing, and that the loop
        // left nothing pending.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void scannedCodesAreNumberedListedAndLatestSaved() throws Exception {
        for (int i = 1; i <= 20; i++) scan("CODE-" + i);
        // Runs work posted to the main thread before the rows and the scroll position are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(20, list.getCount());
        assertEquals("1", cell(0, R.id.txtNo));
        assertEquals("CODE-1", cell(0, R.id.txtData));
        assertEquals("20", cell(19, R.id.txtNo));
        assertEquals("CODE-20", cell(19, R.id.txtData));
        assertTrue(cell(19, R.id.txtDate).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // Position 19 means the list scrolled to show the newest row.
        assertEquals(19, list.getLastVisiblePosition());
        File log = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Barcodescan_Log.txt");
        // The log holds only the latest code, not the whole history.
        assertEquals("CODE-20", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }

    @Test
    public void cancelledScanSaysSoAndEmptyCodeIsIgnored() {
        scan(null);
        assertEquals("認識できませんでした", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
        // Clears the cancel toast so the null check below covers only the empty-code scan.
        ShadowToast.reset();
        scan("");
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, list.getCount());
    }

    @Test
    public void swipeRightOverFiftyPixelsOverTitleClearsList() {
        scan("A");
        scan("B");
        // A 50 px swipe to the right (100 to 150) and a 200 px swipe to the left must both leave
        // the rows and show no toast.
        swipe(100, 150);
        swipe(300, 100);
        assertEquals(2, list.getCount());
        assertNull(ShadowToast.getLatestToast());
        // 51 px to the right crosses the threshold and clears the list.
        swipe(100, 151);
        assertEquals(0, list.getCount());
        assertEquals("データをリセットしました", ShadowToast.getTextOfLatestToast());
        scan("C");
        // Numbering starts again at 1 after the reset.
        assertEquals("1", cell(0, R.id.txtNo));
    }
}
