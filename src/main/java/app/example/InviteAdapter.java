/*
 * Feeds a RecyclerView of referred users and asks for the next page from the list's own scroll
 * listener. Rows are BankAccount entries, and a null entry gets the loading layout instead. The
 * adapter sets a loading flag when the end is near and keeps it set until its owner calls
 * setLoaded after the next page arrives, so the listener is told at most once per page.
 */
package app.example;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;

import java.util.ArrayList;

/**
 * Adapter for the referred users: each row shows a BankAccount's name and phone number. A null
 * entry is shown as the loading row. Like NotificationAdapter, scrolling near the end of a list of
 * 30 or more asks the listener for more.
 */
public class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<BankAccount> items;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    /**
     * Rows of slack before the end that still count as near the end.
     */
    private int visibleThreshold = 1;

    /**
     * The scroll listener reads positions from the RecyclerView's layout manager, so a
     * LinearLayoutManager must already be set on it when this runs, or the cast fails.
     */
    public InviteAdapter(final ArrayList<BankAccount> arrayList, RecyclerView recyclerView) {
        this.items = arrayList;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 30 rows and 10 on screen, this holds once the last visible index
                // reaches 19, since 30 - 10 = 20 <= 19 + 1.
                if (!loading && totalItemCount - visibleItemCount <= lastVisibleItem + visibleThreshold) {
                    // The size test is on the list passed in. With fewer than 30 rows the listener
                    // is not told, yet loading still becomes true below, so no later scroll tells
                    // it until setLoaded.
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
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Type 1 comes from getItemViewType for a non-null entry.
        if (viewType == 1) {
            return new ReferralViewHolder(inflater.inflate(R.layout.referral_item, viewGroup, false));
        }
        // This is an anonymous subclass because RecyclerView.ViewHolder is abstract, and the
        // loading row needs no fields.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.load_more_layout, viewGroup, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The loading row has nothing to bind.
        if (viewHolder instanceof ReferralViewHolder) {
            ((ReferralViewHolder) viewHolder).name.setText(items.get(i).getName());
            ((ReferralViewHolder) viewHolder).phone.setText(items.get(i).getPhone());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoaded() {
        this.loading = false;
    }

    class ReferralViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView phone;

        ReferralViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
            phone = (TextView) view.findViewById(R.id.tv_phone);
        }
    }
}
