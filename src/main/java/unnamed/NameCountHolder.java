package unnamed;

/**
 * Name with a count; count is 0 and name null until set.
 */
public class NameCountHolder {

    private String name;
    private int count;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
