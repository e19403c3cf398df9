/*
 * Top-up transaction record whose SerializedName keys match the key strings
 * TransactionReportFragment reads by hand, such as transactionID, PhoneNumber and RequestedDate.
 * So the same JSON item fills it field for field. channelType can be set but has no getter.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TopupTransaction {

    /**
     * Held as long because the report reads it with getLong. A value too large for int still fits.
     */
    @SerializedName(value = "transactionID")
    private long transactionId;

    @SerializedName(value = "ussdDialer")
    private String ussdDialer;

    @SerializedName(value = "PhoneNumber")
    private String phoneNumber;

    @SerializedName(value = "status")
    private String status;

    @SerializedName(value = "channelType")
    private int channelType;

    @SerializedName(value = "topupName")
    private String topupName;

    /**
     * Kept as the raw string from the response. Nothing here parses it into a date.
     */
    @SerializedName(value = "RequestedDate")
    private String requestedDate;

    /**
     * amount and operator are int codes read with getInt in the report. This class does not
     * interpret operator values.
     */
    @SerializedName(value = "Amount")
    private int amount;

    @SerializedName(value = "operator")
    private int operator;

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getOperator() {
        return operator;
    }

    public void setUssdDialer(String ussdDialer) {
        this.ussdDialer = ussdDialer;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setTopupName(String topupName) {
        this.topupName = topupName;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getUssdDialer() {
        return ussdDialer;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getTopupName() {
        return topupName;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public int getAmount() {
        return amount;
    }
}
