package jp.co.miralia.android.mgbarcodesample_pixel5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private Intent nextScan() {
        return shadowOf(activity).getNextStartedActivityForResult() == null ? null
                : shadowOf(activity).peekNextStartedActivity();
    }

    /** Answers the scan that the app started as CaptureActivity does: the code with RESULT_OK. */
    private void scan(String code) {
        activity.findViewById(R.id.btnScan).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        Intent answer = code == null ? null : new Intent().putExtra("SCAN_RESULT", code);
        shadowOf(activity).receiveResult(request, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    private String cell(int row, int id) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(row, null, list).findViewById(id)).getText().toString();
    }

    private void swipe(int fromX, int toX) {
        View title = activity.findViewById(R.id.title);
        long t = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void startShowsTitleScanButtonAndEmptyList() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
        assertEquals("スキャン", ((TextView) activity.findViewById(R.id.btnScan)).getText().toString());
        assertEquals(0, list.getCount());
    }
}
