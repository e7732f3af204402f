package com.rallalia.magnet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.rallalia.magnet.constants.Constants;
import com.rallalia.magnet.utils.SharedPreferenceManager;
import com.rallalia.magnet.utils.User;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Runs each test against the backend stand-in on a free port, with the app's URL setting of the
 * default environment pointed at it.
 */
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0, "stubs/backend/data.json");
        backend.start();
        SharedPreferenceManager.getInstance().setStringValue(Constants.PREF_PROD, backend.getBaseUrl());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // User keeps the first application it was given; the next test's application starts anew.
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the replies arrive from the network. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Fills and submits the login form. */
    protected static void submitLogin(ActivityLogin login, String userName, String passPin) {
        ((EditText) login.findViewById(R.id.login_edt_username)).setText(userName);
        ((EditText) login.findViewById(R.id.login_edt_passpin)).setText(passPin);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    /** Logs in from the launcher and opens the report search screen that it starts. */
    protected ActivityUtilizationReport loginToReportSearch() throws InterruptedException {
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        submitLogin(login, "asha", "1234");
        waitFor(login::isFinishing);
        return startNext(login, ActivityUtilizationReport.class);
    }

    /** Opens the report search and waits for its filter reply. */
    protected ActivityUtilizationReport reportSearchWithFilters() throws InterruptedException {
        ActivityUtilizationReport report = loginToReportSearch();
        waitFor(() -> report.filters != null);
        return report;
    }

    /** Picks a month in the start (0) or end (1) month picker, as the user sets its date. */
    protected static void pickMonth(ActivityUtilizationReport report, int type, int year, int month0) {
        if (type == 0) {
            report.selectStartDate(null);
        } else {
            report.selectEndDate(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) report.getFragmentManager()
                .findFragmentByTag("DatePicker")).getDialog();
        dialog.updateDate(year, month0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the activity that the given one started last, checking its class. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
