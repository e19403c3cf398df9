/*
 * Mutable holder for an int kind and six strings. kind, value, label, extra and tag have getters
 * and setters. name and note have setters only, so once stored they can't be read back through
 * this class.
 */
package unnamed;

public class ServiceInfo {

    private int kind;
    private String name;
    private String value;
    private String label;
    private String extra;
    private String note;
    private String tag;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
