package app.example;

/**
 * Plain holder. bankName and upiId stay null until set.
 */
public class PaymentDetails {
    String bankName, upiId;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getUpiId() {
        return upiId;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }
}
