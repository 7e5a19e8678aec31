/*
 * Shows a chain of twenty tasks, a rewarded-video offer and a list of offers from the server, and
 * reacts to what each of them returns. onCreateView binds the views, builds a loading dialog that
 * cannot be cancelled, reads the user id and requests the offers. It then marks finished tasks and
 * attaches one click listener per task. Each task opens ImpressionActivity for a result and passes
 * it two preference keys, each built from a card name plus ApiUrls.cardSuffix. Progress is kept as
 * PrefsHelper integers: a value of 20 means a task is done, and task N opens only after task N-1
 * has reached 20. Network replies come back through onResult, which tells them apart by code: 17
 * for offers and 15 for a video reward.
 */
package app.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crypto.collection.app.earn.R;
import com.priratra.king.app.activities.ImpressionActivity;
import com.priratra.king.app.activities.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its per-task views and keys in twenty parallel sets of fields, so task N always uses
 * taskNLayout, taskNCompleteIcon, cardNKey and cardNCount together. A new task needs one of each,
 * plus its icon check and its click listener in onCreateView.
 */
public class TaskFragment extends Fragment {

    /**
     * Clickable rows for tasks 1 to 20, filled by bindViews from ids ll_task_1 to ll_task_20.
     * bindViews must run before listeners are attached, because every setOnClickListener call
     * below dereferences these fields.
     */
    RelativeLayout task1Layout, task2Layout, task3Layout, task4Layout, task5Layout, task6Layout, task7Layout,
            task8Layout, task9Layout, task10Layout, task11Layout, task12Layout, task13Layout,
            task14Layout, task15Layout, task16Layout, task17Layout, task18Layout, task19Layout, task20Layout;

    /**
     * Status image for each task. It switches to the task_complete drawable once that task's
     * stored counter equals 20, and no code in this class switches it back.
     */
    ImageView task1CompleteIcon, task2CompleteIcon, task3CompleteIcon, task4CompleteIcon, task5CompleteIcon,
            task6CompleteIcon, task7CompleteIcon, task8CompleteIcon, task9CompleteIcon, task10CompleteIcon,
            task11CompleteIcon, task12CompleteIcon, task13CompleteIcon, task14CompleteIcon, task15CompleteIcon,
            task16CompleteIcon, task17CompleteIcon, task18CompleteIcon, task19CompleteIcon, task20CompleteIcon;

    /**
     * Base names for the "card" extra sent to ImpressionActivity. Each is used only with
     * ApiUrls.cardSuffix appended, so card3 with a suffix of _x is sent as card3_x.
     */
    String card1Key = "card1", card2Key = "card2", card3Key = "card3", card4Key = "card4", card5Key = "card5",
            card6Key = "card6", card7Key = "card7", card8Key = "card8", card9Key = "card9", card10Key ="card10",
            card11Key = "card11", card12Key = "card12", card13Key ="card13", card14Key = "card14", card15Key ="card15",
            card16Key = "card16", card17Key = "card17", card18Key = "card18", card19Key = "card19", card20Key = "card20";

    /**
     * Base names of the PrefsHelper integer keys that hold each task's progress. With the suffix
     * appended, the same string is read here and sent as the "card_number" extra, so the activity
     * receives the exact key this fragment later checks for 20.
     */
    String card1Count = "card1_count", card2Count = "card2_count", card3Count = "card3_count", card4Count = "card4_count",
            card5Count = "card5_count", card6Count = "card6_count", card7Count = "card7_count", card8Count = "card8_count",
            card9Count = "card9_count", card10Count ="card10_count", card11Count = "card11_count", card12Count = "card12_count",
            card13Count ="card13_count", card14Count = "card14_count", card15Count ="card15_count",
            card16Count = "card16_count", card17Count = "card17_count", card18Count = "card18_count",
            card19Count = "card19_count", card20Count = "card20_count";

    /**
     * Request code used for every task launch; onActivityResult refreshes state only when the
     * returned code matches it.
     */
    int requestCode = 1;

    /**
     * adLoading is cleared when the user confirms the no-video alert. While timerFinished is true,
     * every task click shows the wait toast instead of opening the task; as a field it starts out
     * false.
     */
    boolean adLoading = false, timerFinished;
    /**
     * Builder and dialog for the loading view shown while a rewarded video loads. Both are created
     * once in onCreateView and reused on every showRewardAd call.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog loadingDialog;
    /**
     * Row that starts the rewarded-video flow through showRewardAd.
     */
    LinearLayout watchVideoLayout;

    /**
     * Rewarded ad instance from MobileAds. showRewardAd installs a new listener on it on every
     * tap, so the callbacks below belong to the most recent tap.
     */
    private RewardedVideoAd rewardedVideoAd;
    private AdView adView;
    /**
     * userId comes from preferences in onCreateView. transactionId and signature are rebuilt for
     * each earned reward just before it is submitted.
     */
    private String userId, transactionId, signature;
    /**
     * firstVideoPending limits the loaded callback to one show() call per tap. rewardEarned is set
     * by onRewarded and used up by onRewardedVideoAdClosed, so a reward is sent only if the reward
     * callback arrived before the ad closed.
     */
    private boolean firstVideoPending = true, rewardEarned;
    /**
     * Log tag shared by all rewarded-video callbacks.
     */
    private String logTag = "TAG_AdMOb";

    /**
     * offerList displays the offers from the server. offers and offersAdapter are replaced whole
     * on each code 17 reply that contains at least one offer, and stay unset until such a reply
     * arrives.
     */
    RecyclerView offerList;
    OfferAdapter offersAdapter;
    private ArrayList<BannerItem> offers;

    /**
     * Builds the screen in a fixed order: views first, then the dialog, the ad instance and the
     * user id, then the offer request and the completion icons, and last the task listeners.
     * Returns the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_task, container, false);

        // Must come first, because every later step uses the fields it fills.
        bindViews(view);
        dialogBuilder = new AlertDialog.Builder(getActivity());
        // The loading dialog uses login_dialog_layout as its body. With setCancelable(false), the
        // back key and outside taps cannot close it, so only the ad callbacks and the error alert
        // dismiss it.
        View loginView = getActivity().getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(loginView);
        loadingDialog = dialogBuilder.create();
        loadingDialog.setCancelable(false);

        // One tap starts a complete cycle: show the dialog, load a video, and show it when it is
        // ready.
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardAd();
            }
        });

        // Fetched before any tap can reach showRewardAd, which uses this instance without a null
        // check.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        // Read before loadOffers, which puts this value in its request as user_id.
        userId = PrefsHelper.getString(getActivity(), "user_id");

        // Asynchronous; the list is filled later, in onResult under code 17.
        loadOffers();

        // Marks every task whose stored counter is exactly 20; a counter of 19, or any value other
        // than 20, keeps the default icon. All twenty are checked here, so each newly created view
        // starts with correct icons.
        if (PrefsHelper.getInt(getActivity(), card1Count+ApiUrls.cardSuffix) == 20){
            task1CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card2Count+ApiUrls.cardSuffix) == 20){
            task2CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card3Count+ApiUrls.cardSuffix) == 20){
            task3CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card4Count+ApiUrls.cardSuffix) == 20){
            task4CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card5Count+ApiUrls.cardSuffix) == 20){
            task5CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card6Count+ApiUrls.cardSuffix) == 20){
            task6CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card7Count+ApiUrls.cardSuffix) == 20){
            task7CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card8Count+ApiUrls.cardSuffix) == 20){
            task8CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card9Count+ApiUrls.cardSuffix) == 20){
            task9CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card10Count+ApiUrls.cardSuffix) == 20){
            task10CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card11Count+ApiUrls.cardSuffix) == 20){
            task11CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card12Count+ApiUrls.cardSuffix) == 20){
            task12CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card13Count+ApiUrls.cardSuffix) == 20){
            task13CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card14Count+ApiUrls.cardSuffix) == 20){
            task14CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card15Count+ApiUrls.cardSuffix) == 20){
            task15CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card16Count+ApiUrls.cardSuffix) == 20){
            task16CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card17Count+ApiUrls.cardSuffix) == 20){
            task17CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card18Count+ApiUrls.cardSuffix) == 20){
            task18CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card19Count+ApiUrls.cardSuffix) == 20){
            task19CompleteIcon.setImageResource(R.drawable.task_complete);
        }
        if (PrefsHelper.getInt(getActivity(), card20Count+ApiUrls.cardSuffix) == 20){
            task20CompleteIcon.setImageResource(R.drawable.task_complete);
        }

        // Task 1 has no predecessor, so only the done check and the wait check apply. Otherwise it
        // opens ImpressionActivity with its title, counter key and card key, and waits for a
        // result.
        task1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A counter of exactly 20 blocks a repeat; any other value lets the click go on to
                // the timer check.
                if (PrefsHelper.getInt(getActivity(), card1Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if(timerFinished){
                    toast("Click after 10 Second");
                }
                else {
                // The "card_number" extra carries the counter key checked above, so the opened
                // activity and this check refer to the same stored value.
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 1");
                intent1.putExtra("card_number", card1Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card1Key+ApiUrls.cardSuffix);
                // The result comes back to onActivityResult under requestCode, which refreshes the
                // balance and the icons.
                startActivityForResult(intent1, requestCode);
            }
            }
        });

        // From task 2 on, each listener checks the previous task first, and a predecessor counter
        // below 20 refuses the click. With task 1 at 20 and task 2 at 5, this opens task 2; with
        // task 1 at 12, it shows the task-one toast. The checks run in the order predecessor,
        // done, wait, and only the first one that matches produces a toast.
        task2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card1Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task one first");
                }
                else if (PrefsHelper.getInt(getActivity(), card2Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 2");
                intent1.putExtra("card_number", card2Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card2Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 3 opens only when task 2's counter has reached 20; the done and wait checks then
        // follow, as for task 2.
        task3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card2Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task two first");
                }
                else if (PrefsHelper.getInt(getActivity(), card3Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 3");
                intent1.putExtra("card_number", card3Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card3Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 4 depends on task 3. A value above 20 is not below 20, so it also passes this
        // check.
        task4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card3Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task three first");
                }
                else if (PrefsHelper.getInt(getActivity(), card4Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 4");
                intent1.putExtra("card_number", card4Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card4Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 5 needs task 4 at 20; the extras use the card5 names with the suffix appended.
        task5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card4Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task four first");
                }
                else if (PrefsHelper.getInt(getActivity(), card5Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else {
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 5");
                intent1.putExtra("card_number", card5Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card5Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 6 needs task 5 at 20. This is also the last task whose icon onActivityResult
        // updates.
        task6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card5Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task five first");
                }
                else if (PrefsHelper.getInt(getActivity(), card6Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else {
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 6");
                intent1.putExtra("card_number", card6Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card6Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 7 needs task 6 at 20. Its icon turns complete only when onCreateView runs again.
        task7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card6Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task six first");
                }
                else if (PrefsHelper.getInt(getActivity(), card7Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 7");
                intent1.putExtra("card_number", card7Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card7Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 8 needs task 7 at 20.
        task8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card7Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task seven first");
                }
                else if (PrefsHelper.getInt(getActivity(), card8Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                    Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                    intent1.putExtra("title", "Task 8");
                    intent1.putExtra("card_number", card8Count+ApiUrls.cardSuffix);
                    intent1.putExtra("card", card8Key+ApiUrls.cardSuffix);
                    startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 9 needs task 8 at 20.
        task9Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card8Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task eight first");
                }
                else if (PrefsHelper.getInt(getActivity(), card9Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 9");
                intent1.putExtra("card_number", card9Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card9Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 10 needs task 9 at 20.
        task10Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card9Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task nine first");
                }
                else if (PrefsHelper.getInt(getActivity(), card10Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 10");
                intent1.putExtra("card_number", card10Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card10Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 11 needs task 10 at 20.
        task11Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card10Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task ten first");
                }
                else if (PrefsHelper.getInt(getActivity(), card11Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 11");
                intent1.putExtra("card_number", card11Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card11Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 12 needs task 11 at 20.
        task12Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card11Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task eleven first");
                }
                else if (PrefsHelper.getInt(getActivity(), card12Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 12");
                intent1.putExtra("card_number", card12Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card12Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 13 needs task 12 at 20.
        task13Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card12Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task tweleve first");
                }
                else if (PrefsHelper.getInt(getActivity(), card13Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 13");
                intent1.putExtra("card_number", card13Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card13Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 14 needs task 13 at 20.
        task14Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card13Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task thirteen first");
                }
                else if (PrefsHelper.getInt(getActivity(), card14Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 14");
                intent1.putExtra("card_number", card14Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card14Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 15 needs task 14 at 20.
        task15Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card14Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task fortheen first");
                }
                else if (PrefsHelper.getInt(getActivity(), card15Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 15");
                intent1.putExtra("card_number", card15Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card15Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 16 needs task 15 at 20.
        task16Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card15Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task fifteen first");
                }
                else if (PrefsHelper.getInt(getActivity(), card16Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 16");
                intent1.putExtra("card_number", card16Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card16Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 17 needs task 16 at 20.
        task17Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card16Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task sixteen first");
                }
                else if (PrefsHelper.getInt(getActivity(), card17Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 17");
                intent1.putExtra("card_number", card17Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card17Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 18 needs task 17 at 20.
        task18Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card17Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task seventeen first");
                }
                else if (PrefsHelper.getInt(getActivity(), card18Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 18");
                intent1.putExtra("card_number", card18Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card18Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Task 19 needs task 18 at 20.
        task19Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card18Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task eighteen first");
                }
                else if (PrefsHelper.getInt(getActivity(), card19Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 19");
                intent1.putExtra("card_number", card19Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card19Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        // Last link in the chain: task 20 needs task 19 at 20, and no listener uses card20 as a
        // predecessor.
        task20Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.getInt(getActivity(), card19Count+ApiUrls.cardSuffix)<20){
                    toast("Complete task ninghteen first");
                }
                else if (PrefsHelper.getInt(getActivity(), card20Count+ApiUrls.cardSuffix) == 20){
                    toast("Task is already completed");
                }
                else if (timerFinished){
                    toast("Click after 10 Second");
                }
                else{
                Intent intent1 = new Intent(getActivity(), ImpressionActivity.class);
                intent1.putExtra("title", "Task 20");
                intent1.putExtra("card_number", card20Count+ApiUrls.cardSuffix);
                intent1.putExtra("card", card20Key+ApiUrls.cardSuffix);
                startActivityForResult(intent1, requestCode);
                }
            }
        });

        return view;
    }

    /**
     * Short toast on the current activity, used for every refusal message from the task listeners.
     */
    private void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts user_id to the offers URL, tagged with code 17, which onResult uses to send the reply
     * to the offer-list branch.
     */
    private void loadOffers(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", userId);
        new ApiClient(17, TaskFragment.this, true).postRequest
                (getActivity(), ApiUrls.offersUrl, requestParams);
    }

    /**
     * Looks up each view by id and casts it to its type. A layout missing one of these ids, or
     * holding a different view type, fails here before any listener is set. It also sets up the
     * offer list and starts a banner ad request.
     */
    private void bindViews(View view) {
        task1Layout = (RelativeLayout) view.findViewById(R.id.ll_task_1);
        task2Layout = (RelativeLayout) view.findViewById(R.id.ll_task_2);
        task3Layout = (RelativeLayout) view.findViewById(R.id.ll_task_3);
        task4Layout = (RelativeLayout) view.findViewById(R.id.ll_task_4);
        task5Layout = (RelativeLayout) view.findViewById(R.id.ll_task_5);
        task6Layout = (RelativeLayout) view.findViewById(R.id.ll_task_6);
        task7Layout = (RelativeLayout) view.findViewById(R.id.ll_task_7);
        task8Layout = (RelativeLayout) view.findViewById(R.id.ll_task_8);
        task9Layout = (RelativeLayout) view.findViewById(R.id.ll_task_9);
        task10Layout = (RelativeLayout) view.findViewById(R.id.ll_task_10);
        task11Layout = (RelativeLayout) view.findViewById(R.id.ll_task_11);
        task12Layout = (RelativeLayout) view.findViewById(R.id.ll_task_12);
        task13Layout = (RelativeLayout) view.findViewById(R.id.ll_task_13);
        task14Layout = (RelativeLayout) view.findViewById(R.id.ll_task_14);
        task15Layout = (RelativeLayout) view.findViewById(R.id.ll_task_15);
        task16Layout = (RelativeLayout) view.findViewById(R.id.ll_task_16);
        task17Layout = (RelativeLayout) view.findViewById(R.id.ll_task_17);
        task18Layout = (RelativeLayout) view.findViewById(R.id.ll_task_18);
        task19Layout = (RelativeLayout) view.findViewById(R.id.ll_task_19);
        task20Layout = (RelativeLayout) view.findViewById(R.id.ll_task_20);

        task1CompleteIcon = (ImageView) view.findViewById(R.id.task_1_complete);
        task2CompleteIcon = (ImageView) view.findViewById(R.id.task_2_complete);
        task3CompleteIcon = (ImageView) view.findViewById(R.id.task_3_complete);
        task4CompleteIcon = (ImageView) view.findViewById(R.id.task_4_complete);
        task5CompleteIcon = (ImageView) view.findViewById(R.id.task_5_complete);
        task6CompleteIcon = (ImageView) view.findViewById(R.id.task_6_complete);
        task7CompleteIcon = (ImageView) view.findViewById(R.id.task_7_complete);
        task8CompleteIcon = (ImageView) view.findViewById(R.id.task_8_complete);
        task9CompleteIcon = (ImageView) view.findViewById(R.id.task_9_complete);
        task10CompleteIcon = (ImageView) view.findViewById(R.id.task_10_complete);
        task11CompleteIcon = (ImageView) view.findViewById(R.id.task_11_complete);
        task12CompleteIcon = (ImageView) view.findViewById(R.id.task_12_complete);
        task13CompleteIcon = (ImageView) view.findViewById(R.id.task_13_complete);
        task14CompleteIcon = (ImageView) view.findViewById(R.id.task_14_complete);
        task15CompleteIcon = (ImageView) view.findViewById(R.id.task_15_complete);
        task16CompleteIcon = (ImageView) view.findViewById(R.id.task_16_complete);
        task17CompleteIcon = (ImageView) view.findViewById(R.id.task_17_complete);
        task18CompleteIcon = (ImageView) view.findViewById(R.id.task_18_complete);
        task19CompleteIcon = (ImageView) view.findViewById(R.id.task_19_complete);
        task20CompleteIcon = (ImageView) view.findViewById(R.id.task_20_complete);

        watchVideoLayout = (LinearLayout) view.findViewById(R.id.lin_watch_video_offer);
        offerList = (RecyclerView) view.findViewById(R.id.offer_list);
        // The RecyclerView needs a layout manager before it can show items. Nested scrolling is
        // turned off so the list moves with its scrolling parent instead of scrolling on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        offerList.setLayoutManager(linearLayoutManager);
        offerList.setNestedScrollingEnabled(false);

        // The banner request starts as soon as the views are bound, separately from the
        // rewarded-video flow.
        adView = (AdView) view.findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Runs when ImpressionActivity returns. The parameter hides the field of the same name, hence
     * this.requestCode. resultCode and data are not checked, so any return, including a cancel,
     * triggers the refresh. The host activity must be a MainActivity, or the cast before
     * fetchBalance throws ClassCastException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == this.requestCode)
        {
            ((MainActivity)getActivity()).fetchBalance();

            // Only the first six counters are read again here; icons for tasks 7 to 20 change when
            // onCreateView next runs.
            if (PrefsHelper.getInt(getActivity(), card1Count+ApiUrls.cardSuffix) == 20){
                task1CompleteIcon.setImageResource(R.drawable.task_complete);
            }
            if (PrefsHelper.getInt(getActivity(), card2Count+ApiUrls.cardSuffix) == 20){
                task2CompleteIcon.setImageResource(R.drawable.task_complete);
            }
            if (PrefsHelper.getInt(getActivity(), card3Count+ApiUrls.cardSuffix) == 20){
                task3CompleteIcon.setImageResource(R.drawable.task_complete);
            }
            if (PrefsHelper.getInt(getActivity(), card4Count+ApiUrls.cardSuffix) == 20){
                task4CompleteIcon.setImageResource(R.drawable.task_complete);
            }
            if (PrefsHelper.getInt(getActivity(), card5Count+ApiUrls.cardSuffix) == 20){
                task5CompleteIcon.setImageResource(R.drawable.task_complete);
            }
            if (PrefsHelper.getInt(getActivity(), card6Count+ApiUrls.cardSuffix) == 20){
                task6CompleteIcon.setImageResource(R.drawable.task_complete);
            }
        }
        // Called after the refresh so the default handling still runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests a rewarded video for the unit id in the reward_video_ad string resource. Each call
     * starts a new load, and its outcome goes to whichever listener is installed at that moment.
     */
    private void loadRewardAd(){
        rewardedVideoAd.loadAd(getResources().getString(R.string.reward_video_ad), new AdRequest.Builder().build());
    }

    /**
     * Shows the loading dialog, sets firstVideoPending, installs a listener and requests a video.
     * A load starts both before and after the listener is set, so onRewardedVideoAdLoaded can fire
     * more than once; firstVideoPending makes only the first of those calls show().
     */
    private void showRewardAd(){
        if (loadingDialog != null){
            loadingDialog.show();
        }
        // Set again on every tap so that each tap can show one video.
        firstVideoPending = true;
        loadRewardAd();
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // Closes the loading dialog and, on the first load since the tap, shows the ad. A
            // second load finds the flag false and only dismisses the dialog.
            @Override
            public void onRewardedVideoAdLoaded() {
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                if (firstVideoPending) {
                    rewardedVideoAd.show();
                    firstVideoPending = false;
                }
            }

            // Dismisses the dialog again in case it is still up when the ad opens.
            @Override
            public void onRewardedVideoAdOpened() {
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Log.d(logTag, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d(logTag, "onRewardedVideoStarted");
            }

            // Closing also clears the dialog. A reward is sent only when onRewarded fired for this
            // ad; the flag is cleared before submitting, so a later close without a new reward
            // sends nothing.
            @Override
            public void onRewardedVideoAdClosed() {
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Log.d(logTag, "onRewardedVideoAdClosed");
                // Only a video watched to its reward is submitted
                if (!rewardEarned) {
                    return;
                }
                rewardEarned = false;
                // nextInt(999-100) is nextInt(899), which returns 0 to 898, so n lies between 100
                // and 998; for example, a draw of 417 gives 517.
                Random r = new Random();
                int n = (r.nextInt(999-100))+100;

                // Joins the user id, n and the current time in milliseconds. User u7 with n 517
                // gives u7_517_ followed by the millisecond count, so two rewards in the same
                // millisecond differ only by n.
                transactionId = userId + "_" + n + "_" + System.currentTimeMillis();
                // The server checks this signature over user id, shared salt and transaction id
                String signedText = userId + "-SIGNING_SALT-" + transactionId;
                // Computed after transactionId so the signature covers exactly this id. Changing
                // the order or separators of signedText changes the signed text.
                signature = Signer.sign(signedText);
                // The reward request always sends amount "10" and title "Watch Video", whatever
                // RewardItem was received.
                RequestParams requestParams = new RequestParams();
                requestParams.put("user_id", userId);
                requestParams.put("tnx_id" , transactionId);
                requestParams.put("sig", signature);
                requestParams.put("amount", "10");
                requestParams.put("title", "Watch Video");

                // Any exception while starting the request is printed and dropped; there is no
                // retry and the user sees no message.
                try{
                    submitReward(requestParams);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Only records that the video earned its reward; submission waits for the close
            // callback, so it happens after the ad is dismissed.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.d(logTag, "onRewarded");
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d(logTag, "onRewardedVideoAdLeftApplication");
            }

            // Shows an error alert. The loading dialog, which cannot be cancelled, stays behind it
            // until the user confirms, which closes both dialogs and clears adLoading.
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d(logTag, "onRewardedVideoAdFailedToLoad");
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("No Video...")
                        .setContentText("No Video Available.Please try after sometime ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                if (loadingDialog != null && loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                                adLoading = false;
                            }
                        })
                        .show();
            }
        });
        loadRewardAd();
    }

    /**
     * Posts the signed reward parameters tagged with code 15; the first branch of onResult handles
     * the reply.
     */
    private void submitReward(RequestParams requestParams) throws Exception {
        new ApiClient(15, TaskFragment.this, false).postRequest
                (getActivity(), ApiUrls.rewardUrl, requestParams);
    }

    /**
     * Handles replies by code: 15 for a reward submission and 17 for offers; any other code is
     * ignored. A reply that is not valid JSON, or has no status, throws JSONException, which is
     * printed and otherwise ignored.
     */
    public void onResult(int resultCode, String response) {
        if (resultCode == 15) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Status 1 and status 0 both show the server's msg as a long toast; any other
                // status shows nothing.
                if (status.equals("1")) {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                } else if (status.equals("0")) {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (resultCode == 17){
            try{
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("1")){
                    // Every offer must carry all eight string fields. One missing field throws
                    // JSONException, which abandons the whole list, so no adapter is set even for
                    // offers already parsed.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    offers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject offerObject = jsonArray.getJSONObject(i);
                        String id = offerObject.getString("id");
                        String title = offerObject.getString("title");
                        String detail = offerObject.getString("detail");
                        String link = offerObject.getString("link");
                        String amount = offerObject.getString("amount");
                        String flag = offerObject.getString("flag");
                        String createdDate = offerObject.getString("created_date");
                        String image = offerObject.getString("image");

                        offers.add(new BannerItem(id, title, detail, link, amount,
                        flag, createdDate, image));
                    }
                    // An empty data array shows a toast instead of setting an adapter, so the list
                    // keeps whatever adapter it already had.
                    if (offers.size() > 0){
                        // The adapter receives the RecyclerView itself along with the parsed list.
                        offersAdapter = new OfferAdapter(getActivity(), offers, offerList);
                        offerList.setAdapter(offersAdapter);
                    }
                    else{
                        Toast.makeText(getActivity(), "No offers Available at this time",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else if (status.equals("0")){
                    // Status 0 shows the server's msg as a short toast; any other status shows
                    // nothing.
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
