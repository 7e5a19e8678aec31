package app.example;

/**
 * Plain holder. text and createdDate stay null until set.
 */
public class PaymentDetails {
    String text, createdDate;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
