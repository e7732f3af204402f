/*
 * Starts the app under Robolectric and checks that the application object is the one that
 * Magnet.getInstance returns. It then checks that the launcher intent resolves to ActivityLogin,
 * and that this activity shows its login form.
 */
package com.rallalia.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void startsTheApplicationAndOpensTheLauncherActivity() {
        Magnet app = (Magnet) RuntimeEnvironment.getApplication();
        assertTrue(app == Magnet.getInstance());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(ActivityLogin.class.getName(), launcher.activityInfo.name);

        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        // The button is present only when no session is stored, because onCreate otherwise opens
        // the report search before it sets the layout.
        assertNotNull(login.findViewById(R.id.login_btn_login));
    }
}
