/*
 * Pairs a display label with an integer value and a position; the fields are public and mutable,
 * and getters exist only for label and value.
 */
package app.example;

public class ListItem {
    public int position, value;
    public String label;

    public ListItem(int position, String label, int value) {
        this.position = position;
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
