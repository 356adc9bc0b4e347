/*
 * Retrofit declaration of four authenticated calls: two GETs that return car lists, one for
 * quotations and one for test drives, and two POSTs that send a quotation or test-drive request
 * body. Each returns an RxJava Observable, and the caller passes the whole Authorization header
 * value as the token argument.
 */
package tn.com.hyundai.data.http;

import java.util.List;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

import tn.com.hyundai.data.model.CarItem;

public interface HyundaiApiService {

    @GET("cars/for_quotation")
    @Headers("Content-Type: application/json")
    Observable<List<CarItem>> fetchQuotationCars(@Header("Authorization") String token);

    @GET("cars/for_test_drive")
    @Headers("Content-Type: application/json")
    Observable<List<CarItem>> fetchTestDriveCars(@Header("Authorization") String token);

    @POST("devis")
    @Headers("Content-Type: application/json")
    Observable<JSONObject> postDevis(@Header("Authorization") String token, @Body DevisPost body);

    @POST("test_drives")
    @Headers("Content-Type: application/json")
    Observable<JSONObject> postTestDrive(@Header("Authorization") String token, @Body TestDrivePost body);

}
