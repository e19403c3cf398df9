/*
 * Mutable holder for five ints and three strings, all 0 or null until set. Every field has a
 * setter, but only third, fourth, fifth, alpha and gamma have getters. So first, second and beta
 * can be written but can't be read back through this class.
 */
package unnamed;

public class CounterRecord {

    /**
     * The five ints have no range checks, so any value a caller passes, negative or zero included,
     * is stored as is.
     */
    private int first;
    private int second;
    private int third;
    private int fourth;
    private int fifth;

    private String alpha;
    private String beta;
    private String gamma;

    public void setGamma(String gamma) {
        this.gamma = gamma;
    }

    public String getGamma() {
        return gamma;
    }

    public void setFifth(int fifth) {
        this.fifth = fifth;
    }

    public int getFifth() {
        return fifth;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public void setBeta(String beta) {
        this.beta = beta;
    }

    public int getThird() {
        return third;
    }

    public int getFourth() {
        return fourth;
    }

    public String getAlpha() {
        return alpha;
    }
}
