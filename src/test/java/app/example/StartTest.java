/*
 * Checks the launch path: LoginActivity first shows its email and password fields. Once a user is
 * stored, a second launch finishes at once and starts MainActivity. MainActivity then shows four
 * tabs, from TASK to NOTIFICATION.
 */
package app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.crypto.collection.app.earn.R;
import com.priratra.king.app.activities.LoginActivity;
import com.priratra.king.app.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J1: the launcher. Run alone, it starts the app's launcher under Robolectric against the stand-in
 * server: the login form.
 */
public class StartTest extends AppTestCase {
    @Test
    public void launcherShowsLoginFormThenMainScreenOnceLoggedIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.edt_user_email));
        assertNotNull(login.findViewById(R.id.edt_user_password));

        // With the signed-up user stored, the next LoginActivity skips its form.
        storeUser(signUp("Asha", "asha@example.com", "9876543210", ""), "Asha");
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());

        // A started intent is only recorded under Robolectric, so MainActivity is set up here on
        // its own.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("TASK", tabs.getTabAt(0).getText().toString());
        assertEquals("NOTIFICATION", tabs.getTabAt(3).getText().toString());
    }
}
