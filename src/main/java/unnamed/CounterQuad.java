package unnamed;

/**
 * Four int counters, all 0 until set. first has a setter but no getter.
 */
public class CounterQuad {

    private int first;
    private int second;
    private int third;
    private int fourth;

    public void setFirst(int first) {
        this.first = first;
    }

    public int getFourth() {
        return this.fourth;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }

    public int getThird() {
        return this.third;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public int getSecond() {
        return this.second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
