/*
 * Mutable record of a package: a package id, title, description, fare and total, period, row
 * within the period, package type and simType. Only setters and getters touch the fields. Values
 * are stored as given, with no checks between them.
 */
package unnamed;

public class MciPackage {

    private int recordId;
    private int packageId;
    private String title;
    private String description;
    /**
     * fare and total are long, so amounts beyond the int range fit without overflow.
     */
    private long fare;
    private long total;
    private int period;
    private int rowInPeriod;
    private String packageType;
    /**
     * simType is an int code that this class stores and prints but never interprets.
     */
    private int simType;

    @Override
    public String toString() {
        // Builds a debug string labelled TblMCIPackage. String fields sit in single quotes and
        // numbers are bare. A null title prints as title='null' because concatenation turns null
        // into that text. simType appears under the label SimType, not its field name.
        return "TblMCIPackage{" +
                "id=" + recordId +
                ", packageId=" + packageId +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", fare=" + fare +
                ", total=" + total +
                ", period=" + period +
                ", rowInPeriod=" + rowInPeriod +
                ", packageType='" + packageType + '\'' +
                ", SimType=" + simType +
                '}';
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }

    public int getSimType() {
        return simType;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFare(long fare) {
        this.fare = fare;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setRowInPeriod(int rowInPeriod) {
        this.rowInPeriod = rowInPeriod;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getFare() {
        return fare;
    }

    public long getTotal() {
        return total;
    }

    public int getPeriod() {
        return period;
    }

    public int getRowInPeriod() {
        return rowInPeriod;
    }

    public String getPackageType() {
        return packageType;
    }
}
