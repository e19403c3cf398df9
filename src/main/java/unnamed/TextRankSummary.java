package unnamed;

/**
 * Text with a rank, summary and extra value. rank is 0 and the strings are null until set.
 */
public class TextRankSummary {

    private String text;
    private int rank;
    private String summary;
    private String extra;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
