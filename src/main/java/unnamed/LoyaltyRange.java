/*
 * Gson-mapped, read-only record of a loyalty value, carChance, and a fromNo to toNo range. All
 * fields are boxed Integers, so a key missing from the JSON makes its getter return null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class LoyaltyRange {

    @SerializedName(value = "loyalty")
    private Integer loyalty;

    @SerializedName(value = "carChance")
    private Integer carChance;

    @SerializedName(value = "fromNo")
    private Integer fromNo;

    @SerializedName(value = "toNo")
    private Integer toNo;

    public Integer getLoyalty() {
        return loyalty;
    }

    public Integer getCarChance() {
        return carChance;
    }

    public Integer getFromNo() {
        return fromNo;
    }

    public Integer getToNo() {
        return toNo;
    }
}
