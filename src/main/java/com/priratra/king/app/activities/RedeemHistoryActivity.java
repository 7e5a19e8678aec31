/*
 * Shows the user's redeem history as a paged list with pull-to-refresh and a banner ad.
 * loadHistoryPage calls requestHistory, and a history reply handed to onHistoryResponse is
 * appended to historyItems, the list the adapter displays. setupPaging then registers a load-more
 * listener. That listener appends a null loading row, waits three seconds on the shared Handler,
 * removes the row and asks for the next page. A refresh clears the list, resets page to 0 and
 * cancels any pending delayed load.
 */
package com.priratra.king.app.activities;

import app.example.BaseActivity;
import app.example.RedeemTransaction;
import app.example.ApiClient;
import app.example.ApiUrls;
import app.example.NetworkUtils;
import app.example.OnLoadMoreListener;
import app.example.PrefsHelper;
import app.example.TransactionListResponse;
import app.example.WithdrawHistoryAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crypto.collection.app.earn.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RedeemHistoryActivity extends BaseActivity {
    WithdrawHistoryAdapter historyAdapter;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;

    TextView loadingText;
    TextView emptyText;
    LinearLayout listContainer;

    /**
     * Cleared when a page returns no rows and set again by a non-empty page. The load-more
     * listener checks it before adding a loading row.
     */
    private boolean hasMore = true;
    private List<RedeemTransaction> pageItems = new ArrayList<>();
    /**
     * The list handed to the adapter. Rows are appended in place and the field is never
     * reassigned, so the adapter always sees the same object.
     */
    private ArrayList<RedeemTransaction> historyItems = new ArrayList<>();
    private RequestParams pagingParams = new RequestParams();

    /**
     * Zero-based page index sent to the server. The delayed load-more step advances it, and a
     * refresh resets it to 0.
     */
    int page = 0;
    boolean loadingMore = false;
    int count = 1;
    ImageView backButton;
    AdView adView;
    private Handler handler = new Handler();

    /**
     * Overwritten from preferences in onCreate before the first request is made.
     */
    String userId = "123";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_history);
        historyItems.clear();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_offer);
        listContainer = (LinearLayout) findViewById(R.id.ll_offer_list);
        loadingText = (TextView) findViewById(R.id.txt_offer_api_loading);
        emptyText = (TextView) findViewById(R.id.txt_list_data_not_found);
        recyclerView = (RecyclerView) findViewById(R.id.rec_offer);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new WithdrawHistoryAdapter(this, historyItems, recyclerView);
        recyclerView.setAdapter(historyAdapter);
        adView = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        userId = PrefsHelper.get(this, "user_id");

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A next-page load still waiting would remove a row of the fresh list
                handler.removeCallbacksAndMessages(null);
                historyItems.clear();
                swipeRefresh.setRefreshing(false);
                // Swipe and nested scrolling stay off until a reply arrives. The success branch
                // turns both back on, while the other branches re-enable only the swipe.
                swipeRefresh.setEnabled(false);
                recyclerView.setNestedScrollingEnabled(false);
                page = 0;
                loadingMore = false;
                hasMore = true;
                loadHistoryPage(page);
            }
        });
        page = 0;

        loadHistoryPage(page);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed next-page runnable so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Without a connection only a dialog is shown, and its Retry asks for the same page again.
     */
    public void loadHistoryPage(final int page) {
        int status = NetworkUtils.getConnectivityStatus(this);
        // Any status other than 0 counts as connected. While the request runs, the list and the
        // empty text are hidden behind the loading text.
        if (status != 0) {
            loadingText.setText("Loading...");
            listContainer.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", "" + userId);
            // The parameter shadows the page field and is sent as text, so page 2 sends "2".
            requestParams.put("page", "" + String.valueOf(page));
            requestHistory(requestParams);

        } else {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setConfirmText("Retry")
                    .setTitleText("No Internet Connection")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            loadHistoryPage(page);
                        }
                    })
                    .setContentText("please check your internet connection.").show();
        }
    }

    public void requestHistory(RequestParams requestParams) {
        // Request id 7 tags this as the history call.
        ApiClient apiClient = new ApiClient(7, RedeemHistoryActivity.this, false);
        apiClient.postRequest(this, ApiUrls.redeemHistoryUrl, requestParams);
    }

    public void onHistoryResponse(int requestId, String response) {
        try {
            pageItems.clear();
            // Convert String to json object

            JSONObject json = new JSONObject(response);
            String result = json.getString("status");

            if (result.equals("1")) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Dates in the reply are parsed with this pattern. serializeNulls affects only
                // writing JSON, not this read.
                gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                Gson gson = gsonBuilder.serializeNulls().create();
                TransactionListResponse transactionListResponse = gson.fromJson(response, TransactionListResponse.class);

                pageItems = new ArrayList<>();
                pageItems = transactionListResponse.getTransactions();
                // If getTransactions returns null, addAll throws and the catch below handles it.
                historyItems.addAll(pageItems);
                // Trace: a first page with 0 rows gives no toast, sets hasMore false and shows the
                // empty text. A fourth page with 0 rows after 40 earlier rows shows the toast and
                // stops paging.
                if (pageItems.size() == 0) {
                    if (historyItems.size() != 0)
                        Toast.makeText(this, "No more Data Avilable", Toast.LENGTH_LONG).show();
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                if (historyItems.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                // Runs on every successful page. After an empty page, an earlier listener stays
                // registered, but it checks hasMore itself and so adds no more rows.
                setupPaging();
                historyAdapter.notifyDataSetChanged();
                historyAdapter.setLoaded();
                swipeRefresh.setEnabled(true);
                recyclerView.setNestedScrollingEnabled(true);
                listContainer.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);

            } else {
                // Rows loaded before stay shown, and a refresh can be started again
                listContainer.setVisibility(historyItems.size() == 0 ? View.GONE : View.VISIBLE);
                loadingText.setVisibility(View.GONE);
                emptyText.setVisibility(historyItems.size() == 0 ? View.VISIBLE : View.GONE);
                swipeRefresh.setEnabled(true);
                // Throws when "msg" is missing, which skips the toast and lands in the catch.
                json.getString("msg");
                Toast.makeText(this, "Getting Something Wrong", Toast.LENGTH_LONG).show();


            }

        } catch (Exception e) {
            e.printStackTrace();
            // On a parse or other failure the loading text goes away and the list and swipe come
            // back, with earlier rows kept.
            loadingText.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(true);
        }
    }

    public void setupPaging() {
        if (hasMore) {
            historyAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // null entry stands in for the loading row at the bottom
                    if (hasMore && historyItems.size() != 0) {
                        historyItems.add(null);
                        // With 10 rows, the placeholder sits at index 10 and showLoading(10) is
                        // called. The size check above keeps an empty list from gaining a loading
                        // row.
                        historyAdapter.showLoading(historyItems.size() - 1);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //   remove progress item
                                    historyItems.remove(historyItems.size() - 1);
                                    historyAdapter.hideLoading(historyItems.size());
                                    page++;
                                    loadHistoryPage(page);
                                    loadingMore = true;
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    Toast.makeText(RedeemHistoryActivity.this, "ArrayIndexOutOfBoundsException" + e.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 3000);
                    }
                }
            });
        }
    }


}
