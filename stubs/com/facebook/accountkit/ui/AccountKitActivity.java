/*
 * Stand-in for Facebook Account Kit's phone login screen (the sign-in service is not rebuilt
 * here): asks for a phone number and returns a login result under "account_kit_log_in_result";
 * Back returns a cancelled one.
 */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "account_kit_activity_configuration";
    static final String RESULT_KEY = "account_kit_log_in_result";

    public enum ResponseType {
        TOKEN
    }

    public EditText phoneField;
    public Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        phoneField = new EditText(this);
        phoneField.setHint("Phone number");
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        nextButton = new Button(this);
        nextButton.setText("Next");
        layout.addView(phoneField);
        layout.addView(nextButton);
        setContentView(layout);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = phoneField.getText().toString().trim();
                // Any text, even an empty field, logs in at once and gets a token, unlike Account
                // Kit, which sends an SMS code and checks it before it returns a result.
                AccountKit.logIn(number);
                setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, new AccountKitLoginResult("token-" + number)));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_KEY, new AccountKitLoginResult(null)));
        finish();
    }
}
