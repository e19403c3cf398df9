/*
 * Gson fills these private fields from the wallet reply's JSON keys through the @SerializedName
 * names. The getters only read the fields back, and nothing in the class sets them after parsing,
 * so one parsed reply stays as it was received.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the wallet calls (credit switch, IBAN registration and info, cash out). Read-only; a key
 * missing from the reply reads null.
 */
public class ApiResultData {

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "ownerName")
    private String ownerName;

    @SerializedName(value = "bankName")
    private String bankName;

    @SerializedName(value = "iban")
    private String iban;

    /**
     * Kept as a String: Gson reads a JSON string or number into it, and no arithmetic is done on
     * it here.
     */
    @SerializedName(value = "accountNumber")
    private String accountNumber;

    @SerializedName(value = "branch")
    private String branch;

    public String getMessage() {
        return message;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIban() {
        return iban;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBranch() {
        return branch;
    }
}
