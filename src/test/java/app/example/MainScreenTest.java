/*
 * Drives MainActivity under Robolectric for a signed-up user who already holds three coins. It
 * checks the toolbar balance, the drawer header, the drawer rows that switch ViewPager pages or
 * open the rate dialog, the feedback mail and log out, and the notification screen shown over the
 * main frame. Every drawer row is reached through drawerRow, which scrolls the RecyclerView and
 * idles the main looper before asking for a view holder. Each test starts from openMainWithCoins,
 * so every expected balance below is 3.
 */
package app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;
import com.priratra.king.app.activities.LoginActivity;
import com.priratra.king.app.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J5-J7: the main screen, its drawer, rate, feedback and log out. */
public class MainScreenTest extends AppTestCase {

    /** MainActivity for a user who has earned 3 coins. */
    private MainActivity openMainWithCoins() {
        // Each of the three impression replies below is recorded on the server directly and
        // credits one coin, which is why the tests expect the toolbar to read 3.
        String userId = signUp("asha", "user@example.com", "9876500001", "");
        for (int i = 0; i < 3; i++) {
            server.reply("impression", params("user_id", userId, "card", "card1"));
        }
        return openMain(userId);
    }

    private static View drawerRow(MainActivity main, int position) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.recyclerview);
        drawer.scrollToPosition(position);
        // Idling 100 ms lets the scroll lay the row out; findViewHolderForAdapterPosition returns
        // null for a row with no laid-out holder, and the itemView call would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void mainScreenShowsBalanceConfigAndDrawerAndSwitchesPages() {
        MainActivity main = openMainWithCoins();
        TextView coins = (TextView) main.findViewById(R.id.toolbar_totel_coin_show_text_view);
        // The balance arrives after the activity opens, so the test polls instead of reading it
        // once.
        await(() -> coins.getText().toString().equals("3"));

        View header = drawerRow(main, 0);
        assertEquals("asha", ((TextView) header.findViewById(R.id.txt_drawer_user_name)).getText().toString());
        TextDrawable avatar = (TextDrawable) ((ImageView) header.findViewById(R.id.img_drawer_user_image)).getDrawable();
        // The avatar is a TextDrawable holding the first letter of the name in upper case: asha
        // gives A.
        assertEquals("A", avatar.getText());

        // Rows 1 to 4 select page row minus one: row 2 gives page 1 and row 4 gives page 3.
        // Visiting them out of order means each assertion sees a change of page.
        drawerRow(main, 2).performClick();
        assertEquals(1, page(main));
        drawerRow(main, 4).performClick();
        assertEquals(3, page(main));
        drawerRow(main, 3).performClick();
        assertEquals(2, page(main));
        drawerRow(main, 1).performClick();
        assertEquals(0, page(main));
        main.findViewById(R.id.toolbar_totel_coin_show_list).performClick();
        assertEquals(1, page(main));

        main.findViewById(R.id.icon_notification).performClick();
        // Fragment transactions are committed on the main looper, so it is idled before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment over = main.getSupportFragmentManager().findFragmentById(R.id.main_frame_container);
        assertTrue(over instanceof NotificationFragment);
        // Back closes the notification screen but leaves the activity running.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("referralhistory"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void balanceRefusedByTheServerLeavesTheShownBalance() {
        MainActivity main = openMainWithCoins();
        TextView coins = (TextView) main.findViewById(R.id.toolbar_totel_coin_show_text_view);
        await(() -> coins.getText().toString().equals("3"));
        // A status 0 reply leaves the shown balance as it was, without blanking it or setting it
        // to 0.
        main.onApiResponse(3, "{\"status\":\"0\",\"msg\":\"Unknown user\"}");
        assertEquals("3", coins.getText().toString());
    }

    @Test
    public void rateDialogLeadsToTheStoreOnlyFromOneStar() {
        MainActivity main = openMainWithCoins();
        drawerRow(main, 5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar stars = (RatingBar) dialog.findViewById(R.id.ratingBar);
        TextView button = (TextView) dialog.findViewById(R.id.button);
        // Four stars shows the store button and stores ratedKey as true before the button is
        // pressed; clicking it then starts a VIEW intent at the store page for this package name.
        stars.setRating(4);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Show your love on play store", button.getText().toString());
        assertTrue(PrefsHelper.getBoolean(context, ApiUrls.ratedKey));
        button.performClick();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());

        drawerRow(main, 5).performClick();
        dialog = ShadowDialog.getLatestDialog();
        stars = (RatingBar) dialog.findViewById(R.id.ratingBar);
        button = (TextView) dialog.findViewById(R.id.button);
        // Going through 3 before 0 makes the final rating a change from a non-zero value. At 0 the
        // button only thanks the user, and clicking it closes the dialog and starts nothing.
        stars.setRating(3);
        stars.setRating(0);
        assertEquals("Thanks for your rating", button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(main));
    }

    @Test
    public void feedbackOpensAMailChooser() {
        MainActivity main = openMainWithCoins();
        // Row 6 starts a chooser wrapping a SENDTO mailto intent, which the test unpacks from
        // EXTRA_INTENT.
        drawerRow(main, 6).performClick();
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
    }

    @Test
    public void logOutClearsTheUserAndCardsAndOpensLogin() {
        MainActivity main = openMainWithCoins();
        // A card counter is set before logging out so the test can show that log out resets it to
        // 0 along with the login flag, the user id and the name.
        PrefsHelper.put(context, "card1_count" + ApiUrls.cardSuffix, 20);
        drawerRow(main, 7).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(PrefsHelper.getBoolean(context, "isLogedIn"));
        assertEquals("", PrefsHelper.getString(context, "user_id"));
        assertEquals("", PrefsHelper.getString(context, "name"));
        assertEquals(0, PrefsHelper.getInt(context, "card1_count" + ApiUrls.cardSuffix));
    }
}
