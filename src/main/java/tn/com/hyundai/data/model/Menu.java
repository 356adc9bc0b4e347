/*
 * Menu entry holding a label and an image string, both readable only, with no setters.
 */
package tn.com.hyundai.data.model;

public class Menu {

    private String label;
    private String image;

    public Menu() {
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }
}
