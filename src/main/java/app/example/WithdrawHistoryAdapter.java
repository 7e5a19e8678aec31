/*
 * Shows withdrawal history: each RedeemTransaction row shows amount, created date, number and a
 * status word, while a null entry shows an indeterminate progress row. Like the notification
 * adapter, its scroll listener calls the registered OnLoadMoreListener near the end of a list of
 * at least 30 entries. It then blocks further calls until setLoaded is called.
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

public class WithdrawHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    int lastVisibleItem;
    /**
     * The empty list assigned here is replaced by the constructor's list.
     */
    ArrayList<RedeemTransaction> items = new ArrayList<>();
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 0;
    int totalItemCount;
    int visibleItemCount;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private int visibleThreshold = 1;

    public WithdrawHistoryAdapter(Context context, ArrayList<RedeemTransaction> arrayList, RecyclerView recyclerView) {
        this.context = context;
        this.items = arrayList;
        // The RecyclerView must already have a LinearLayoutManager set. The cast reads it once,
        // and the listener keeps it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: 40 entries, 10 rows on screen and last visible position 29 give 40 - 10
                // = 30 and 29 + 1 = 30, so the check fires. At last visible position 28 it does
                // not.
                if (!loading && totalItemCount - visibleItemCount <= lastVisibleItem + visibleThreshold) {
                    // A null placeholder counts toward the 30. loading is set even when no
                    // listener runs, so a shorter list stops checking until setLoaded.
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
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.withdraw_history_adapter_layout, viewGroup, false);
            return new WithdrawViewHolder(view);

        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.load_more_layout, viewGroup, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Loading rows come from null entries, as getItemViewType decides, and only need the
        // progress bar set spinning.
        if (viewHolder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) viewHolder).progressBar.setIndeterminate(true);
        } else {
            WithdrawViewHolder withdrawHolder = (WithdrawViewHolder) viewHolder;
            withdrawHolder.amount.setText(this.items.get(i).getAmount());
            withdrawHolder.date.setText(this.items.get(i).getCreatedDate());
            withdrawHolder.number.setText(this.items.get(i).getNumber());
            // Status "0" reads Pending and "2" reads Failed. Any other value, including one not
            // listed, reads Success.
            if (this.items.get(i).getStatus().equals("0")) {
                withdrawHolder.status.setText("Pending");
            } else if (this.items.get(i).getStatus().equals("2")) {
                withdrawHolder.status.setText("Failed");
            } else {
                withdrawHolder.status.setText("Success");
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position) != null) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoaded() {
        this.loading = false;
    }

    /**
     * Only notifies the view. The caller must already have added the entry at this position to the
     * shared list, or the adapter's count will not match.
     */
    public void showLoading(int position) {
        notifyItemInserted(position);
    }

    /**
     * Same rule in reverse: the entry must already be removed from the list before this is called.
     */
    public void hideLoading(int position) {
        notifyItemRemoved(position);
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadMoreViewHolder(View view) {
            super(view);

            this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_load_more);
        }
    }

    public class WithdrawViewHolder extends RecyclerView.ViewHolder {
        TextView amount;
        TextView date;
        TextView number;
        TextView status;

        public WithdrawViewHolder(View view) {
            super(view);

            this.amount = (TextView) view.findViewById(R.id.all_coin_list_amount_tv);
            this.date = (TextView) view.findViewById(R.id.all_coin_list_date_tv);
            this.number = (TextView) view.findViewById(R.id.txt_email);
            this.status = (TextView) view.findViewById(R.id.txt_status);
        }
    }
}
