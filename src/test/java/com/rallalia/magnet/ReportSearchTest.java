/*
 * Logs in, opens the report search and checks it against the backend's data. The tests cover the
 * spinners filled from the filter reply, the business unit narrowing the practices, each period
 * type and its validation message, and the month range. They also check the generated report's
 * figures in hours and days, and how logout, session errors and network errors lead back to the
 * login screen. AppTestBase supplies the login, waiting on the main looper and month picking.
 */
package com.rallalia.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallalia.magnet.adapter.SpinnerData;
import com.rallalia.magnet.adapter.SpinnerQuarterlyAdapter;
import com.rallalia.magnet.constants.Constants;
import com.rallalia.magnet.utils.SharedPreferenceManager;
import com.rallalia.magnet.utils.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportSearchTest extends AppTestBase {

    private static int count(ActivityUtilizationReport report, int spinnerId) {
        // Counts a spinner's adapter rows, which are the choices the filter reply gave it.
        return ((Spinner) report.findViewById(spinnerId)).getAdapter().getCount();
    }

    private static String toast() {
        // Returns the latest toast of the whole test, so each check reads the message that the
        // step just before it produced.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void filterReplyFillsTheSpinners() throws Exception {
        ActivityUtilizationReport report = reportSearchWithFilters();

        // The overlay is hidden once the filter reply has been handled.
        assertEquals(View.GONE, report.findViewById(R.id.report_layout_overlay).getVisibility());
        assertEquals(3, count(report, R.id.report_spinner_country));
        assertEquals(2, count(report, R.id.report_spinner_bu));
        assertEquals(4, count(report, R.id.report_spinner_practices));
        assertEquals(2, count(report, R.id.report_spinner_yearly));
        assertEquals(4, count(report, R.id.report_spinner_quarterly));
        assertEquals(2, count(report, R.id.report_spinner_quarterly_year));
        assertEquals("India", ((Spinner) report.findViewById(R.id.report_spinner_country)).getItemAtPosition(0).toString());

        // The quarterly adapter's dropdown rows show each quarter's own label.
        SpinnerQuarterlyAdapter quarters = new SpinnerQuarterlyAdapter(report, R.layout.spinneritem,
                report.filters.getQuarterlyData());
        // Compares each dropdown row's text with the data of the item at the same position, for
        // every row the adapter holds.
        for (int i = 0; i < quarters.getCount(); i++) {
            assertEquals(quarters.getItem(i).getData(), ((TextView) quarters.getDropDownView(i, null, null)
                    .findViewById(R.id.spinnerdropdowntext)).getText().toString());
        }
    }

    @Test
    public void opensUnderAThemeWithoutThePlatformTitleView() throws Exception {
        // Logs in first, so the activity built below finds a stored session and sends its filter
        // request.
        loginToReportSearch();
        ActivityController<ActivityUtilizationReport> controller =
                Robolectric.buildActivity(ActivityUtilizationReport.class);
        // The theme is set before setup, so onCreate runs under Theme_Material; the test passes
        // when the filter reply is handled there.
        controller.get().setTheme(android.R.style.Theme_Material);
        ActivityUtilizationReport report = controller.setup().get();
        waitFor(() -> report.filters != null);
    }

    @Test
    public void practicesNarrowToTheChosenBusinessUnitAndClear() throws Exception {
        ActivityUtilizationReport report = reportSearchWithFilters();
        Spinner practices = report.findViewById(R.id.report_spinner_practices);

        // Consulting (20) comes first by name and holds Finance and Healthcare.
        report.findViewById(R.id.report_edt_bu).performClick();
        assertEquals(20, report.buId.intValue());
        report.findViewById(R.id.report_edt_practices).performClick();
        // Only the chosen unit's practices remain: two of the four.
        assertEquals(2, practices.getAdapter().getCount());
        assertEquals("Finance", practices.getItemAtPosition(0).toString());

        report.findViewById(R.id.report_btn_cancelBu).performClick();
        // Cancelling puts the id back to -1 and shows the practices field again.
        assertEquals(-1, report.buId.intValue());
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_edt_practices).getVisibility());
        report.findViewById(R.id.report_edt_practices).performClick();
        // With no unit chosen, all four practices come back.
        assertEquals(4, practices.getAdapter().getCount());

        report.findViewById(R.id.report_edt_country).performClick();
        report.findViewById(R.id.report_btn_cancelCountry).performClick();
        // The country clears the same way.
        assertEquals(-1, report.countryId.intValue());
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_edt_country).getVisibility());
    }

    @Test
    public void periodCyclesAndEachTypeAsksForItsValue() throws Exception {
        ActivityUtilizationReport report = reportSearchWithFilters();
        View period = report.findViewById(R.id.report_txt_period);
        View generate = report.findViewById(R.id.report_txt_generate);

        // The end month needs a start month first, both when its picker is asked for and when the
        // report is generated.
        report.findViewById(R.id.utilization_edt_endMonth).performClick();
        assertEquals(report.getString(R.string.SelectStartMonth), toast());
        generate.performClick();
        assertEquals(report.getString(R.string.SelectStartMonth), toast());

        // Each tap on the period moves to the next type: start and end month, then quarterly, then
        // monthly, then back to start and end month.
        period.performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.utilizationReport_layout_quarterly).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.utilizationReport_layout_startEndMonth).getVisibility());
        report.findViewById(R.id.report_edt_quarterly).performClick();
        generate.performClick();
        // Generating without a quarter asks for one, and cancel then brings the quarterly field
        // back.
        assertEquals(report.getString(R.string.SelectQuater), toast());
        report.findViewById(R.id.report_btn_cancel).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_edt_quarterly).getVisibility());

        period.performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.utilizationReport_layout_monthly).getVisibility());
        generate.performClick();
        // Monthly asks for a year before it generates.
        assertEquals(report.getString(R.string.SelectYear), toast());

        period.performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.utilizationReport_layout_startEndMonth).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.utilizationReport_layout_monthly).getVisibility());
    }

    @Test
    public void endMonthBeforeTheStartIsRefused() throws Exception {
        ActivityUtilizationReport report = reportSearchWithFilters();

        // month0 counts from 0 as Calendar does, so 5 is June and shows as "Jun 2016".
        pickMonth(report, 0, 2016, 5);
        assertEquals("Jun 2016", report.startMonth.getText().toString());
        // February comes before June, so the pick is refused with a toast and the end field stays
        // empty.
        pickMonth(report, 1, 2016, 1);
        assertEquals(report.getString(R.string.InvalidMonthRange), toast());
        assertEquals("", report.endMonth.getText().toString());
        // September comes after June and is kept.
        pickMonth(report, 1, 2016, 8);
        assertEquals("Sep 2016", report.endMonth.getText().toString());

        // Cancel empties both months.
        report.findViewById(R.id.report_btn_cancel).performClick();
        assertEquals("", report.startMonth.getText().toString());
        assertEquals("", report.endMonth.getText().toString());
    }

    @Test
    public void generateOpensTheResultWithRoundedFigures() throws Exception {
        ActivityUtilizationReport report = reportSearchWithFilters();
        // United Kingdom in April 2015: 327.5 hours worked of 344, target share 0.85.
        report.findViewById(R.id.report_edt_country).performClick();
        ((Spinner) report.findViewById(R.id.report_spinner_country)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("United Kingdom", ((SpinnerData) ((Spinner) report.findViewById(
                R.id.report_spinner_country)).getSelectedItem()).getData());
        // Month 3 is April, so the start month is April 2015.
        pickMonth(report, 0, 2015, 3);

        // Hourly is chosen before generating, so the figures come in hours.
        report.findViewById(R.id.report_txt_hourly).performClick();
        report.findViewById(R.id.report_txt_generate).performClick();
        // The reply starts ActivitySpiral with the figures as extras; the wait ends when that
        // intent is recorded.
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off Robolectric's list, so the later peek for
        // the days report waits for a new one.
        Intent hours = shadowOf(report).getNextStartedActivity();
        assertEquals(ActivitySpiral.class.getName(), hours.getComponent().getClassName());
        assertEquals("hours", hours.getStringExtra("displayType"));
        // Hours are cut down to whole numbers: 327.5 gives 327, the target 344 × 0.85 = 292.4
        // gives 292, and the unused 344 − 327.5 = 16.5 gives 16.
        assertEquals(327, hours.getIntExtra("actualValue", 0));
        assertEquals(292, hours.getIntExtra("targetValue", 0));
        assertEquals(344, hours.getIntExtra("availableValue", 0));
        assertEquals(16, hours.getIntExtra("unusedValue", 0));
        // Percentages keep two decimals: 327.5 / 292.4 is 112.00% of target, and 327.5 / 344 is
        // 95.20% of available.
        assertEquals("112.00", hours.getStringExtra("targetPercent"));
        assertEquals("95.20", hours.getStringExtra("availablePercent"));

        // Days are rounded up: 40.94, 36.55, 43 and 2.06 days.
        report.findViewById(R.id.report_txt_daily).performClick();
        report.findViewById(R.id.report_txt_generate).performClick();
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent days = shadowOf(report).getNextStartedActivity();
        assertEquals("days", days.getStringExtra("displayType"));
        // Each day figure is the hours figure over 8, so 327.5 / 8 = 40.94 gives 41, and the
        // unused 16.5 / 8 = 2.06 gives 3.
        assertEquals(41, days.getIntExtra("actualValue", 0));
        assertEquals(37, days.getIntExtra("targetValue", 0));
        assertEquals(43, days.getIntExtra("availableValue", 0));
        assertEquals(3, days.getIntExtra("unusedValue", 0));
    }

    @Test
    public void logoutFromTheMenuReachesTheLoginScreen() throws Exception {
        ActivityUtilizationReport report = reportSearchWithFilters();

        // Logout from the report search ends that screen and starts the login screen.
        shadowOf(report).clickMenuItem(R.id.action_logout);
        waitFor(report::isFinishing);
        startNext(report, ActivityLogin.class);
        assertTrue(!User.getInstance().getIsLoggedIn());
    }

    @Test
    public void sessionErrorsFromTheServerEndTheSession() throws Exception {
        // A newer login of the same user, as from another phone, ends this screen's session: 3011.
        ActivityUtilizationReport report = reportSearchWithFilters();
        // The older token is put back after a second login of the same user, so the server gets a
        // token it has since replaced.
        String olderToken = User.getInstance().getSecurityToken();
        User.getInstance().ClearUser();
        loginToReportSearch();
        User.getInstance().setSecurityToken(olderToken);
        pickMonth(report, 0, 2015, 3);
        // Called directly; the 3011 reply shows the logged-out message with the user name, clears
        // the session and returns to login.
        report.generateClicked(null);
        waitFor(report::isFinishing);
        assertEquals(String.format(report.getString(R.string.UserLoggedOut), "asha"), toast());
        assertTrue(!User.getInstance().getIsLoggedIn());
        startNext(report, ActivityLogin.class);

        // A stored session that the server doesn't know: 3012.
        User.getInstance().setSecurityToken("expired");
        ActivityLogin launcher = Robolectric.setupActivity(ActivityLogin.class);
        // The launcher goes straight to the report search, whose filter request gets error 3012
        // back.
        ActivityUtilizationReport expired = startNext(launcher, ActivityUtilizationReport.class);
        waitFor(expired::isFinishing);
        assertEquals(expired.getString(R.string.SessionExpired), toast());
        startNext(expired, ActivityLogin.class);
    }

    @Test
    public void networkErrorsShowTheirMessages() throws Exception {
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        submitLogin(login, "asha", "1234");
        waitFor(login::isFinishing);
        // Stopped after login but before the report search is created, so its filter request fails
        // to connect.
        backend.stop();
        ActivityUtilizationReport report = startNext(login, ActivityUtilizationReport.class);
        // The overlay is hidden even when the request fails.
        waitFor(() -> report.findViewById(R.id.report_layout_overlay).getVisibility() == View.GONE);
        assertEquals("Internet connection failed", toast());

        // No session at all: the server answers HTTP 401, which clears the stored data.
        startBackend();
        User.getInstance().ClearUser();
        User.getInstance().getIsLoggedIn();
        // With no token the filter request is answered with HTTP 401.
        ActivityUtilizationReport unauthorized = Robolectric.setupActivity(ActivityUtilizationReport.class);
        waitFor(unauthorized::isFinishing);
        assertEquals("We hit a technical glitch. Please try re-registering again.", toast());
        // The stored data is cleared, so even the PROD URL that startBackend stored now reads
        // null.
        assertNull(SharedPreferenceManager.getInstance().getStringValue(Constants.PREF_PROD, null));
        startNext(unauthorized, ActivityLogin.class);
    }
}
