/*
 * Drives the app from the utilization report screen to the spiral result screen under Robolectric,
 * checking the figures it shows and that its logout leads back to login. Both tests reach the
 * result through openResult, so they use the same report selections.
 */
package com.rallalia.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.rallalia.magnet.utils.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest extends AppTestBase {

    /** Generates the report for April 2015 in hours and opens the result screen. */
    private ActivitySpiral openResult(ActivityUtilizationReport report) throws InterruptedException {
        pickMonth(report, 0, 2015, 3);
        report.findViewById(R.id.report_txt_hourly).performClick();
        report.findViewById(R.id.report_txt_generate).performClick();
        // The spiral screen is launched only after generation completes, so the test polls until a
        // started activity is queued.
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        return startNext(report, ActivitySpiral.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiguresAndAnimatesTheSpiralToTheTargetPercent() throws Exception {
        // Everyone in April 2015: 491.5 hours worked of 512, target 435.2 at a share of 0.85.
        ActivitySpiral result = openResult(reportSearchWithFilters());

        assertEquals("Actual: 491 hours", text(result, R.id.spiral_txt_actual));
        // 491.5 over the 435.2 target is 1.12937, shown as 112.94%. The same 491.5 over 512 gives
        // the 96.00% below, and 512 minus 491.5 leaves the 20.5 unused hours shown as 20.
        assertEquals("Target: 435 hours (112.94%)", text(result, R.id.spiral_txt_target));
        assertEquals("Available: 512 hours", text(result, R.id.spiral_txt_available));
        assertEquals("Unused: 20 hours", text(result, R.id.spiral_txt_unused));
        assertEquals("96.00% of available", text(result, R.id.spiral_txt_availablePercent));

        View content = result.findViewById(android.R.id.content);
        Canvas canvas = new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(),
                Bitmap.Config.ARGB_8888));
        // Each pass draws the views into an offscreen bitmap and moves the paused clock on by 100
        // ms. The 40 frames give the spiral 4 seconds of simulated time to reach its final label:
        // 112.94% rounded to 113%.
        for (int frame = 0; frame < 40; frame++) {
            content.draw(canvas);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        assertEquals("113%", text(result, R.id.spiral_txt_targetPercent));
    }

    @Test
    public void logoutFromTheResultReachesTheLoginScreen() throws Exception {
        ActivityUtilizationReport report = reportSearchWithFilters();
        ActivitySpiral result = openResult(report);

        shadowOf(result).clickMenuItem(R.id.action_logout);
        waitFor(result::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertFalse(User.getInstance().getIsLoggedIn());

        // The report screen starts the login screen only after it receives the result screen's
        // RESULT_OK, so that result is delivered first.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        startNext(report, ActivityLogin.class);
    }
}
