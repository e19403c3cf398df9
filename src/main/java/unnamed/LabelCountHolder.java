package unnamed;

/**
 * Bank name with the drawable resource id of its icon; the id is 0 and the name null until set.
 */
public class LabelCountHolder {

    private String bankName;
    private int iconResId;

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
