/*
 * Drives the login screen against the local backend. The tests cover the environment menu and its
 * URL editor, a right login through push registration to the report search, and rejected input.
 * They also check that the launcher skips the form when a session is stored. Results are read from
 * the shared preferences, the User singleton and Robolectric's latest dialog and toast.
 */
package com.rallalia.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallalia.magnet.adapter.EnvironmentAdapter;
import com.rallalia.magnet.constants.Constants;
import com.rallalia.magnet.utils.SharedPreferenceManager;
import com.rallalia.magnet.utils.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private SharedPreferences gcmPreferences(Context context) {
        // Opens the same "magnet" file that SharedPreferenceManager writes, where the tests expect
        // the push id and its user under the Constants.PROPERTY_REG_* keys.
        return context.getSharedPreferences("magnet", Context.MODE_PRIVATE);
    }

    @Test
    public void choosingProdAndEditingItsUrlPointsTheRequestsAtTheServer() throws Exception {
        // Overwrites the URL that the base class set, so the login at the end can only succeed if
        // the edit below stores the backend's URL again.
        SharedPreferenceManager.getInstance().setStringValue(Constants.PREF_PROD, "http://127.0.0.1:1");
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);

        shadowOf(login).clickMenuItem(R.id.action_environment);
        AlertDialog environments = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = environments.getListView();
        // Four environments plus the Edit row that showEnvironments adds last.
        assertEquals(5, list.getAdapter().getCount());
        // Nothing is stored under PREF_ENV yet, so the dialog checks the BUILD_QA default.
        assertEquals(Constants.BUILD_QA, ((EnvironmentAdapter) list.getAdapter()).getSelectedEnv());

        // Clicking by id works because rows sit at their ids, and the clicked position is what
        // gets stored as the environment.
        shadowOf(environments).clickOnItem(Constants.BUILD_PROD);
        assertEquals(Constants.BUILD_PROD, SharedPreferenceManager.getInstance()
                .getIntegerValue(Constants.PREF_ENV, -1));

        // Row 4 is Edit, which edits the URL of the checked environment, by now PROD.
        shadowOf(environments).clickOnItem(4);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText(backend.getBaseUrl());
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView prodRow = (TextView) list.getAdapter().getView(Constants.BUILD_PROD, null, list)
                .findViewById(R.id.txtenvname);
        assertEquals("PROD (" + backend.getBaseUrl() + ")", prodRow.getText().toString());

        submitLogin(login, "asha", "1234");
        waitFor(login::isFinishing);
        // The token is set only from a valid login reply, so a token here shows the request
        // reached the edited URL.
        assertNotNull(User.getInstance().getSecurityToken());
    }

    @Test
    public void rightLoginStoresTheTokenRegistersForPushAndOpensTheReportSearch() throws Exception {
        ActivityUtilizationReport report = loginToReportSearch();

        assertTrue(User.getInstance().getIsLoggedIn());
        assertEquals("asha", User.getInstance().getUserName());
        String regid = gcmPreferences(report).getString(Constants.PROPERTY_REG_ID, "");
        // onCallback stored the push id together with the user name it was registered for.
        assertFalse(regid.isEmpty());
        assertEquals("asha", gcmPreferences(report).getString(Constants.PROPERTY_REG_USER, ""));

        // Registered already: the next login opens the report search without a new id.
        User.getInstance().ClearUser();
        loginToReportSearch();
        // The id is unchanged: registerForPush found a stored token for this same user and skipped
        // a new registration.
        assertEquals(regid, gcmPreferences(report).getString(Constants.PROPERTY_REG_ID, ""));
    }

    @Test
    public void emptyNameAndWrongPinShowTheirMessages() throws Exception {
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        submitLogin(login, "", "1234");
        // The empty name is refused before any request is sent, so the toast is there at once
        // without waiting.
        assertEquals(login.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());

        submitLogin(login, "asha", "9999");
        waitFor(() -> login.getString(R.string.InvalidCredentials).equals(ShadowToast.getTextOfLatestToast()));
        // An invalid login reply only shows its message, so the screen stays open and no token is
        // stored.
        assertFalse(login.isFinishing());
        assertNull(User.getInstance().getSecurityToken());
    }

    @Test
    public void storedSessionSkipsTheLoginForm() throws Exception {
        loginToReportSearch();

        ActivityLogin launcher = Robolectric.setupActivity(ActivityLogin.class);
        // onCreate found the stored session and finished before setting the layout, so the form's
        // button is absent.
        assertTrue(launcher.isFinishing());
        assertNull(launcher.findViewById(R.id.login_btn_login));
        startNext(launcher, ActivityUtilizationReport.class);
    }
}
