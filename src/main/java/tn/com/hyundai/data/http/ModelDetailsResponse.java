/*
 * Gson wrapper for the model detail reply, whose model object sits under the JSON key "0".
 */
package tn.com.hyundai.data.http;

import com.google.gson.annotations.SerializedName;

import tn.com.hyundai.data.model.ModelItem;

public class ModelDetailsResponse {

    @SerializedName("0")
    private ModelItem model;

    public ModelItem getModel() {
        return model;
    }

}
