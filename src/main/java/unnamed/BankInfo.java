/*
 * Gson maps the bank and card reply keys onto private fields. Plain getters expose those fields,
 * and nothing here changes them after parsing, so each instance mirrors exactly one reply.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the IBAN and card inquiry, card registration, wallet card info and card transfer calls.
 * Read-only; a key missing from the reply reads null.
 */
public class BankInfo {

    /**
     * errorMessage and message are separate keys, and each reads null on its own when absent, so a
     * reply may fill either, both or neither.
     */
    @SerializedName(value = "errorMessage")
    private String errorMessage;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "ownerName")
    private String ownerName;

    @SerializedName(value = "ownerFamily")
    private String ownerFamily;

    @SerializedName(value = "bankName")
    private String bankName;

    @SerializedName(value = "bankCode")
    private String bankCode;

    @SerializedName(value = "cardNumber")
    private String cardNumber;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerFamily() {
        return ownerFamily;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
