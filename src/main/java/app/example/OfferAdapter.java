/*
 * Shows each BannerItem as one offer row with title, subtitle, coin text and an image loaded by
 * Picasso. Tapping a row opens the item's link in a viewing activity. It holds the list it is
 * given and uses a single row layout.
 */
package app.example;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<BannerItem> items;

    /**
     * The context is kept for Picasso loads and for starting the link intent.
     */
    public OfferAdapter(Context context, ArrayList<BannerItem> arrayList, RecyclerView recyclerView) {
        this.items = arrayList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder instanceof OfferViewHolder) {
            OfferViewHolder offerHolder = (OfferViewHolder) viewHolder;
            offerHolder.title.setText(this.items.get(i).getTitle());
            offerHolder.subtitle.setText(this.items.get(i).getSubtitle());
            offerHolder.coin.setText(this.items.get(i).getCoin());
            // The image is requested only when the URL is non-empty. Otherwise a recycled row's
            // earlier image and its pending load are cleared.
            if (this.items.get(i).getImageUrl().length() > 0) {
                Picasso.with(this.context).load(this.items.get(i).getImageUrl()).into(offerHolder.image);
            } else {
                Picasso.with(this.context).cancelRequest(offerHolder.image);
                offerHolder.image.setImageDrawable(null);
            }


            offerHolder.offerLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The link string is parsed into a Uri for ACTION_VIEW, so the system picks
                    // the app that opens it. The item read is the one at the position captured
                    // when the row was bound.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(OfferAdapter.this.items.get(i).getLink()));
                    OfferAdapter.this.context.startActivity(intent);

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView coin;
        TextView title;
        TextView subtitle;
        ImageView image;
        LinearLayout offerLayout;

        public OfferViewHolder(View view) {
            super(view);

            coin = (TextView) view.findViewById(R.id.txt_coin);
            title = (TextView) view.findViewById(R.id.txt_title);
            subtitle = (TextView) view.findViewById(R.id.txt_subtitle);
            image = (ImageView) view.findViewById(R.id.img_cmp);
            offerLayout = (LinearLayout) view.findViewById(R.id.offer_layout);
        }

    }
}
