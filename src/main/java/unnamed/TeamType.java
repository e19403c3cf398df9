/*
 * Gson-mapped team type with its id from Pk_TeamType, a Title, a MatchLevel and a TypeLogo.
 * teamTypeId is a boxed Integer, so a missing key gives null. matchLevel is a primitive int, so it
 * stays 0 when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TeamType {

    @SerializedName(value = "Pk_TeamType")
    private Integer teamTypeId;

    @SerializedName(value = "Title")
    private String title;

    @SerializedName(value = "MatchLevel")
    private int matchLevel;

    @SerializedName(value = "TypeLogo")
    private String typeLogo;

    public void setTypeLogo(String typeLogo) {
        this.typeLogo = typeLogo;
    }

    public String getTypeLogo() {
        return typeLogo;
    }

    public void setMatchLevel(int matchLevel) {
        this.matchLevel = matchLevel;
    }

    public int getMatchLevel() {
        return matchLevel;
    }

    public Integer getTeamTypeId() {
        return teamTypeId;
    }

    public void setTeamTypeId(Integer teamTypeId) {
        this.teamTypeId = teamTypeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
