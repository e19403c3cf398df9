/*
 * A mutable ledger row filled through setters. amount and paid are two names for one stored value,
 * and date doubles as the title.
 */
package unnamed;

/**
 * One payment in a reseller contact's ledger (tbl_reseller_report). The amount is the paid value,
 * and the title shown for a row is its date text.
 */
public class Purchase {

    private int id;
    private int contactId;
    private int paid;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getContactId() {
        return contactId;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getPaid() {
        return paid;
    }

    /**
     * setAmount and setPaid write the same field, so the later call wins, and getAmount and
     * getPaid always return the same value.
     */
    public void setAmount(int amount) {
        this.paid = amount;
    }

    public int getAmount() {
        return paid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return date;
    }
}
