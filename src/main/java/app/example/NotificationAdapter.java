/*
 * Adapter for the notification list: it shows each PaymentDetails entry's text and created date,
 * and shows a null entry as a loading row. Its scroll listener calls the registered
 * OnLoadMoreListener near the end of a list of at least 30 entries. It also sets a loading flag
 * that only setLoaded clears.
 */
package app.example;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<PaymentDetails> items;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 0;
    /**
     * Refreshed on every scroll event and used only in the near-end check.
     */
    int lastVisibleItem, totalItemCount, visibleItemCount;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    /**
     * How many rows from the end the near-end check fires.
     */
    private int visibleThreshold = 1;

    public NotificationAdapter(Context parentContext, ArrayList<PaymentDetails> arrayList, RecyclerView recyclerView) {
        this.items = arrayList;
        // The RecyclerView must already have a LinearLayoutManager when the adapter is built; the
        // fragment sets one first.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when the rows left past the last visible one number at most
                // visibleThreshold. Example: 30 entries, 8 rows on screen and last visible
                // position 21 give 30 - 8 = 22 and 21 + 1 = 22, so it fires.
                if (!loading && totalItemCount - visibleItemCount <= lastVisibleItem + visibleThreshold) {
                    // The 30 count includes any null placeholder. loading is set even when the
                    // listener is not called, so a list of 12 entries blocks further checks until
                    // setLoaded runs.
                    if (loadMoreListener != null && arrayList.size() >= 30) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any other type gets the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item, viewGroup, false);
            return new NotificationViewHolder(view);

        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.load_more_layout, viewGroup, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;

        String text = this.items.get(i).getText();
        // Concatenating with "" makes a null text show as the word "null" rather than an empty
        // field.
        notificationViewHolder.text.setText("" + text);
        notificationViewHolder.createdDate.setText("" + this.items.get(i).getCreatedDate());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Called by the fragment after each handled page, so the next near-end scroll can trigger a
     * load.
     */
    public void setLoaded() {
        this.loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder the fragment inserts while a next page is pending.
        if (this.items.get(position) != null) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_LOADING;
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView createdDate;


        public NotificationViewHolder(View view) {
            super(view);

            text = (TextView) view.findViewById(R.id.tv_text);
            createdDate = (TextView) view.findViewById(R.id.tv_created_date);
        }

    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadMoreViewHolder(View view) {
            super(view);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_load_more);
        }
    }
}
