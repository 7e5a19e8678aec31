/*
 * Mutable holder for a name and a phone number, with plain getters and setters; both fields start
 * null.
 */
package app.example;

public class BankAccount {
    String name;
    String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
