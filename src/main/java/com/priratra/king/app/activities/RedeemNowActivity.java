/*
 * Collects a payout request: the user picks a QR code image from the gallery, enters a mobile
 * number and an amount, and the three are posted together with the stored user id. onCreate starts
 * a request for the minimum redeem amount, wires the views, builds a reusable confirmation dialog
 * and loads two ad banners. onActivityResult copies the picked image into a PNG file under the
 * app's private files directory and shows it, and the submit handler uploads that file.
 * handleResponse receives both server replies and tells them apart by method id: 14 sets the
 * minimum amount and 9 reports the redeem outcome.
 */
package com.priratra.king.app.activities;

import app.example.BaseActivity;
import app.example.ApiClient;
import app.example.ApiUrls;
import app.example.PrefsHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crypto.collection.app.earn.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class RedeemNowActivity extends BaseActivity{
    ImageView backButton;
    private Button submitButton, rateUsButton, okButton;
    private EditText detailField, amountField;
    private ImageView qrImage;
    /**
     * Request code for the image picker; onActivityResult acts only on results carrying this
     * value.
     */
    private int requestCode = 1;
    /**
     * Set in onActivityResult to the PNG copy of the picked image and read by the submit handler,
     * so it stays null until an image has been picked.
     */
    private File qrFile;
    AlertDialog.Builder   dialogBuilder;
    AlertDialog dialog;
    private LinearLayout imageLayout;
    private String userId;
    /**
     * Stays 0 until the reply for method id 14 is parsed, so a submit before then rejects only
     * negative or unparseable amounts.
     */
    private int minAmount;
    private AdView adView, adViewSecond;
    TextView messageText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_now);
        // Keeps the keyboard from opening on its own when the screen appears, even though the
        // screen has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Requested as the screen opens; handleResponse reads the reply under the same id, 14, to
        // set minAmount.
        new ApiClient(14, RedeemNowActivity.this,false).getRequest(RedeemNowActivity.this, ApiUrls.MIN_REDEEM_AMOUNT_URL);
        submitButton= (Button) findViewById(R.id.btn_submit);
        detailField= (EditText) findViewById(R.id.edt_detail);
        amountField= (EditText) findViewById(R.id.edt_amount);
        qrImage= (ImageView) findViewById(R.id.iv_qecode);
        backButton= (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {onBackPressed();
            }
        });
        // The dialog is built once here and reused for every successful redeem; handleResponse
        // fills in its message text just before showing it.
        dialogBuilder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.payment_dialog, null);
        dialogBuilder.setView(layout);
        dialog = dialogBuilder.create();
        // Not cancelable, so back presses and outside taps leave it open and only the OK button
        // dismisses it.
        dialog.setCancelable(false);
        rateUsButton = (Button) layout.findViewById(R.id.btn_rate_us);
        okButton = (Button) layout.findViewById(R.id.btn_ok);
        messageText = (TextView) layout.findViewById(R.id.txt_msg);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's store listing with ACTION_VIEW; if starting the activity throws,
                // for example when nothing can handle the link, a toast is shown instead of
                // crashing.
                try {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/" +
                            "store/apps/details?id=com.crypto.collection.app.earn"));
                    startActivity(rateIntent);
                }catch (Exception e){
                    Toast.makeText(RedeemNowActivity.this, "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        adView = (AdView) findViewById(R.id.adView);
        adViewSecond = (AdView) findViewById(R.id.adView1);
        // One request object is reused to load both banners.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adViewSecond.loadAd(adRequest);
        // Read once here and sent as user_id with every redeem request.
        userId = PrefsHelper.getString(this, "user_id");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // While the ImageView still shows the qr_code placeholder, no image has been
                 // picked; comparing constant states rather than drawable instances is what
                 // detects the placeholder.
                 if (qrImage.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.qr_code).getConstantState())) {
                     Toast.makeText(RedeemNowActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
                } else {
                     RequestParams params = new RequestParams();
                    try {
                        params.put("file", qrFile);
                    } catch (FileNotFoundException e) {
                        // The picked image was not saved, so it is picked again
                        e.printStackTrace();
                        Toast.makeText(RedeemNowActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the mobile number is trimmed; the amount is sent exactly as typed once
                    // it has passed the numeric check.
                    String detailString = detailField.getText().toString().trim();
                    if (detailString.length() == 0) {
                        Toast.makeText(RedeemNowActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                    } else if (parseAmount(amountField.getText().toString()) < minAmount) {
                        Toast.makeText(RedeemNowActivity.this, "Enter amount more then " + minAmount, Toast.LENGTH_SHORT).show();
                    } else {
                         params.put("user_id", userId);
                         params.put("number", detailString);
                         params.put("amount", amountField.getText().toString());
                        // Id 9 is the value handleResponse uses for the redeem reply; the file was
                        // added to params above, so one upload carries the image, number, amount
                        // and user id together.
                        new ApiClient(9, RedeemNowActivity.this, true).postRequest(RedeemNowActivity.this, ApiUrls.REDEEM_URL, params);
                    }

                }
            }
        });
        imageLayout = (LinearLayout) findViewById(R.id.image);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // ACTION_PICK limited to image MIME types and wrapped in a chooser; the result
                // comes back to onActivityResult with requestCode.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, "Choose QR code..."), requestCode);
            }
        });


    }

    // Returns -1 for input that is not a whole number, so it fails the minimum check
    private int parseAmount(String text) {
        // parseInt accepts a leading sign, so "-5" parses to -5 and fails any minimum of zero or
        // more; a number too large for an int throws and also yields -1.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //handle picture result
                if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    // The stream is closed by try-with-resources; if opening or decoding fails,
                    // bitmap stays null.
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Copies go under a hidden subdirectory of the app's internal files directory,
                    // created on first use along with any missing parents.
                    String path = getFilesDir() + "/.Funding King";
                    File f = new File(path);
                    if (!f.exists()) {
                        f.mkdirs();

                    }
                    // Naming by the current time in milliseconds gives each pick its own file, so
                    // earlier picks stay on disk instead of being overwritten.
                    qrFile = new File(path + "/" + System.currentTimeMillis() + ".png");
                    try {
                        qrFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try (FileOutputStream fos = new FileOutputStream(qrFile)) {
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();

                        // Asks the media scanner to index the new file; the completion callback
                        // does nothing.
                        MediaScannerConnection.scanFile(this, new String[]{qrFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The ImageView shows the original URI, not the saved copy; once the
                    // placeholder is replaced, the submit handler treats an image as chosen.
                    qrImage.setImageURI(uri);

                }

                super.onActivityResult(requestCode, resultCode, data);
            }

    /**
     * Called with the reply text for both requests; any parse error is printed and otherwise
     * ignored, leaving minAmount and the UI unchanged.
     */
    public void handleResponse(int methodId, String response) {
        if(methodId==14){
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // The amount arrives as a JSON string and is parsed to int; a non-numeric value
                // throws, and minAmount keeps its previous value.
                minAmount=Integer.parseInt(jsonObject.getString("amount"));

            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if(methodId==9){
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // A status of "1" shows the fixed confirmation text in the dialog; any other
                // status shows the server's msg field as a toast.
                if (status.equals("1")) {
                    String msg = jsonObject.getString("msg");
                    messageText.setText("Redeem Request Received. Will Process Payment Within 30 Days. " +
                            "Give 5 Star Rating To Get Fast Payment.");
                    // The isShowing check keeps a second success reply from calling show on a
                    // dialog that is already open.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
