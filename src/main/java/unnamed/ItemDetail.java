/*
 * Mutable holder for a title, subtitle, text and two ints, defaulting to null and 0. index has no
 * access modifier, so classes in this package can read or write it directly as well as through its
 * getter and setter.
 */
package unnamed;

public class ItemDetail {

    private String title;
    private String subtitle;
    private String text;
    int index;
    private int count;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
