/*
 * Fills the request-form hooks for test drives: cached cars are read from and written to the
 * test-drive slot of LocalDataManager, fresh cars come from fetchTestDriveCars, and the form
 * values are wrapped in a TestDrivePost sent with postTestDrive. The title and the analytics tag
 * come from the test-drive string resources.
 */
package tn.com.hyundai.fragment;

import org.json.JSONObject;

import java.util.List;

import rx.Observable;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.data.LocalDataManager;
import tn.com.hyundai.data.http.TestDrivePost;
import tn.com.hyundai.data.model.CarItem;

/**
 * Test-drive request.
 */
public class TestDriveFragment extends CarRequestFragment {

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.test_drive_view_title);
    }

    @Override
    protected String getAnalyticsTag() {
        return getString(R.string.tag_test_drive_screen);
    }

    @Override
    protected List<CarItem> loadCachedCars() throws Exception {
        return LocalDataManager.getInstance(getContext()).loadTestDriveCarItems();
    }

    @Override
    protected void saveCars(List<CarItem> cars) throws Exception {
        LocalDataManager.getInstance(getContext()).saveTestDriveCarItems(cars);
    }

    @Override
    protected Observable<List<CarItem>> fetchCars(String token) {
        return HyundaiApp.getInstance().getHyundaiApiService().fetchTestDriveCars(token);
    }

    @Override
    protected Observable<JSONObject> postRequest(String token, String carId, String name, String email, String phone) {
        // The car id passed here is the id of the car selected in the spinner.
        return HyundaiApp.getInstance().getHyundaiApiService().postTestDrive(token, new TestDrivePost(carId, name, email, phone));
    }
}
