package app.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import apiserver.StandInApiServer;

import com.priratra.king.app.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in API server, started for each test on the
 * port of ApiUrls' base URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInApiServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // cardSuffix is static and outlives each test. Clearing it lets openMain wait until the
        // app config sets it again.
        ApiUrls.cardSuffix = "";
        // The port comes from BASE_URL, so the app's requests reach this server; with the default
        // URL that is 8089.
        server = StandInApiServer.start(URI.create(ApiUrls.BASE_URL).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void await(BooleanSupplier condition) {
        // After 15 seconds the test fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling the main looper lets queued callbacks run, and the real sleep gives the
            // server's thread time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for half a second, so that a reply still on its way would arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        // This never times out, since 500 ms is well under await's 15 seconds.
        await(() -> System.currentTimeMillis() > end);
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs a user up on the server, as SignupActivity does, and returns the new user id. */
    protected String signUp(String name, String email, String phone, String code) {
        String reply = server.reply("signup",
                params("name", name, "email", email, "phone", phone, "password", "secret", "code", code));
        // Keeps the digits of "user_id" from the reply text. If the pattern does not match, the
        // whole reply is returned unchanged.
        return reply.replaceAll(".*\"user_id\":\"(\\d+)\".*", "$1");
    }

    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Stores a logged-in user, as LoginActivity does. */
    protected void storeUser(String userId, String name) {
        PrefsHelper.putString(context, "user_id", userId);
        PrefsHelper.putString(context, "name", name);
        PrefsHelper.putBoolean(context, "isLogedIn", true);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Opens MainActivity for a stored user and waits for the app config, which rebuilds its pages. */
    protected MainActivity openMain(String userId) {
        storeUser(userId, "asha");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The config sets cardSuffix to the server's day (yyyy-MM-dd), so a match with today means
        // its reply has been handled.
        await(() -> ApiUrls.cardSuffix.equals(LocalDate.now().toString()));
        return main;
    }

    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test when no attached fragment has that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
