/*
 * Request body serialized by Gson: the four constructor values become JSON fields, with the car id
 * written as car_id and the rest under their own field names.
 */
package tn.com.hyundai.data.http;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a quotation request.
 */
public class DevisPost {

    @SerializedName("car_id")
    private String carId;
    private String name;
    private String email;
    private String phone;

    public DevisPost(String carId, String name, String email, String phone) {
        this.carId = carId;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
}
