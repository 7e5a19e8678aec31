package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one redeem entry. The JSON key "number" fills the field named email. Status and
 * created_date stay as strings exactly as sent.
 */
public class RedeemTransaction {
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("number")
    @Expose
    private String email;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("created_date")
    @Expose
    private String createdDate;


    public String getAmount() {
        return amount;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
