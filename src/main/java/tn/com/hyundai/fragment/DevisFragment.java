/*
 * Fills the request-form hooks for quotations: cached cars are read from and written to the
 * quotation slot of LocalDataManager, fresh cars come from fetchQuotationCars, and the form values
 * are wrapped in a DevisPost sent with postDevis. The title and the analytics tag come from the
 * devis string resources.
 */
package tn.com.hyundai.fragment;

import org.json.JSONObject;

import java.util.List;

import rx.Observable;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.data.LocalDataManager;
import tn.com.hyundai.data.http.DevisPost;
import tn.com.hyundai.data.model.CarItem;

/**
 * Quotation request.
 */
public class DevisFragment extends CarRequestFragment {

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.devis_view_title);
    }

    @Override
    protected String getAnalyticsTag() {
        return getString(R.string.tag_devis_screen);
    }

    @Override
    protected List<CarItem> loadCachedCars() throws Exception {
        return LocalDataManager.getInstance(getContext()).loadQuotationCarItems();
    }

    @Override
    protected void saveCars(List<CarItem> cars) throws Exception {
        LocalDataManager.getInstance(getContext()).saveQuotationCarItems(cars);
    }

    @Override
    protected Observable<List<CarItem>> fetchCars(String token) {
        return HyundaiApp.getInstance().getHyundaiApiService().fetchQuotationCars(token);
    }

    @Override
    protected Observable<JSONObject> postRequest(String token, String carId, String name, String email, String phone) {
        // The car id passed here is the id of the car selected in the spinner.
        return HyundaiApp.getInstance().getHyundaiApiService().postDevis(token, new DevisPost(carId, name, email, phone));
    }
}
