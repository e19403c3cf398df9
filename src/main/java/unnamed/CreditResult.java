/*
 * Gson maps the deposit reply's keys to a paid flag and a message, and the getters only read them
 * back.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of IncreaseCreditService: whether the bank paid the deposit, and the text to show.
 * Read-only; a key missing from the reply reads null (paid: false).
 */
public class CreditResult {

    @SerializedName(value = "paid")
    private boolean paid;

    @SerializedName(value = "message")
    private String message;

    public boolean isPaid() {
        return paid;
    }

    public String getMessage() {
        return message;
    }
}
