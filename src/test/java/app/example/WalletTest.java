/*
 * Covers the wallet page and the activities it opens: the wallet balance and its reload after
 * returning from redeem, the redeem form's checks and its upload of a picked QR image, and the
 * paged redeem and transaction histories. Coins are put on the server through credit() and through
 * direct redeem or impression replies, and the activities are then opened for a stored user. Pages
 * of 30 rows are checked by scrolling to a last row, by pulling to refresh, or by feeding a reply
 * straight into the activity's response method.
 */
package app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crypto.collection.app.earn.R;
import com.priratra.king.app.activities.MainActivity;
import com.priratra.king.app.activities.RedeemHistoryActivity;
import com.priratra.king.app.activities.RedeemNowActivity;
import com.priratra.king.app.activities.TransactionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** J12-J15: the wallet, redeem, redeem history and transaction history. */
public class WalletTest extends AppTestCase {

    private void credit(String userId, int amount) {
        // nanoTime makes each transaction id new, so a later credit is never refused as one
        // already paid; the signature is built over the user id, the salt text and that id.
        String tnx = userId + "_" + System.nanoTime();
        server.reply("reward", params("user_id", userId, "tnx_id", tnx, "amount", String.valueOf(amount),
                "sig", Signer.sign(userId + "-SIGNING_SALT-" + tnx), "title", "Watch Video"));
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the listener from SwipeRefreshLayout's private mListener field and calls onRefresh
        // on it, the same call a completed pull makes, without simulating a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Scrolls to the given position, not necessarily the end: setSelection for a ListView,
     * scrollToPosition otherwise. It then idles the main looper 100 ms so rows bind and a load
     * started at a last row goes out.
     */
    private static void scrollToEnd(View list, int position) {
        if (list instanceof ListView) {
            ((ListView) list).setSelection(position);
        } else {
            ((RecyclerView) list).scrollToPosition(position);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void walletShowsTheBalanceAndLeadsToRedeemAndHistories() {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        credit(userId, 40);
        MainActivity main = openMain(userId);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        View wallet = fragment(main, WalletFragment.class).getView();
        TextView balance = (TextView) wallet.findViewById(R.id.tv_balance);
        await(() -> balance.getText().toString().equals("40"));

        wallet.findViewById(R.id.wallet_redeem_button).performClick();
        Intent redeem = nextStarted(main);
        assertEquals(RedeemNowActivity.class.getName(), redeem.getComponent().getClassName());
        credit(userId, 5);
        // Five more coins were credited while redeem was open; even a cancelled result makes the
        // wallet and the toolbar reload, so both read 40 + 5 = 45.
        shadowOf(main).receiveResult(redeem, Activity.RESULT_CANCELED, null);
        TextView coins = (TextView) main.findViewById(R.id.toolbar_totel_coin_show_text_view);
        await(() -> balance.getText().toString().equals("45") && coins.getText().toString().equals("45"));

        wallet.findViewById(R.id.ll_redeem_history).performClick();
        assertEquals(RedeemHistoryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        wallet.findViewById(R.id.ll_tran_history).performClick();
        assertEquals(TransactionActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void redeemChecksItsInputAndSendsTheQrImage() throws Exception {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        credit(userId, 150);
        storeUser(userId, "asha");
        RedeemNowActivity redeem = Robolectric.setupActivity(RedeemNowActivity.class);
        EditText number = (EditText) redeem.findViewById(R.id.edt_detail);
        EditText amount = (EditText) redeem.findViewById(R.id.edt_amount);
        // With nothing filled in, the image is checked first.
        click(redeem, R.id.btn_submit);
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());

        click(redeem, R.id.image);
        Intent chooser = nextStarted(redeem);
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A real PNG from the app's resources is copied to a temp file and returned as the picked
        // Uri; the activity then keeps one file in its .Funding King folder.
        File qr = File.createTempFile("qr_code", ".png");
        Files.copy(Paths.get("src/main/res/drawable/qr_code.png"), qr.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Uri picked = Uri.fromFile(qr);
        shadowOf(redeem).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, new File(redeem.getFilesDir(), ".Funding King").list().length);

        click(redeem, R.id.btn_submit);
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        number.setText("9876500001");
        amount.setText("50");
        // Submit is clicked again on every poll until the minimum-amount toast shows for 50.
        await(() -> {
            click(redeem, R.id.btn_submit);
            return "Enter amount more then 100".equals(ShadowToast.getTextOfLatestToast());
        });
        // 200 is above the 150 credited, so it passes the minimum but fails on balance; 120 below
        // passes both and opens the payment dialog.
        amount.setText("200");
        click(redeem, R.id.btn_submit);
        awaitToast("Your balance is too low for this amount");

        amount.setText("120");
        click(redeem, R.id.btn_submit);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog payment = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) payment.findViewById(R.id.txt_msg)).getText().toString().startsWith("Redeem Request Received."));
        assertTrue(server.reply("redeem_history", params("user_id", userId, "page", "0")).contains("\"amount\":\"120\""));
    }

    @Test
    public void redeemHistoryPagesByThirtyAndShowsEachStatus() throws Exception {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        // 3100 coins pay for the 31 redeems of 100 below, one more than a page of 30.
        credit(userId, 31 * 100);
        for (int i = 0; i < 31; i++) {
            server.reply("redeem", params("user_id", userId, "number", "98765", "amount", "100"));
        }
        storeUser(userId, "asha");
        RedeemHistoryActivity history = Robolectric.setupActivity(RedeemHistoryActivity.class);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.rec_offer);
        await(() -> list.getAdapter().getItemCount() == 30);
        // Showing row 29, the last of page 0, and letting 3 seconds pass makes the list ask for
        // page 1, which brings the 31st row.
        scrollToEnd(list, 29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> list.getAdapter().getItemCount() == 31);

        pullToRefresh((SwipeRefreshLayout) history.findViewById(R.id.swipe_refresh_offer));
        await(() -> list.getAdapter().getItemCount() == 30);

        // A reply fed straight in is appended after the 30 reloaded rows, so positions 29, 30 and
        // 31 hold status 0, 1 and 2, shown as Pending, Success and Failed.
        history.onHistoryResponse(7, "{\"status\":\"1\",\"data\":[{\"amount\":\"1\",\"number\":\"n\",\"status\":\"1\",\"created_date\":\"d\"},"
                + "{\"amount\":\"2\",\"number\":\"n\",\"status\":\"2\",\"created_date\":\"d\"}]}");
        scrollToEnd(list, 31);
        assertEquals("Pending", ((TextView) list.findViewHolderForAdapterPosition(29).itemView.findViewById(R.id.txt_status)).getText().toString());
        assertEquals("Success", ((TextView) list.findViewHolderForAdapterPosition(30).itemView.findViewById(R.id.txt_status)).getText().toString());
        assertEquals("Failed", ((TextView) list.findViewHolderForAdapterPosition(31).itemView.findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    public void emptyRedeemHistorySaysSoAndNoNetworkShowsADialog() {
        storeUser(signUp("asha", "asha@example.com", "9876500001", ""), "asha");
        RedeemHistoryActivity history = Robolectric.setupActivity(RedeemHistoryActivity.class);
        TextView empty = (TextView) history.findViewById(R.id.txt_list_data_not_found);
        await(() -> empty.getVisibility() == View.VISIBLE);

        // Clearing the active network makes loadHistoryPage show its dialog straight away, with no
        // wait in the test.
        shadowOf((ConnectivityManager) history.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        history.loadHistoryPage(0);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet Connection",
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void transactionsLoadTheNextPageAtTheLastRowAndRefresh() throws Exception {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        // i % 5 spreads the 91 impressions over card0 to card4: 19 for card0 and 18 for each of
        // the rest, all under 20 a card, so all 91 are credited.
        for (int i = 0; i < 91; i++) {
            server.reply("impression", params("user_id", userId, "card", "card" + (i % 5)));
        }
        storeUser(userId, "asha");
        TransactionActivity transactions = Robolectric.setupActivity(TransactionActivity.class);
        ListView list = (ListView) transactions.findViewById(R.id.all_coin_list_fragment_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
        scrollToEnd(list, 0);
        View first = list.getChildAt(0);
        assertEquals("Impression", ((TextView) first.findViewById(R.id.all_coin_list_type_tv)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.all_coin_list_amount_tv)).getText().toString());
        scrollToEnd(list, 29);
        await(() -> list.getAdapter().getCount() == 60);
        // The last row drawn twice before its page arrives asks for that page only once
        list.getAdapter().getView(59, null, list);
        list.getAdapter().getView(59, null, list);
        // After settling, the count must be exactly 90: a second request for page 2 would have
        // added 30 more, and the page holding the 91st row is asked for only when row 89 is shown.
        await(() -> list.getAdapter().getCount() >= 90);
        settle();
        assertEquals(90, list.getAdapter().getCount());

        // Refresh returns the list to its first 30 rows.
        pullToRefresh((SwipeRefreshLayout) transactions.findViewById(R.id.swip_coin_list_id));
        await(() -> list.getAdapter().getCount() == 30);
    }
}
