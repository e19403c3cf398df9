package unnamed;

/**
 * A saved card or phone number as text, with its icon resource, its bank or operator name and the
 * time it was saved. icon is 0 and the strings are null until set.
 */
public class TextRankSummary {

    private String text;
    private int icon;
    private String name;
    private String date;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
