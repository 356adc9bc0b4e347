/*
 * Plain data holder for one car model as Gson reads it from the model services: text fields, a
 * range (gamme), versions, and six detail sections: presentation, outside, inside, specifications,
 * gallery and motorization. Getters and setters only read and write fields, while annotations map
 * JSON keys that are not legal Java names, or that use snake case, onto the fields. toString
 * prints every string field, null or not, but leaves out nested sections that are null.
 */
package tn.com.hyundai.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ModelItem {

    private String id;
    private String title;
    private GammeItem gamme;
    private String citation;
    private ModelDetailItem presentation;
    private ModelDetailItem outside;
    private ModelDetailItem inside;
    private ModelDetailItem specifications;
    private ModelDetailItem gallery;
    /**
     * JSON keys with hyphens cannot be Java identifiers, so the key "e-brochure" is bound here;
     * the accessors call it brochure, without the e prefix.
     */
    @SerializedName("e-brochure")
    private String eBrochure;
    @SerializedName("e-flyer")
    private String eFlyer;
    /**
     * Snake-case keys such as thumb_photo, preview_photo and starting_price are renamed to
     * camel-case fields; the price stays a string, so no number parsing happens here.
     */
    @SerializedName("thumb_photo")
    private String thumbPhoto;
    @SerializedName("preview_photo")
    private String previewPhoto;
    @SerializedName("starting_price")
    private String startingPrice;
    /**
     * Kept as an array, which toString prints through Arrays.toString to show its contents rather
     * than an identity hash.
     */
    private VersionItem[] versions;
    private ModelDetailItem motorization;

    public ModelItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public GammeItem getGamme() {
        return gamme;
    }

    public void setGamme(GammeItem gamme) {
        this.gamme = gamme;
    }

    public String getCitation() {
        return citation;
    }

    public void setCitation(String citation) {
        this.citation = citation;
    }

    /**
     * Reads eBrochure; paired with setBrochure, so code using these accessors never sees the
     * e-prefixed field name.
     */
    public String getBrochure() {
        return eBrochure;
    }

    public void setBrochure(String eBrochure) {
        this.eBrochure = eBrochure;
    }

    public String getFlyer() {
        return eFlyer;
    }

    public void setFlyer(String eFlyer) {
        this.eFlyer = eFlyer;
    }

    public String getThumbPhoto() {
        return thumbPhoto;
    }

    public void setThumbPhoto(String thumbPhoto) {
        this.thumbPhoto = thumbPhoto;
    }

    public String getPreviewPhoto() {
        return previewPhoto;
    }

    public void setPreviewPhoto(String previewPhoto) {
        this.previewPhoto = previewPhoto;
    }

    public String getStartingPrice() {
        return startingPrice;
    }

    public void setStartingPrice(String startingPrice) {
        this.startingPrice = startingPrice;
    }

    public VersionItem[] getVersions() {
        return versions;
    }

    public void setVersions(VersionItem[] versions) {
        this.versions = versions;
    }

    public ModelDetailItem getPresentation() {
        return presentation;
    }

    public void setPresentation(ModelDetailItem presentation) {
        this.presentation = presentation;
    }

    public ModelDetailItem getOutside() {
        return outside;
    }

    public void setOutside(ModelDetailItem outside) {
        this.outside = outside;
    }

    public ModelDetailItem getInside() {
        return inside;
    }

    public void setInside(ModelDetailItem inside) {
        this.inside = inside;
    }

    public ModelDetailItem getMotorization() {
        return motorization;
    }

    public void setMotorization(ModelDetailItem motorization) {
        this.motorization = motorization;
    }

    public ModelDetailItem getSpecifications() {
        return specifications;
    }

    public void setSpecifications(ModelDetailItem specifications) {
        this.specifications = specifications;
    }

    public ModelDetailItem getGallery() {
        return gallery;
    }

    public void setGallery(ModelDetailItem gallery) {
        this.gallery = gallery;
    }

    @Override
    public String toString() {
        // Example: id "7", title "i10", gamme null and citation null give text starting
        // ModelItem{id='7', title='i10', citation='null' because the null gamme adds nothing while
        // the null citation prints as the word null.
        return "ModelItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                (gamme != null ? (", gamme=" + gamme.toString()) : "") +
                ", citation='" + citation + '\'' +
                (presentation != null ? (", presentation=" + presentation.toString()) : "") +
                (outside != null ? (", outside=" + outside.toString()) : "") +
                (inside != null ? (", inside=" + inside.toString()) : "") +
                (specifications != null ? (", specifications=" + specifications.toString()) : "") +
                (gallery != null ? (", gallery=" + gallery.toString()) : "") +
                ", eBrochure='" + eBrochure + '\'' +
                ", eFlyer='" + eFlyer + '\'' +
                ", thumbPhoto='" + thumbPhoto + '\'' +
                ", previewPhoto='" + previewPhoto + '\'' +
                ", startingPrice='" + startingPrice + '\'' +
                (versions != null ? (", versions=" + Arrays.toString(versions)) : "") +
                (motorization != null ? (", motorization=" + motorization.toString()) : "") +
                '}';
    }

}
