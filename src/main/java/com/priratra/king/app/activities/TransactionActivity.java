/*
 * Shows the user's transactions in a list that loads page by page from the server and can be reset
 * by pulling to refresh. onCreate requests page 0, and the swipe handler resets page to 0 and
 * requests it again. Each reply reaches handleResponse, which builds the adapter on the first page
 * and appends later pages to it. The adapter asks for the next page when its last row is drawn,
 * using the shared page and pageLoading fields to request each page once and to stop when an empty
 * page arrives.
 */
package com.priratra.king.app.activities;

import app.example.BaseActivity;
import app.example.ApiClient;
import app.example.ApiUrls;
import app.example.PrefsHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionActivity extends BaseActivity{
    ListView transactionList;
    SwipeRefreshLayout refreshLayout;
    ImageView backButton;
    RelativeLayout loadingView;
    TransactionAdapter adapter;
    /**
     * Backing list shared with the adapter, which holds this same ArrayList, so adding through the
     * adapter also grows this list.
     */
    ArrayList<TransactionItem> transactions = new ArrayList<>();
    /**
     * page is the number of the last page requested, starting at 0; -1 means no more pages will be
     * requested.
     */
    int page=0,itemIndex;
    /**
     * True from the moment the adapter requests a page until handleResponse runs, so redrawing the
     * last row does not request the same page twice.
     */
    boolean pageLoading;
    String userId;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        transactionList = (ListView) findViewById(R.id.all_coin_list_fragment_list);
        loadingView = (RelativeLayout) findViewById(R.id.loding_view);
        backButton= (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        adView = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip_coin_list_id);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.white_main);
        userId = PrefsHelper.getString(this,"user_id");
        {
            // Initial load of page 0 with the stored user id.
            loadingView.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("user_id", "" + userId);
            params.put("page", "" + String.valueOf(page));
            fetchTransactions(params);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next reply rebuild the adapter from scratch.
                page = 0;
                transactionList.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                transactions.clear();
                RequestParams params = new RequestParams();
                params.put("user_id", "" + userId);
                params.put("page", "" + String.valueOf(page));
                fetchTransactions(params);
            }
        });
    }
    /**
     * Method id 6 is the only request this screen makes; handleResponse does not check the id.
     */
    public void fetchTransactions(RequestParams params){
        loadingView.setVisibility(View.VISIBLE);
        new ApiClient(6, TransactionActivity.this, false).postRequest(TransactionActivity.this, ApiUrls.TRANSACTIONS_URL, params);
    }

    public void handleResponse(int methodId, String response) {
        // Cleared before parsing, so even a reply that fails to parse allows the next page
        // request.
        pageLoading = false;
        try {
            transactionList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // A page 0 reply, from onCreate or a refresh, discards the old adapter and rows, so
            // the list is rebuilt rather than appended to.
            if (page == 0) {
                adapter = null;
                transactions.clear();
            }
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            ArrayList<TransactionItem> tempList = new ArrayList<TransactionItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                TransactionItem transactionItem = new TransactionItem();
                transactionItem.title = jsonObject.getString("title");
                transactionItem.amount = jsonObject.getString("amount");
                transactionItem.createdDate = jsonObject.getString("created_date");
                tempList.add(transactionItem);
            }
            // Without an adapter (after page 0), the rows go into transactions and a new adapter
            // is attached; later pages append through addItems, and an empty later page sets page
            // to -1. For example, if page 0 has 20 rows and page 1 has none, drawing row 19
            // requests page 1, and its empty reply stops paging.
            if (adapter == null) {
                transactionList.setVisibility(View.VISIBLE);
                transactions.addAll(tempList);
                adapter = new TransactionAdapter(TransactionActivity.this, transactions);
                transactionList.setAdapter(adapter);
                loadingView.setVisibility(View.GONE);
            } else {
                if (tempList.size() > 0) {
                    adapter.addItems(tempList);
                    adapter.notifyDataSetChanged();
                } else {
                    page = -1;
                }
                loadingView.setVisibility(View.GONE);
            }
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Binds TransactionItem rows through a ViewHolder and triggers paging from getView.
     */
    class TransactionAdapter extends ArrayAdapter<TransactionActivity.TransactionItem> {
        ArrayList<TransactionActivity.TransactionItem> items;
        LayoutInflater inflater;
        public TransactionAdapter(Context context, ArrayList<TransactionActivity.TransactionItem> items){
            // Resource id 0 is passed because getView inflates its own layout; the list given here
            // is the activity's transactions list.
            super(context, 0, 0, items);
            inflater = LayoutInflater.from(context);
            this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            loadingView.setVisibility(View.GONE);
            // Reaching the last row loads the next page, once until it arrives
            if(position==items.size()-1&&page!=-1&&!pageLoading){
                pageLoading=true;
                // page is incremented before the request, so its reply has a nonzero page and
                // handleResponse appends instead of rebuilding.
                page=page+1;
                RequestParams params=new RequestParams();
                params.put("user_id",""+userId);
                params.put("page",""+String.valueOf(page));
                fetchTransactions(params);
            }
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a new row is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.transaction_adapter_layout, null);
                holder = new ViewHolder();
                holder.typeText = (TextView)convertView.findViewById(R.id.all_coin_list_type_tv);
                holder.amountText = (TextView) convertView.findViewById(R.id.all_coin_list_amount_tv);
                holder.dateText = (TextView)convertView.findViewById(R.id.all_coin_list_date_tv);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            try{
                TransactionActivity.TransactionItem item = getItem(position);
                holder.typeText.setText(item.title);
                holder.amountText.setText(item.amount);
                holder.dateText.setText(item.createdDate);
            }catch(Exception e) {
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // Counts the shared list directly; after addItems changes it, notifyDataSetChanged
            // makes the list redraw with the new count.
            return items.size();
        }



        /**
         * Appends to the shared backing list without notifying; the caller must call
         * notifyDataSetChanged afterwards, as handleResponse does.
         */
        public void addItems(ArrayList<TransactionActivity.TransactionItem> list){
            items.addAll(list);
        }

    }

    class ViewHolder{TextView typeText,amountText,dateText;}

    /**
     * Holds one row's fields as strings, exactly as the server sent them.
     */
    class TransactionItem{
        String title,amount,createdDate;
    }
}
