package unnamed;

/**
 * The stored score row: row id, invalid and valid score, and sent status; all 0 until set. id has
 * a setter but no getter.
 */
public class CounterQuad {

    private int id;
    private int invalidScore;
    private int validScore;
    private int sent;

    public void setId(int id) {
        this.id = id;
    }

    public int getSent() {
        return this.sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public int getValidScore() {
        return this.validScore;
    }

    public void setValidScore(int validScore) {
        this.validScore = validScore;
    }

    public int getInvalidScore() {
        return this.invalidScore;
    }

    public void setInvalidScore(int invalidScore) {
        this.invalidScore = invalidScore;
    }
}
