package tn.com.hyundai.data.model;

/**
 * A brand information page: its tab title and HTML content.
 */
public class HyundaiInfo {

    /**
     * With no setters, these fields stay null unless filled by reflection.
     */
    private String title;
    private String content;

    public HyundaiInfo() {
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
