/*
 * Retrofit calls with no auth header: one lists all models, one fetches a single model's details
 * by the id placed in the path.
 */
package tn.com.hyundai.data.http;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface ModelService {

    @GET("models/get")
    Observable<ModelsResponse> fetchModels();

    @GET("model_detail/get/{modelId}")
    Observable<ModelDetailsResponse> fetchModelById(@Path("modelId") String modelId);

}
