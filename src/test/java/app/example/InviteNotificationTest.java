/*
 * Checks the invite and notification pages of MainActivity, whose lists load from the server 30
 * rows at a time. Data is put on the server first, through signUp with a referral code or through
 * direct impression calls. MainActivity is then opened and each list is waited on until its first
 * page arrives. Scrolling to row 29 triggers the adapter's load-more check, and the next page's
 * rows are then counted and read.
 */
package app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;
import com.priratra.king.app.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J16-J17: invite with its referral list, and notifications, each paged by 30. */
public class InviteNotificationTest extends AppTestCase {

    /**
     * The pager creates its fragments lazily, so idling lets the chosen page attach and lay out
     * before its view is read.
     */
    private static View showPage(MainActivity main, int page, Class<? extends android.support.v4.app.Fragment> type) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return fragment(main, type).getView();
    }

    /** Scrolls to the last of 30 rows and waits out the loading row for the next page. */
    private static void scrollForNextPage(RecyclerView list) {
        // Row 29 is the last of the first page, which meets the adapter's near-the-end check.
        list.scrollToPosition(29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(RecyclerView list, int position, int id) {
        // Scrolling first makes sure the row is bound, since findViewHolderForAdapterPosition
        // finds only laid-out rows.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteShowsCopiesAndSharesTheCodeAndPagesReferrals() {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        // Each friend passes userId as the referral code. Phones run from 9100000010 for friend0
        // to 9100000040 for friend30.
        for (int i = 0; i < 31; i++) {
            signUp("friend" + i, "friend" + i + "@example.com", "91000000" + (10 + i), userId);
        }
        MainActivity main = openMain(userId);
        View invite = showPage(main, 2, InviteFragment.class);
        // The referral code shown is the user id itself.
        assertEquals(userId, ((TextView) invite.findViewById(R.id.tv_referral_code)).getText().toString());

        invite.findViewById(R.id.img_copy).performClick();
        assertEquals("Referral code copied Successfully", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(ClipboardManager.class);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.img_share).performClick();
        // Sharing goes through a chooser, so the send intent is its EXTRA_INTENT.
        Intent chooser = nextStarted(main);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referral code " + userId + " on signup"));

        RecyclerView list = (RecyclerView) invite.findViewById(R.id.list);
        // There are 31 referrals, but the first page holds only 30.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30);
        // The list is newest first, so friend30, the last to sign up, is row 0.
        assertEquals("friend30", text(list, 0, R.id.tv_name));
        assertEquals("9100000040", text(list, 0, R.id.tv_phone));
        scrollForNextPage(list);
        // The second page brings the one remaining referral, friend0.
        await(() -> list.getAdapter().getItemCount() == 31);
        assertEquals("friend0", text(list, 30, R.id.tv_name));
    }

    @Test
    public void aFirstReferralPageOfOverThirtyRowsIsShown() {
        MainActivity main = openMain(signUp("asha", "asha@example.com", "9876500001", ""));
        // The fragment is added straight to the main container, outside the pager, so its reply
        // can be fed in by hand.
        InviteFragment invite = new InviteFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_frame_container, invite).commitNow();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 31; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"name\":\"friend").append(i).append("\",\"phone\":\"9100\"}");
        }
        // 12 is the referral list's reply id. All 31 rows are shown, and none are cut to 30.
        invite.handleResponse(12, "{\"status\":\"1\",\"data\":[" + rows + "]}");
        assertEquals(31, ((RecyclerView) invite.getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void copyWithNoCodeAndAnEmptyReferralList() {
        // An empty user id means there is no referral code to copy.
        MainActivity main = openMain("");
        View invite = showPage(main, 2, InviteFragment.class);
        invite.findViewById(R.id.img_copy).performClick();
        assertEquals("you have no Referral Code", ShadowToast.getTextOfLatestToast());

        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        main = openMain(userId);
        invite = showPage(main, 2, InviteFragment.class);
        RecyclerView list = (RecyclerView) invite.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        // A user with no referrals still gets an adapter, with no rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void notificationsComeNewestFirstAndReachTheSecondPage() {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        for (int i = 0; i < 31; i++) {
            // These are 31 credited impressions, alternating between two cards, and each adds a
            // notification.
            server.reply("impression", params("user_id", userId, "card", "card" + (i % 2)));
        }
        MainActivity main = openMain(userId);
        RecyclerView list = (RecyclerView) showPage(main, 3, NotificationFragment.class).findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30);
        assertEquals("1 coins credited for Impression", text(list, 0, R.id.tv_text));
        scrollForNextPage(list);
        // 31 impression notifications plus the welcome one make 32: 30 on the first page and 2 on
        // the second.
        await(() -> list.getAdapter().getItemCount() == 32);
        assertEquals("1 coins credited for Impression", text(list, 0, R.id.tv_text));
        // The welcome notice is the oldest, so it comes last.
        assertEquals("Welcome, asha!", text(list, 31, R.id.tv_text));
        // Paging must not raise any toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The bell's list swiped before its first page, then left with Back while its next page is pending
        main.findViewById(R.id.icon_notification).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView over = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("referralhistory").getView().findViewById(R.id.list);
        // The list is scrolled before its first page has arrived.
        over.smoothScrollBy(0, 10);
        await(() -> over.getAdapter() != null && over.getAdapter().getItemCount() == 30);
        over.scrollToPosition(29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Back is pressed while that list's next page is still loading, and the late reply must
        // leave MainActivity open.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(main.isFinishing());
    }
}
