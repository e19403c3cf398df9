package unnamed;

/**
 * Name with an icon's drawable resource id; iconId is 0 and name null until set.
 */
public class NameCountHolder {

    private String name;
    private int iconId;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return this.iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
