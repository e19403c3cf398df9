/*
 * Gson-mapped match record with both teams' logos, names and results, a Pk_Results key, match,
 * start and end dates, a Result code, a vote date, an order id and MatchRes1. It also holds three
 * fields with no SerializedName, current, voteExist and bought, which the app sets through
 * setters. The class has only the implicit no-arg constructor, so Gson runs the field initializers
 * and an absent key keeps its preset default. Dates and results are kept as the raw strings from
 * the JSON, and nothing here parses or checks them.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TeamData {

    /**
     * current starts at 0. Gson maps non-transient fields by their own names too, so a JSON key
     * named current would also fill it.
     */
    private int current = 0;
    private boolean voteExist;
    private boolean bought;

    @SerializedName(value = "t1Logo")
    private String team1Logo;

    @SerializedName(value = "t1Name")
    private String team1Name;

    @SerializedName(value = "t2Logo")
    private String team2Logo;

    @SerializedName(value = "t2Name")
    private String team2Name;

    /**
     * Pk_Results is read as a long, so a missing key leaves 0.
     */
    @SerializedName(value = "Pk_Results")
    private long pkResults;

    @SerializedName(value = "Team1Result")
    private String team1Result;

    @SerializedName(value = "Team2Result")
    private String team2Result;

    @SerializedName(value = "MatchDate")
    private String matchDate;

    @SerializedName(value = "StartDate")
    private String startDate;

    @SerializedName(value = "EndDate")
    private String endDate;

    /**
     * A boxed Integer preset to 0. An absent Result key leaves 0, but an explicit JSON null sets
     * null, so getResult callers can still receive null.
     */
    @SerializedName(value = "Result")
    private Integer result = 0;

    /**
     * voteDate, orderId and matchRes1 start at null and have setters but no getters. They show up
     * only in toString.
     */
    @SerializedName(value = "VoteDate")
    private String voteDate = null;

    @SerializedName(value = "OrderId")
    private String orderId = null;

    @SerializedName(value = "MatchRes1")
    private String matchRes1 = null;

    @Override
    public String toString() {
        // Some labels here differ from the field names, for example isVoteExist for voteExist and
        // team1Res for team1Result. Null strings print as 'null'.
        return "TeamData{" +
                "current=" + current +
                ", isVoteExist=" + voteExist +
                ", isBought=" + bought +
                ", t1Logo='" + team1Logo + '\'' +
                ", t1Name='" + team1Name + '\'' +
                ", t2Logo='" + team2Logo + '\'' +
                ", t2Name='" + team2Name + '\'' +
                ", pkResults=" + pkResults +
                ", team1Res='" + team1Result + '\'' +
                ", team2Res='" + team2Result + '\'' +
                ", matchDate='" + matchDate + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", result=" + result +
                ", voteDate='" + voteDate + '\'' +
                ", orderId='" + orderId + '\'' +
                ", matchRes1='" + matchRes1 + '\'' +
                '}';
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public void setVoteExist(boolean voteExist) {
        this.voteExist = voteExist;
    }

    public boolean isVoteExist() {
        return voteExist;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getCurrent() {
        return current;
    }

    public String getTeam1Logo() {
        return team1Logo;
    }

    public void setTeam1Logo(String team1Logo) {
        this.team1Logo = team1Logo;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public void setTeam1Name(String team1Name) {
        this.team1Name = team1Name;
    }

    public String getTeam2Logo() {
        return team2Logo;
    }

    public void setTeam2Logo(String team2Logo) {
        this.team2Logo = team2Logo;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    public void setTeam2Name(String team2Name) {
        this.team2Name = team2Name;
    }

    public long getPkResults() {
        return pkResults;
    }

    public void setPkResults(long pkResults) {
        this.pkResults = pkResults;
    }

    public String getTeam1Result() {
        return team1Result;
    }

    public void setTeam1Result(String team1Result) {
        this.team1Result = team1Result;
    }

    public String getTeam2Result() {
        return team2Result;
    }

    public void setTeam2Result(String team2Result) {
        this.team2Result = team2Result;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public void setVoteDate(String voteDate) {
        this.voteDate = voteDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setMatchRes1(String matchRes1) {
        this.matchRes1 = matchRes1;
    }
}
