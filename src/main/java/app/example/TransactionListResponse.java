/*
 * Gson target for a reply whose data array holds redeem entries; getTransactions returns null when
 * data is absent.
 */
package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionListResponse {
    @SerializedName("data")
    @Expose
    private List<RedeemTransaction> transactions = null;

    public List<RedeemTransaction> getTransactions() {
        return transactions;
    }
}
