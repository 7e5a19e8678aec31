/*
 * Posts the typed email to the forgot-password URL and toasts the msg field of the server's JSON
 * reply, whether that reply reports success or failure.
 */
package com.priratra.king.app.activities;

import app.example.ApiClient;
import app.example.ApiUrls;
import app.example.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crypto.collection.app.earn.R;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Asks the server to send a password reset for an email, and shows its reply.
 */
public class ForgotPasswordActivity extends BaseActivity {

    EditText emailField;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        emailField = (EditText) findViewById(R.id.edt_user_email);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams postData = new RequestParams();
                // The email is only trimmed, so an empty field is sent as it is.
                postData.put("email", emailField.getText().toString().trim());
                // 10 is the id that handleResponse matches the reply against.
                new ApiClient(10, ForgotPasswordActivity.this, true).postRequest(getApplicationContext(), ApiUrls.forgotPasswordUrl, postData);
            }
        });
    }

    public void handleResponse(int methodId, String response) {
        // Replies tagged with other ids are ignored.
        if (methodId == 10) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Toast.makeText(ForgotPasswordActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
