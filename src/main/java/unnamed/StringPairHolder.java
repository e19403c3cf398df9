/*
 * Mutable pair of two strings, each null until set. The getters return exactly what was last
 * passed to the matching setter.
 */
package unnamed;

public class StringPairHolder {

    private String firstValue;
    private String secondValue;

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getSecondValue() {
        return secondValue;
    }
}
