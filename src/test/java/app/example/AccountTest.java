/*
 * Drives the account screens under Robolectric against the API server that AppTestCase starts for
 * each test. Users are created directly on the server with signUp, which always registers the
 * password "secret". The real screens are then clicked, and each test waits for the reply to show
 * up in prefs, a toast or a finished activity. Sign-up goes through AccountKitActivity, whose
 * phone screen is built from the intent that sign-up starts and whose result is handed back by
 * hand.
 */
package app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.priratra.king.app.activities.ForgotPasswordActivity;
import com.priratra.king.app.activities.LoginActivity;
import com.priratra.king.app.activities.MainActivity;
import com.priratra.king.app.activities.SignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J2-J4: log in, sign up with the Account Kit phone, forgot password. */
public class AccountTest extends AppTestCase {

    /**
     * Fills in and submits the login form. The request is asynchronous, so callers must wait for
     * its effect.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_user_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_user_password)).setText(password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void logInStoresTheUserAndOpensMainScreen() {
        String userId = signUp("Ravi", "ravi@example.com", "9876500001", "");
        // "secret" matches the password that signUp registers.
        LoginActivity login = logIn("ravi@example.com", "secret");
        // LoginActivity finishes only on a status "1" reply, after storing the user.
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(userId, PrefsHelper.getString(context, "user_id"));
        assertEquals("Ravi", PrefsHelper.getString(context, "name"));
        assertEquals("ravi@example.com", PrefsHelper.getString(context, "email"));
        assertEquals("9876500001", PrefsHelper.getString(context, "phone"));
        assertTrue(PrefsHelper.getBoolean(context, "isLogedIn"));
        // The log must not carry device identifiers: any line with imei= or serial_number= fails
        // the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("imei=") || item.msg.contains("serial_number="));
        }
    }

    @Test
    public void refusedOrUnansweredLogInToastsAndStays() {
        signUp("Ravi", "ravi@example.com", "9876500001", "");
        // A wrong password gets a refusal, and its msg is toasted.
        LoginActivity login = logIn("ravi@example.com", "wrong");
        awaitToast("Wrong email or password");

        // With the server gone the request fails, the null reply throws in handleResponse, and the
        // connection toast shows.
        server.stop();
        click(login, R.id.btn_login);
        awaitToast("Unable to connect, try again");
        // Neither failure may finish the screen or mark the user as logged in.
        assertTrue(!login.isFinishing());
        assertTrue(!PrefsHelper.getBoolean(context, "isLogedIn"));
    }

    /** Opens the phone screen from the sign-up form and leaves it with the number given, or with Back. */
    private void pickPhone(SignupActivity signup, String number) {
        // Tapping the phone field starts AccountKitActivity rather than editing text.
        click(signup, R.id.edt_user_number);
        Intent started = nextStarted(signup);
        assertEquals(AccountKitActivity.class.getName(), started.getComponent().getClassName());
        // The phone screen is built from the very intent that was started, so it sees the extras
        // that sign-up sent.
        AccountKitActivity phoneScreen = Robolectric.buildActivity(AccountKitActivity.class, started).setup().get();
        if (number == null) {
            phoneScreen.onBackPressed();
        } else {
            phoneScreen.phoneField.setText(number);
            phoneScreen.nextButton.performClick();
        }
        assertTrue(phoneScreen.isFinishing());
        // Robolectric does not deliver results on its own, so this hands the phone screen's result
        // code and data back to sign-up.
        shadowOf(signup).receiveResult(started, shadowOf(phoneScreen).getResultCode(), shadowOf(phoneScreen).getResultIntent());
    }

    @Test
    public void signUpFromTheLoginLinkWithAccountKitPhone() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.btn_signup);
        Intent toSignup = nextStarted(login);
        assertEquals(SignupActivity.class.getName(), toSignup.getComponent().getClassName());

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, toSignup).setup().get();
        // The picked number must appear in the sign-up form's phone field.
        pickPhone(signup, "9123456780");
        assertEquals("9123456780", ((TextView) signup.findViewById(R.id.edt_user_number)).getText().toString());
        ((EditText) signup.findViewById(R.id.edt_user_name)).setText("Meera");
        ((EditText) signup.findViewById(R.id.edt_user_email)).setText("meera@example.com");
        ((EditText) signup.findViewById(R.id.edt_user_password)).setText("pw");
        click(signup, R.id.btn_signup);
        // Sign-up, like login, finishes and opens MainActivity once the server accepts.
        await(signup::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(signup).getComponent().getClassName());
        assertEquals("Meera", PrefsHelper.getString(context, "name"));
        assertTrue(PrefsHelper.getBoolean(context, "isLogedIn"));
    }

    @Test
    public void signUpChecksItsInputAndTheServerRefusesATakenEmail() {
        signUp("Ravi", "ravi@example.com", "9876500001", "");
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        // Back from the phone screen leaves the field empty.
        pickPhone(signup, null);
        assertEquals("", ((TextView) signup.findViewById(R.id.edt_user_number)).getText().toString());
        click(signup, R.id.btn_signup);
        // With no phone, the form stops before checking the other fields.
        assertEquals("Enter valid phone nuber", ShadowToast.getTextOfLatestToast());

        ((TextView) signup.findViewById(R.id.edt_user_number)).setText("9123456780");
        click(signup, R.id.btn_signup);
        // The phone now passes, but name and email are still empty.
        assertEquals("Enter all detail", ShadowToast.getTextOfLatestToast());

        ((EditText) signup.findViewById(R.id.edt_user_name)).setText("Other");
        ((EditText) signup.findViewById(R.id.edt_user_email)).setText("ravi@example.com");
        // The form now reaches the server, which refuses an email already registered by the signUp
        // above.
        click(signup, R.id.btn_signup);
        awaitToast("This email or phone is already registered");
        assertTrue(!signup.isFinishing());

        // Back from sign-up opens LoginActivity and closes sign-up.
        signup.onBackPressed();
        assertEquals(LoginActivity.class.getName(), nextStarted(signup).getComponent().getClassName());
        assertTrue(signup.isFinishing());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        signUp("Ravi", "ravi@example.com", "9876500001", "");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.txt_forgot_password);
        Intent toForgot = nextStarted(login);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();
        EditText email = (EditText) forgot.findViewById(R.id.edt_user_email);
        email.setText("ravi@example.com");
        // The toast carries the server's msg for a known email.
        click(forgot, R.id.btn_submit);
        awaitToast("A link to reset your password was sent to ravi@example.com");

        email.setText("nobody@example.com");
        click(forgot, R.id.btn_submit);
        // An unknown email gets the refusal msg instead.
        awaitToast("No account with this email");
    }
}
