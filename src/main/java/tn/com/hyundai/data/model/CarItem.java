package tn.com.hyundai.data.model;

/**
 * A car offered for a quotation or a test drive.
 */
public class CarItem {

    private String id;
    private String name;

    public CarItem() {
    }

    /**
     * This id is what a request sends as car_id.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
