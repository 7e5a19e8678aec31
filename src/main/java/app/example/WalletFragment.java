/*
 * Shows the user's balance on a wallet screen and opens the redeem, redeem history and transaction
 * history screens. The balance is fetched whenever the fragment becomes visible and again after
 * the redeem screen returns. loadBalance posts the stored user id through ApiClient with request
 * code 16, and ApiClient then calls handleBalanceResponse with the reply, which updates
 * balanceText. onCreateView inflates the layout, builds the progress dialog and banner ad in
 * initViews, and wires the three click targets.
 */
package app.example;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;
import com.priratra.king.app.activities.MainActivity;
import com.priratra.king.app.activities.RedeemHistoryActivity;
import com.priratra.king.app.activities.RedeemNowActivity;
import com.priratra.king.app.activities.TransactionActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class WalletFragment extends Fragment {
    /**
     * Read from the param1 argument in onCreate; nothing else in this class reads it.
     */
    private String argParam;
    LinearLayout redeemHistoryLayout, transactionHistoryLayout;
    Button redeemButton;
    private String userId;
    public TextView balanceText;
    ProgressDialog progressDialog;
    /**
     * Public, static and not final; this value is compared only in onActivityResult and is
     * separate from ApiClient's request codes, where 2 means login.
     */
    public static int REDEEM_REQUEST_CODE = 2;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments leaves argParam null.
        if (getArguments() != null) {
            argParam = getArguments().getString("param1");
        }
    }

    /**
     * Refreshes the balance each time the fragment becomes visible to the user. This can run
     * before onCreateView, while progressDialog is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
        if (isFragmentVisible) {
            loadBalance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        // Must run before the listeners are set, because it assigns the three views they attach
        // to.
        initViews(rootView);
        redeemHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent redeemHistoryIntent = new Intent(getActivity(), RedeemHistoryActivity.class);
                startActivity(redeemHistoryIntent);
            }
        });
        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent transactionIntent = new Intent(getActivity(), TransactionActivity.class);
                startActivity(transactionIntent);
            }
        });
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent redeemNowIntent = new Intent(getActivity(), RedeemNowActivity.class);
                // Started for a result so that onActivityResult can refresh the balance once the
                // redeem screen closes.
                startActivityForResult(redeemNowIntent, REDEEM_REQUEST_CODE);
            }
        });
        return rootView;
    }

    private void initViews(View rootView) {
        // Built only here, so loadBalance calls that come before onCreateView skip showing it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        balanceText = (TextView) rootView.findViewById(R.id.tv_balance);
        redeemButton = (Button) rootView.findViewById(R.id.wallet_redeem_button);
        redeemHistoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_redeem_history);
        transactionHistoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_tran_history);
        //************************************ Admob Banner *******************
        adView = (AdView) rootView.findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A fresh ad request is loaded each time the view is created.
        adView.loadAd(adRequest);
    }

    public void loadBalance() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestParams requestParams = new RequestParams();
        // Read here, since this can run before onCreateView
        userId = PrefsHelper.getString(getActivity(), "user_id");
        requestParams.put("user_id", userId + "");
        // The fragment is passed as the response target, and code 16 routes the reply to
        // handleBalanceResponse; the showDialog argument is false.
        new ApiClient(16,WalletFragment.this,false).postRequest(getActivity(), ApiUrls.walletBalanceUrl, requestParams);
    }
    public void handleBalanceResponse(int requestCode, String response){
        // Replies carrying any other code are ignored.
        if (requestCode == 16) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonBalance = new JSONObject(response);
                // Only status 1 updates the display; other statuses leave the old text, and
                // missing keys or bad JSON throw into the catch below. Example:
                // {"status":"1","balance":250} shows 250.
                if (jsonBalance.getString("status").equals("1")) {
                    int balance = jsonBalance.getInt("balance");
                    // If the view was never created, balanceText is null, and the resulting
                    // exception is caught below.
                    balanceText.setText(balance + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The balance reloads whatever resultCode is, and the cast requires the host activity to
        // be MainActivity, which then refreshes its own balance.
        if (requestCode == REDEEM_REQUEST_CODE) {
            loadBalance();
            ((MainActivity)getActivity()).fetchBalance();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
