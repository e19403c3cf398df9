package unnamed;

/**
 * Label with a count; count is 0 and label null until set.
 */
public class LabelCountHolder {

    private String label;
    private int count;

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
