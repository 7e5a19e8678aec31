/*
 * Counts a user's impressions on one task card. Each tap posts the user id and card to the
 * impression URL, and each reply with status "1" adds one to a count kept in PrefsHelper under the
 * key passed as card_number. The stored count is read back on open, so leaving and returning
 * resumes it, and at 20 the screen closes.
 */
package com.priratra.king.app.activities;

import app.example.ApiClient;
import app.example.ApiUrls;
import app.example.BaseActivity;
import app.example.PrefsHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crypto.collection.app.earn.R;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * One daily task card: each impression is posted to the server, which credits it, and counted
 * under the card_number key until the card has 20. Extras: title, card_number, card.
 */
public class ImpressionActivity extends BaseActivity {

    TextView titleText, countText;
    Button impressionButton;
    String cardNumberKey, card, userId;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impression);
        titleText = (TextView) findViewById(R.id.txt_title);
        countText = (TextView) findViewById(R.id.txt_count);
        impressionButton = (Button) findViewById(R.id.btn_impression);
        titleText.setText(getIntent().getStringExtra("title"));
        // This key, not card, names the stored count; card is what the server is told.
        cardNumberKey = getIntent().getStringExtra("card_number");
        card = getIntent().getStringExtra("card");
        userId = PrefsHelper.getString(this, "user_id");
        // A card never counted before reads as 0.
        count = PrefsHelper.getInt(this, cardNumberKey);
        showCount();
        impressionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams postData = new RequestParams();
                postData.put("user_id", userId);
                postData.put("card", card);
                // 4 is the id that handleResponse checks.
                new ApiClient(4, ImpressionActivity.this, false).postRequest(ImpressionActivity.this, ApiUrls.impressionUrl, postData);
            }
        });
    }

    private void showCount() {
        countText.setText(count + "/20");
    }

    public void handleResponse(int methodId, String response) {
        if (methodId == 4) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a confirmed credit counts, and the count is saved before the screen is
                // updated so that a restart keeps it.
                if (jsonObject.getString("status").equals("1")) {
                    count++;
                    PrefsHelper.put(this, cardNumberKey, count);
                    showCount();
                    // Example: a stored 19 becomes 20 here, so the task toast shows and the screen
                    // finishes.
                    if (count >= 20) {
                        Toast.makeText(this, "Task is complete", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
