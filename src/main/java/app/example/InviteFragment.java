/*
 * Shows the user's referral code and a paged list of referred users. onCreateView binds the views,
 * loads a banner ad, wires the copy and share buttons and posts the page-0 request tagged 12 with
 * level 1. handleResponse turns each "data" entry into a BankAccount with name and phone, appends
 * it to loadedItems, builds the adapter on page 0 and registers a load-more listener through
 * setupLoadMore. That listener inserts a null placeholder, waits three seconds on the handler,
 * removes it, raises page and calls loadPage, whose response comes back through handleResponse.
 * hasMore and page are the state these steps share.
 */
package app.example;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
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

public class InviteFragment extends Fragment {
    private AdView adView;
    /**
     * Created once, when the page-0 response arrives; it is null until then.
     */
    InviteAdapter adapter;
    ImageView copyButton;
    RecyclerView recyclerView;
    ImageView shareButton;
    /**
     * Holds only the entries parsed from the latest response and is replaced on each successful
     * response.
     */
    ArrayList<BankAccount> items;
    private String userId;
    TextView referralCodeText;


    boolean loadingMore = false;
    /**
     * The single list the adapter displays. Every page is appended here, and while a next-page
     * load is pending its last entry is the null placeholder.
     */
    private ArrayList<BankAccount> loadedItems = new ArrayList<>();
    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler();
    @Override

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_invite, viewGroup, false);
        this.referralCodeText = (TextView) view.findViewById(R.id.tv_referral_code);
        this.copyButton = (ImageView) view.findViewById(R.id.img_copy);
        this.shareButton = (ImageView) view.findViewById(R.id.img_share);
        adView = (AdView) view.findViewById(R.id.adView1);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The code shown is the user id read from preferences, so an empty text means no
                // id was stored.
                if (InviteFragment.this.referralCodeText.getText().toString().equals("")) {
                    Toast.makeText(InviteFragment.this.getActivity(), "you have no Referral Code", Toast.LENGTH_SHORT).show();
                    return;
                }
                InviteFragment.this.copyToClipboard(InviteFragment.this.referralCodeText.getText().toString());
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The referral code written into the message is userId, the same value shown in
                // referralCodeText.
                String shareText = "Crypto Collection\n\nI am earning Paytm cash using Crypto Collection app.\nYou can earn money daily and more by referring your friend and complete simple daily tasks.\n\nUser my referral code " + InviteFragment.this.userId + " on signup.\n\n https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                // A chooser is used so the user picks which app sends the plain-text message.
                InviteFragment.this.startActivity(Intent.createChooser(intent, "Send via..."));
            }
        });


        this.recyclerView = (RecyclerView) view.findViewById(R.id.list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // Every row, including the last, gets a divider one _1sdp high.
        this.recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).sizeResId(R.dimen._1sdp).showLastDivider().build());
        // Resetting page and clearing loadedItems before the request makes a recreated view start
        // again from page 0. Without this it would append to rows from an earlier view.
        page = 0;
        loadedItems.clear();
        userId = PrefsHelper.getString(getActivity(), "user_id");

        referralCodeText.setText(userId);
        RequestParams requestParams = new RequestParams();
        requestParams.put("level", "1");
        requestParams.put("user_id", userId);
        requestParams.put("page", String.valueOf(page));
        // The request is tagged 12, the code handleResponse checks before parsing.
        new ApiClient(12, this, false).postRequest(getActivity(), ApiUrls.REFERRALS, requestParams);
        return view;
    }

    @Override
    public void onDestroyView() {
        // A next-page load still waiting would touch the list of a view that is gone
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Below Honeycomb only the text-only clipboard API exists. From Honeycomb on, the text is
     * placed as a plain-text ClipData labelled "Copied Text". Both paths show the same toast.
     */
    private void copyToClipboard(String str) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText(str);
            Toast.makeText(getActivity(), "Referral code copied Successfully", Toast.LENGTH_SHORT).show();
            return;
        }
        ((android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", str));
        Toast.makeText(getActivity(), "Referral code copied Successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only responses tagged 12 are parsed. Any other code, any status other than "1" or "0", and
     * any malformed JSON leave the list unchanged; malformed JSON also prints its stack trace.
     */
    public void handleResponse(int responseType, String response) {
        try {
            if (responseType == 12) {
                JSONObject responseObject = new JSONObject(response);
                String status = responseObject.getString("status");

                if (status.equals("1")) {
                    JSONArray dataArray = responseObject.getJSONArray("data");
                    items = new ArrayList<>();

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject itemObject = dataArray.getJSONObject(i);
                        String name = itemObject.getString("name");
                        String phone = itemObject.getString("phone");

                        BankAccount bankAccount = new BankAccount();
                        bankAccount.setName(name);
                        bankAccount.setPhone(phone);


                        items.add(bankAccount);

                    }
                    // Appending before the size checks means loadedItems.size() counts earlier
                    // pages too. Example: page 0 gave 30 rows and page 1 gives none, so
                    // loadedItems stays at 30, the "No more Data" toast appears and hasMore
                    // becomes false. An empty page 0 leaves it at 0, so no toast is shown.
                    loadedItems.addAll(items);
                    if (items.size() == 0) {
                        if (loadedItems.size() != 0)
                            Toast.makeText(getActivity(), "No more Data Avilable", Toast.LENGTH_LONG).show();

                        hasMore = false;
                    } else
                        hasMore = true;


                    // The first page sets a new adapter over loadedItems. Later pages are appended
                    // to it.
                    if (page != 0) {
                        // do nothing
                    } else {
                        adapter = new InviteAdapter(loadedItems, recyclerView);
                        recyclerView.setAdapter(adapter);
                    }
                    // With hasMore false no new listener is set, but one set earlier stays on the
                    // adapter. It reads hasMore when it fires, so it then does nothing.
                    setupLoadMore();

                    adapter.notifyDataSetChanged();
                    // Clears the adapter's loading flag so a later scroll can request the next
                    // page.
                    adapter.setLoaded();

                    recyclerView.setNestedScrollingEnabled(true);
                } else if (status.equals("0")) {
                    String message = responseObject.getString("msg");
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean hasMore = true;
    int page = 0;

    /**
     * The request repeats the page-0 parameters with the given page index and the same tag 12, so
     * its response takes the same path through handleResponse.
     */
    public void loadPage(final int i) {
        // A status of 0 counts as no connection. In that case a dialog is shown, and its Retry
        // asks for the same page again.
        if (NetworkUtils.getConnectivityStatus(getActivity()) != 0) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("user_id", "" + userId);
            requestParams.put("level", "1");
            requestParams.put("page", "" + String.valueOf(i));
            new ApiClient(12, this, false).postRequest(getActivity(), ApiUrls.REFERRALS, requestParams);
            return;
        }
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setConfirmText("Retry").
                setTitleText("No Internet Connection").
                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // loadPage checks connectivity again, so while the device is still offline
                        // a new dialog appears.
                        loadPage(i);
                    }
                }).
                setContentText("please check your internet connection.").show();
    }

    /**
     * Registers the listener only while hasMore is true, and each call replaces the adapter's
     * previous listener.
     */
    public void setupLoadMore() {
        if (this.hasMore) {
            this.adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The size check keeps an empty list from getting a placeholder and a
                    // next-page request.
                    if (InviteFragment.this.hasMore && InviteFragment.this.loadedItems.size() != 0) {
                        // a null entry shows the loading row until the next page is requested
                        InviteFragment.this.loadedItems.add(null);
                        // Example: with 30 loaded rows the placeholder lands at index 30, and that
                        // position is reported as inserted.
                        InviteFragment.this.adapter.notifyItemInserted(InviteFragment.this.loadedItems.size() - 1);
                        // The three-second delay is how long the placeholder stays visible.
                        // onDestroyView removes this runnable if the view goes away first.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Removing the last entry assumes it is still the placeholder
                                    // added above. With 31 entries, index 30 goes and position 30
                                    // is reported removed.
                                    InviteFragment.this.loadedItems.remove(InviteFragment.this.loadedItems.size() - 1);
                                    InviteFragment.this.adapter.notifyItemRemoved(InviteFragment.this.loadedItems.size());
                                    // page is raised before the request, so handleResponse sees a
                                    // non-zero page and appends to the existing adapter instead of
                                    // building a new one.
                                    InviteFragment.this.page = InviteFragment.this.page + 1;
                                    InviteFragment.this.loadPage(InviteFragment.this.page);
                                    InviteFragment.this.loadingMore = true;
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
