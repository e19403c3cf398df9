package unnamed;

/**
 * Read-only: no setters are defined here. Each getter returns a boxed Integer, which is null for a
 * field never assigned.
 */
public class LoyaltyRange {

    @FieldName(value = "loyalty")
    private Integer loyalty;

    @FieldName(value = "carChance")
    private Integer carChance;

    @FieldName(value = "fromNo")
    private Integer fromNo;

    @FieldName(value = "toNo")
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
