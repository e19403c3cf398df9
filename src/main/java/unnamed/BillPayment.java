/*
 * A mutable holder filled field by field through its setters. It is read back through getters
 * renamed for a generic list row, so the list code never sees the bill-specific field names. Apart
 * from that renaming, no logic sits between the setters and the getters.
 */
package unnamed;

/**
 * One row of tbl_recent_bill. The list shows the bill type as its title, the bill and payment ids
 * as the two parts, the receiver as the single text, and the reference number as the description.
 */
public class BillPayment {

    private int id;
    private String sender;
    private String receiver;
    /**
     * Held as text exactly as given to setAmount; nothing here parses or formats it, so any number
     * formatting is left to whoever displays it.
     */
    private String amount;
    private String type;
    private String billId;
    private String paymentId;
    /**
     * id, amount and cardNumber keep getters under their own names; the other fields that are read
     * back go only through the list-facing names.
     */
    private String cardNumber;
    private String referenceNumber;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSingleText() {
        return receiver;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBillType() {
        return type;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getPartOne() {
        return billId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPartTwo() {
        return paymentId;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getDescription() {
        return referenceNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
