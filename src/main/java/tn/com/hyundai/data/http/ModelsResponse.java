/*
 * Gson wrapper that reads the model list from the reply's "models" array; the getter returns null
 * if that key is absent.
 */
package tn.com.hyundai.data.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tn.com.hyundai.data.model.ModelItem;

public class ModelsResponse {

    @SerializedName("models")
    private List<ModelItem> models;

    public List<ModelItem> getModels() {
        return models;
    }

}
