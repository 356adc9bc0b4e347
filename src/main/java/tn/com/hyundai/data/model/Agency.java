/*
 * Read-only dealer record: the fields have getters but no setters, so an instance is populated
 * only by a deserializer that writes its private fields. hasEmail, hasPhone and hasFax return
 * false for both null and empty values, which lets a view skip contact rows that have nothing to
 * show.
 */
package tn.com.hyundai.data.model;

import android.text.TextUtils;

/**
 * A dealer; every field is a string, coordinates included, as the data sources give them.
 */
public class Agency {

    private String name;
    private String address;
    private String phone;
    private String fax;
    private String email;
    /**
     * Kept as text, so a caller must parse it before using it as a coordinate, and parsing can
     * fail.
     */
    private String latitude;
    private String longitude;

    public Agency() {
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean hasEmail() {
        return !TextUtils.isEmpty(email);
    }

    public boolean hasPhone() {
        return !TextUtils.isEmpty(phone);
    }

    public boolean hasFax() {
        return !TextUtils.isEmpty(fax);
    }
}
