/*
 * Mutable holder for an int code and four strings, defaulting to 0 and null. Each setter stores
 * its argument unchanged, null included, and each getter hands back the last stored value.
 */
package unnamed;

public class ProductInfo {

    private int code;
    private String first;
    private String second;
    private String third;
    private String fourth;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getThird() {
        return third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getFourth() {
        return fourth;
    }
}
