/*
 * Mutable pair of an int code and a name, which stay 0 and null until their setters are called.
 */
package unnamed;

public class CodeNameHolder {

    private int code;
    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
