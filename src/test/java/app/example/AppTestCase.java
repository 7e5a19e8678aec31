package app.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import apiserver.StandInApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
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
        server = StandInApiServer.start(URI.create(ApiUrls.BASE_URL).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs a user up on the server, as SignupActivity does, and returns the new user id. */
    protected String signUp(String name, String email, String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("phone", phone);
        params.put("password", "secret");
        params.put("code", code);
        String reply = server.reply("signup", params);
        return reply.replaceAll(".*\"user_id\":\"(\\d+)\".*", "$1");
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

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
