/*
 * Mutable record of a package with a main and a secondary id, title, description, fare and total,
 * period, row within the period, and package type. It has the same field layout as the other
 * package records, and each setter and getter passes its value through unchanged.
 */
package unnamed;

public class RtlPackage {

    private int recordId;
    private int packageId;
    /**
     * secondaryPackageId is held separately from packageId. No code here keeps the two related.
     */
    private int secondaryPackageId;
    private String title;
    private String description;
    /**
     * fare and total are stored as long, so large amounts are not truncated to int.
     */
    private long fare;
    private long total;
    private int period;
    private int rowInPeriod;
    private String packageType;

    @Override
    public String toString() {
        // Debug text labelled TblRTLPackage. It lists secondaryPackageId as packageId2 and quotes
        // the strings, so a null packageType prints as packageType='null'.
        return "TblRTLPackage{" +
                "id=" + recordId +
                ", packageId=" + packageId +
                ", packageId2=" + secondaryPackageId +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", fare=" + fare +
                ", total=" + total +
                ", period=" + period +
                ", rowInPeriod=" + rowInPeriod +
                ", packageType='" + packageType + '\'' +
                '}';
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setSecondaryPackageId(int secondaryPackageId) {
        this.secondaryPackageId = secondaryPackageId;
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

    public int getSecondaryPackageId() {
        return secondaryPackageId;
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
