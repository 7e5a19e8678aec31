/*
 * Exercises the task tab and ImpressionActivity against the server's records. Cards must be done
 * in order and show a completed icon once their counter reaches 20, and each impression tap raises
 * a local counter and credits one coin. The server's daily limit of 20 a card wins over the local
 * counter, offers bind their text, image and link, and each completed reward video credits 10
 * coins. Balances are read back from the server through balance(), so the assertions check what
 * was credited, not only what the screen shows.
 */
package app.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.priratra.king.app.activities.ImpressionActivity;
import com.priratra.king.app.activities.MainActivity;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** J8-J11: the daily task cards, the impression task, offers and the reward video. */
public class TaskTest extends AppTestCase {

    /**
     * Keeps only the digits after "balance": in the reply, so {"status":"1","balance":20} gives
     * "20"; a reply with no numeric balance comes back whole, because replaceAll leaves unmatched
     * text as it is.
     */
    private String balance(String userId) {
        return server.reply("balance", params("user_id", userId)).replaceAll(".*\"balance\":(\\d+).*", "$1");
    }

    @Test
    public void cardsOpenInOrderAndShowCompletionOnReturn() {
        MainActivity main = openMain(signUp("asha", "asha@example.com", "9876500001", ""));
        View tasks = fragment(main, TaskFragment.class).getView();
        assertNotNull(tasks.findViewById(R.id.ll_task_20));
        String suffix = ApiUrls.cardSuffix;

        // Card 2 is refused while card 1 is not complete.
        tasks.findViewById(R.id.ll_task_2).performClick();
        assertEquals("Complete task one first", ShadowToast.getTextOfLatestToast());
        tasks.findViewById(R.id.ll_task_1).performClick();
        Intent card1 = nextStarted(main);
        assertEquals(ImpressionActivity.class.getName(), card1.getComponent().getClassName());
        assertEquals("Task 1", card1.getStringExtra("title"));
        // The intent carries the preference key of the card's counter (card_number) and the card
        // name (card), both with cardSuffix appended.
        assertEquals("card1_count" + suffix, card1.getStringExtra("card_number"));
        assertEquals("card1" + suffix, card1.getStringExtra("card"));

        // 20 is the completion count, so setting the counter and returning RESULT_OK is enough for
        // the fragment to show task_complete and to refuse a second tap.
        PrefsHelper.put(context, "card1_count" + suffix, 20);
        shadowOf(main).receiveResult(card1, Activity.RESULT_OK, null);
        ImageView icon = (ImageView) tasks.findViewById(R.id.task_1_complete);
        assertEquals(R.drawable.task_complete, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tasks.findViewById(R.id.ll_task_1).performClick();
        assertEquals("Task is already completed", ShadowToast.getTextOfLatestToast());
        // Cards 2 to 4 are marked done as well, so card 5 has a completed predecessor and opens.
        for (int card = 2; card <= 4; card++) {
            PrefsHelper.put(context, "card" + card + "_count" + suffix, 20);
        }
        tasks.findViewById(R.id.ll_task_5).performClick();
        Intent card5 = nextStarted(main);
        assertEquals("Task 5", card5.getStringExtra("title"));
        assertEquals("card5" + suffix, card5.getStringExtra("card"));
    }

    private ImpressionActivity openCard(String userId, int count) {
        storeUser(userId, "asha");
        // These keys carry no cardSuffix; the activity counts under whatever key the intent names,
        // so the count is seeded under card3_count itself.
        PrefsHelper.put(context, "card3_count", count);
        Intent intent = new Intent(context, ImpressionActivity.class)
                .putExtra("title", "Task 3").putExtra("card_number", "card3_count").putExtra("card", "card3");
        return Robolectric.buildActivity(ImpressionActivity.class, intent).setup().get();
    }

    @Test
    public void impressionsAreCountedAndCreditedUntilTwenty() {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        ImpressionActivity impression = openCard(userId, 0);
        assertEquals("Task 3", ((TextView) impression.findViewById(R.id.txt_title)).getText().toString());
        TextView count = (TextView) impression.findViewById(R.id.txt_count);
        assertEquals("0/20", count.getText().toString());
        // One tap from 0 shows 1/20, stores 1 under card3_count and credits one coin on the
        // server.
        click(impression, R.id.btn_impression);
        await(() -> count.getText().toString().equals("1/20"));
        assertEquals(1, PrefsHelper.getInt(context, "card3_count"));
        assertEquals("1", balance(userId));

        // Starting at 19, the tap that reaches 20 finishes the activity with a completion toast.
        impression = openCard(userId, 19);
        click(impression, R.id.btn_impression);
        await(impression::isFinishing);
        assertEquals("Task is complete", ShadowToast.getTextOfLatestToast());
        assertEquals(20, PrefsHelper.getInt(context, "card3_count"));
    }

    @Test
    public void impressionsPastTwentyADayAreRefused() {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        // Twenty impressions recorded on the server use up card3's allowance for the day, while
        // the local counter below says only 5.
        for (int i = 0; i < 20; i++) {
            server.reply("impression", params("user_id", userId, "card", "card3"));
        }
        ImpressionActivity impression = openCard(userId, 5);
        // The server's refusal shows as a toast and the counter stays at 5/20, so the screen
        // follows the server, not its own count; the balance stays at the 20 coins already
        // credited.
        click(impression, R.id.btn_impression);
        awaitToast("No more impressions for this card today");
        assertEquals("5/20", ((TextView) impression.findViewById(R.id.txt_count)).getText().toString());
        assertEquals("20", balance(userId));
    }

    @Test
    public void offersShowTheirCoinAndImageAndOpenTheirLink() throws Exception {
        // A fresh Picasso: the one of an earlier test may hold a load whose retry Robolectric
        // dropped with that test's loopers, and would take this test's load of the same image.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        MainActivity main = openMain(signUp("asha", "asha@example.com", "9876500001", ""));
        TaskFragment tasks = fragment(main, TaskFragment.class);
        RecyclerView offers = (RecyclerView) tasks.getView().findViewById(R.id.offer_list);
        // The adapter is set only once the offers reply arrives, with two rows.
        await(() -> offers.getAdapter() != null && offers.getChildCount() == 2);
        View row = offers.getChildAt(0);
        assertEquals("Install Word Quest", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Install and open the game once", ((TextView) row.findViewById(R.id.txt_subtitle)).getText().toString());
        assertEquals("50", ((TextView) row.findViewById(R.id.txt_coin)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.img_cmp);
        // Picasso loads the image off the main thread, so the test waits for a drawable.
        await(() -> image.getDrawable() != null);
        row.findViewById(R.id.offer_layout).performClick();
        Intent link = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/offers/word-quest", link.getDataString());

        // The same row bound again to an offer with no image shows no picture
        ArrayList<BannerItem> two = new ArrayList<>();
        two.add(new BannerItem("1", "With image", "", "", "5", "", "", ApiUrls.BASE_URL + "images/offer.png"));
        two.add(new BannerItem("2", "No image", "", "", "5", "", "", ""));
        OfferAdapter adapter = new OfferAdapter(main, two, offers);
        // One holder is created and then bound twice, first to position 0 and then to position 1,
        // so both binds act on the same ImageView.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(offers, 0);
        ImageView reused = (ImageView) holder.itemView.findViewById(R.id.img_cmp);
        adapter.onBindViewHolder(holder, 0);
        await(() -> reused.getDrawable() != null);
        adapter.onBindViewHolder(holder, 1);
        assertNull(reused.getDrawable());

        // An offers reply with an empty data array makes the fragment show a toast saying there
        // are no offers.
        tasks.onResult(17, "{\"status\":\"1\",\"data\":[]}");
        assertEquals("No offers Available at this time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardVideoIsCreditedOnceWithAValidSignature() {
        String userId = signUp("asha", "asha@example.com", "9876500001", "");
        MainActivity main = openMain(userId);
        TaskFragment tasks = fragment(main, TaskFragment.class);
        View watchVideo = tasks.getView().findViewById(R.id.lin_watch_video_offer);
        watchVideo.performClick();
        awaitToast("10 coins credited");
        assertEquals("10", balance(userId));

        // A second tap plays and credits again; a video closed before its reward earns nothing
        watchVideo.performClick();
        await(() -> balance(userId).equals("20"));
        // The listener is read by reflection from the fragment's rewardedVideoAd field, so the
        // test can fire open and close with no reward in between.
        RewardedVideoAdListener ad = ReflectionHelpers.getField(ReflectionHelpers.getField(tasks, "rewardedVideoAd"), "listener");
        ad.onRewardedVideoAdOpened();
        ad.onRewardedVideoAdClosed();
        settle();
        assertEquals("20", balance(userId));

        // These calls go to the server directly with a signature from Signer.sign over the user
        // id, the SIGNING_SALT text and the transaction id. A leading 0 breaks the signature, the
        // right one credits, and the same id a second time is refused, so the balance is 10 + 10 +
        // 10 = 30.
        String tnx = userId + "_123_1";
        String sig = Signer.sign(userId + "-SIGNING_SALT-" + tnx);
        assertTrue(server.reply("reward", params("user_id", userId, "tnx_id", tnx, "sig", "0" + sig, "amount", "10")).contains("Invalid signature"));
        assertTrue(server.reply("reward", params("user_id", userId, "tnx_id", tnx, "sig", sig, "amount", "10")).contains("\"status\":\"1\""));
        assertFalse(server.reply("reward", params("user_id", userId, "tnx_id", tnx, "sig", sig, "amount", "10")).contains("\"status\":\"1\""));
        assertEquals("30", balance(userId));
    }
}
