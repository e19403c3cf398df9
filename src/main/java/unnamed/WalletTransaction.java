/*
 * Gson-mapped wallet transaction whose fields are all boxed types, so a key missing from the JSON
 * leaves null rather than 0. A caller that unboxes getAmount or getRefId into an int gets a
 * NullPointerException in that case. Only amount, refId, dateAdded and phone have getters. The
 * wallet, user, type and action ids, channel and currency are set but can't be read back here.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class WalletTransaction {

    @SerializedName(value = "WalletID")
    private Integer walletId;

    @SerializedName(value = "UserID")
    private Integer userId;

    @SerializedName(value = "WalletTypeID")
    private Integer walletTypeId;

    @SerializedName(value = "ActionID")
    private Integer actionId;

    /**
     * Amount and RefID are Integers, so a JSON number outside the int range makes Gson's parsing
     * fail instead of wrapping around.
     */
    @SerializedName(value = "Amount")
    private Integer amount;

    @SerializedName(value = "RefID")
    private Integer refId;

    /**
     * DateAdded is stored as the raw string and is never parsed.
     */
    @SerializedName(value = "DateAdded")
    private String dateAdded;

    @SerializedName(value = "Channel")
    private Integer channel;

    @SerializedName(value = "Phone")
    private String phone;

    @SerializedName(value = "Currency")
    private Integer currency;

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public void setWalletId(Integer walletId) {
        this.walletId = walletId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setWalletTypeId(Integer walletTypeId) {
        this.walletTypeId = walletTypeId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getRefId() {
        return refId;
    }

    public void setRefId(Integer refId) {
        this.refId = refId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
