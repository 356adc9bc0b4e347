/*
 * Mutable bean for one version of a model: an int id, an array of specification strings, a price
 * kept as text and an availability flag.
 */
package tn.com.hyundai.data.model;

public class VersionItem {

    private int id;
    private String[] specifications;
    /**
     * Stored as text, so any numeric use needs parsing first.
     */
    private String price;
    private boolean available;

    public VersionItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String[] getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String[] specifications) {
        this.specifications = specifications;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Named setIsAvailable, while the getter is isAvailable.
     */
    public void setIsAvailable(boolean available) {
        this.available = available;
    }
}
