/*
 * Mutable record of a USSD code's title, number and description. description can be set but is
 * read back only through toString, which prints all three under the label USSDCode, with null
 * shown as 'null'.
 */
package unnamed;

public class UssdCode {

    private String title;
    private String number;
    private String description;

    @Override
    public String toString() {
        return "USSDCode{title='" + title + '\'' + ", number='" + number + '\'' + ", description='" + description + '\'' + '}';
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }
}
