/*
 * Shows the user's notifications as a paged list with a banner ad. onCreateView binds the list and
 * ad, sets a LinearLayoutManager with dividers, resets page and loadedItems and posts the page-0
 * request tagged 5. handleResponse builds a PaymentDetails with text and created date for each
 * "data" entry, creates the NotificationAdapter on page 0 over loadedItems and appends the new
 * entries. setupLoadMore hands the adapter a listener that adds a null placeholder, waits three
 * seconds, removes it, raises page and calls loadPage. That response returns to handleResponse.
 */
package app.example;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crypto.collection.app.earn.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    /**
     * Holds only the entries parsed from the latest response; loadedItems is what the adapter
     * shows.
     */
    ArrayList<PaymentDetails> items;
    NotificationAdapter adapter;
    RecyclerView recyclerView;
    AdView adView;
    private String userId;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_notitfication, viewGroup, false);
        // Must run first, because the layout manager, divider and ad calls below use the views it
        // finds.
        bindViews(view);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Set before any adapter exists, since NotificationAdapter's constructor reads this layout
        // manager.
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).sizeResId(R.dimen._2sdp).showLastDivider().build());
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
                // reaching the last item triggers nothing here; there is no adapter before the first page
                if (NotificationFragment.this.adapter != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == NotificationFragment.this.adapter.getItemCount() - 1) {
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Resetting page and clearing loadedItems makes a recreated view start over at page 0.
        this.page = 0;
        this.loadedItems.clear();
        this.userId = PrefsHelper.getString(getActivity(), "user_id");
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", this.userId);
        requestParams.put("page", String.valueOf(this.page));
        // Tagged 5, the code handleResponse checks. Page requests from loadPage use the same tag
        // but pass false instead of true as the constructor's third argument.
        new ApiClient(5, this, true).postRequest(getActivity(), ApiUrls.NOTIFICATIONS, requestParams);
        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        adView = (AdView)view.findViewById(R.id.adView);
    }

    /**
     * Responses with another code, a status other than "1" or "0", or malformed JSON leave the
     * list unchanged. A JSON error only prints its stack trace.
     */
    public void handleResponse(int requestCode, String response) {
        try {
            if (requestCode == 5) {
                JSONObject responseObject = new JSONObject(response);
                String status = responseObject.getString("status");
                if (status.equals("1")) {
                    JSONArray dataArray = responseObject.getJSONArray("data");
                    this.items=new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject itemObject = dataArray.getJSONObject(i);
                        String text = itemObject.getString("text");
                        String createdDate = itemObject.getString("created_date");

                        PaymentDetails paymentDetails = new PaymentDetails();
                        paymentDetails.setText(text);
                        paymentDetails.setCreatedDate(createdDate);
                        this.items.add(paymentDetails);
                    }
                    // The first page builds the adapter over loadedItems, which later pages are
                    // appended to. It is attached only when the first page holds an item.
                    if (this.page == 0) {
                        // The adapter is built before this page is appended, over the same
                        // loadedItems. It sees these entries once the addAll below runs and
                        // notifyDataSetChanged is called.
                        adapter = new NotificationAdapter(getActivity(), loadedItems, recyclerView);
                        if (this.items.size() > 0) {
                            this.recyclerView.setAdapter(this.adapter);
                        }
                    }
                    // Appending first lets the size checks count all pages. Example: page 0 held
                    // 30 notifications and page 1 holds none, so loadedItems stays at 30, the
                    // toast appears and hasMore becomes false. An empty page 0 gives no toast.
                    this.loadedItems.addAll(this.items);
                    if (this.items.size() == 0) {
                        if (this.loadedItems.size() != 0) {
                            Toast.makeText(getActivity(), "No more Data Avilable", Toast.LENGTH_LONG).show();
                        }
                        this.hasMore = false;
                        // With hasMore false no new listener is set. A listener from an earlier
                        // page stays but does nothing, since it reads hasMore again.
                        setupLoadMore();
                        adapter.notifyDataSetChanged();
                        // Clearing the adapter's loading flag in both branches lets its scroll
                        // listener check again.
                        adapter.setLoaded();
                        this.recyclerView.setNestedScrollingEnabled(true);
                        return;
                    }
                    this.hasMore = true;
                    setupLoadMore();
                    adapter.notifyDataSetChanged();
                    adapter.setLoaded();
                    this.recyclerView.setNestedScrollingEnabled(true);
                   return;
                } else if (status.equals("0")) {
                    String message = responseObject.getString("msg");
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These fields are shared by handleResponse, loadPage and the load-more listener; page is the
     * index of the last page requested.
     */
    private boolean hasMore=true;
    boolean loadingMore=false;
    private ArrayList<PaymentDetails> loadedItems = new ArrayList<>();
    int page=0;
    private Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        // A next-page load still waiting would touch the list of a view that is gone
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void loadPage(final int i) {
        // A status of 0 counts as no connection. In that case a dialog is shown, and its Retry
        // asks for the same page again.
        if (NetworkUtils.getConnectivityStatus(getActivity()) != 0) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", "" + this.userId);
            // Unlike the first request this sends only user_id and page. It is tagged 5 so the
            // response reaches the same branch of handleResponse.
            requestParams.put("page", "" + String.valueOf(i));
            new ApiClient(5, this, false).postRequest(getActivity(), ApiUrls.NOTIFICATIONS, requestParams);
            return;
        }
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setConfirmText("Retry").
                setTitleText("No Internet Connection").setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // loadPage checks connectivity again, so a device still offline
                                // gets a new dialog.
                                loadPage(i);
                            }
                        }).setContentText("please check your internet connection.").show();
    }

    /**
     * Registers only while hasMore is true, and each call replaces the adapter's earlier listener;
     * it is called after every handled page.
     */
    public void setupLoadMore() {
        if (this.hasMore) {
            this.adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // An empty list gets no placeholder and no next request.
                    if (NotificationFragment.this.hasMore && NotificationFragment.this.loadedItems.size() != 0) {
                        // a null entry shows the loading row until the next page is requested
                        NotificationFragment.this.loadedItems.add(null);
                        // Example: 30 loaded entries put the placeholder at index 30, reported as
                        // inserted there.
                        NotificationFragment.this.adapter.notifyItemInserted(NotificationFragment.this.loadedItems.size() - 1);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Assumes the last entry is still the placeholder. With 31
                                    // entries, index 30 is removed and position 30 is reported
                                    // removed.
                                    NotificationFragment.this.loadedItems.remove(NotificationFragment.this.loadedItems.size() - 1);
                                    NotificationFragment.this.adapter.notifyItemRemoved(NotificationFragment.this.loadedItems.size());
                                    // Raised before the request, so its response finds page
                                    // non-zero and appends to the existing adapter rather than
                                    // building a new one.
                                    NotificationFragment.this.page = NotificationFragment.this.page + 1;
                                    NotificationFragment.this.loadPage(NotificationFragment.this.page);
                                    NotificationFragment.this.loadingMore = true;
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 3000);
                    }
                }
            });
        }
    }
}
