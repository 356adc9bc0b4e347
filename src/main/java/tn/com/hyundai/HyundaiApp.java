/*
 * Process-wide holder set up in onCreate: it stores itself in a static field, builds one Retrofit
 * client from the api_base_url string with a Gson converter and an RxJava call adapter, and
 * creates both API service interfaces from that client. Screens reach the services and the
 * selected model id through getInstance(), so they must not run before onCreate has finished.
 */
package tn.com.hyundai;

import android.app.Application;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tn.com.hyundai.data.http.HyundaiApiService;
import tn.com.hyundai.data.http.ModelService;

/**
 * Application holding the current model id and the API services, both built on one Retrofit
 * pointed at the api_base_url setting.
 */
public class HyundaiApp extends Application {

    /**
     * Assigned only in onCreate, so getInstance returns null until then.
     */
    private static HyundaiApp instance;

    /**
     * A plain shared field with no synchronization; it stays null until some caller sets it.
     */
    private String currentModelId;
    private ModelService modelService;
    private HyundaiApiService hyundaiApiService;

    public static HyundaiApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Both services share the base URL, the converter and the adapter, so their methods can
        // return Observables of Gson-filled objects.
        modelService = retrofit.create(ModelService.class);
        hyundaiApiService = retrofit.create(HyundaiApiService.class);
    }

    public String getCurrentModelId() {
        return currentModelId;
    }

    public void setCurrentModelId(String currentModelId) {
        this.currentModelId = currentModelId;
    }

    public ModelService getModelService() {
        return modelService;
    }

    public HyundaiApiService getHyundaiApiService() {
        return hyundaiApiService;
    }
}
