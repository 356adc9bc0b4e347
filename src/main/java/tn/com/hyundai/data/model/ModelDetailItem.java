/*
 * Mutable bean for one section that travels between screens as JSON: BaseModelDetailsFragment
 * rebuilds it with Gson from a fragment argument, so the field names double as JSON keys and
 * renaming one breaks that round trip. The type holds a ModelDetailsType constant, and photos
 * stays null when the JSON has none.
 */
package tn.com.hyundai.data.model;

import tn.com.hyundai.util.Enums;

/**
 * One section of a model's details; a section without content is shown as a photo gallery.
 */
public class ModelDetailItem {

    private int id;
    private Enums.ModelDetailsType type;
    private String title;
    private String content;
    private String[] photos;

    public ModelDetailItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Enums.ModelDetailsType getType() {
        return type;
    }

    public void setType(Enums.ModelDetailsType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getPhotos() {
        return photos;
    }

    public void setPhotos(String[] photos) {
        this.photos = photos;
    }
}
