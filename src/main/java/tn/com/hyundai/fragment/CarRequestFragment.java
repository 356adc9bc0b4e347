/*
 * Holds the logic shared by the two request forms; subclasses supply the cache, the API calls and
 * the analytics tag through the abstract methods. When the view is created, refreshCars shows any
 * cached cars at once, then fetches fresh ones on an IO thread and, back on the main thread, shows
 * and caches them. The error panel appears only if the fetch fails while no cars are on screen.
 * Sending first validates every field, marking each bad one, then posts on an IO thread, keeping
 * the send button disabled until the post completes or fails.
 */
package tn.com.hyundai.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tn.com.hyundai.R;
import tn.com.hyundai.adapter.CarsSpinnerAdapter;
import tn.com.hyundai.data.model.CarItem;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.FontCache;
import tn.com.hyundai.util.Utils;

/**
 * Form of a quotation or test-drive request: a car, a name, an e-mail and a phone. The cars come
 * from the cached list first, then from the API, which is cached again.
 */
public abstract class CarRequestFragment extends BaseMainFragment implements View.OnClickListener {

    private static final String TAG = CarRequestFragment.class.getSimpleName();

    /**
     * The spinner adapter holds this same list, so it is only cleared and refilled in place,
     * followed by notifyDataSetChanged; replacing the reference would detach it from the spinner.
     */
    private final List<CarItem> carItems = new ArrayList<>();
    private CarsSpinnerAdapter carsSpinnerAdapter;

    private View formLayout;
    private View errorLayout;
    private ProgressBar progressBar;
    private Spinner carsSpinner;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private Button sendButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up below must all exist in the root view the parent creates.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        formLayout = rootView.findViewById(R.id.formLayout);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        progressBar = rootView.findViewById(R.id.progressBar);
        carsSpinner = rootView.findViewById(R.id.carsSpinner);
        nameEditText = rootView.findViewById(R.id.nameEditText);
        emailEditText = rootView.findViewById(R.id.emailEditText);
        phoneEditText = rootView.findViewById(R.id.phoneEditText);
        sendButton = rootView.findViewById(R.id.sendButton);
        TextView errorTextView = rootView.findViewById(R.id.errorTextView);
        Button refreshButton = rootView.findViewById(R.id.refreshButton);

        // A new adapter is made for each created view, but always over the same list, which may
        // already hold cars.
        carsSpinnerAdapter = new CarsSpinnerAdapter(rootView.getContext(), carItems);
        carsSpinner.setAdapter(carsSpinnerAdapter);

        nameEditText.setTypeface(FontCache.getLightFont());
        emailEditText.setTypeface(FontCache.getLightFont());
        phoneEditText.setTypeface(FontCache.getLightFont());
        sendButton.setTypeface(FontCache.getMediumFont());
        errorTextView.setTypeface(FontCache.getLightFont());
        refreshButton.setTypeface(FontCache.getLightFont());

        sendButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so the cars are reloaded each time the view is recreated.
        refreshCars();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_car_request;
    }

    @Override
    public void onShowFragment() {
        super.onShowFragment();
        // Logged each time onShowFragment runs, using the tag the subclass supplies.
        Utils.logContentViewEvent(getAnalyticsTag());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendButton:
                sendRequest();
                break;
            case R.id.refreshButton:
                refreshCars();
                break;
        }
    }

    private void refreshCars() {
        // Cache first: if loading throws, the exception is only logged and the network fetch still
        // runs.
        try {
            showCars(loadCachedCars());
        } catch (Exception e) {
            DebugLog.i(TAG, "no cached cars: " + e);
        }
        // The progress bar shows during the fetch even when cached cars are already on screen.
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // The token is the api_authorization string. Work is subscribed on Schedulers.io and
        // observed on the main thread so the callbacks can touch views.
        fetchCars(getString(R.string.api_authorization))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CarItem>>() {
                    @Override
                    public void onCompleted() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e(TAG, "fetchCars", e);
                        progressBar.setVisibility(View.GONE);
                        // A failed fetch keeps any shown cars usable: only the progress bar hides.
                        // With no cars at all, the form is swapped for the error panel, whose
                        // refresh button runs this method again.
                        if (carItems.isEmpty()) {
                            formLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(List<CarItem> cars) {
                        // Fresh cars replace whatever is shown before being written back to the
                        // cache; a failed write is only logged and leaves the display as it is.
                        showCars(cars);
                        try {
                            saveCars(cars);
                        } catch (Exception e) {
                            DebugLog.e(TAG, "saveCars", e);
                        }
                    }
                });
    }

    /**
     * An empty list still shows the form, with an empty spinner, and sending then stops at the
     * missing car check.
     */
    private void showCars(List<CarItem> cars) {
        carItems.clear();
        carItems.addAll(cars);
        carsSpinnerAdapter.notifyDataSetChanged();
        formLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void sendRequest() {
        // Values are trimmed, so a name made only of spaces counts as empty.
        String name = nameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        CarItem car = (CarItem) carsSpinner.getSelectedItem();

        // Every check runs even after one fails, so all bad fields are marked at once; earlier
        // errors are cleared first so fields that were fixed lose their old marks.
        boolean valid = true;
        nameEditText.setError(null);
        emailEditText.setError(null);
        phoneEditText.setError(null);
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.error_field_required));
            valid = false;
        }
        // The email gets a format check from Utils.isValidEmail rather than a plain emptiness
        // check.
        if (!Utils.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.error_invalid_email));
            valid = false;
        }
        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.error_field_required));
            valid = false;
        }
        // With no cars loaded, the spinner has no selection and getSelectedItem returns null, so
        // the problem is reported in a snackbar.
        if (car == null) {
            Snackbar.make(sendButton, R.string.error_choose_car, Snackbar.LENGTH_SHORT).show();
            valid = false;
        }
        if (!valid) {
            return;
        }

        // The button stays disabled until onCompleted or onError, so one press sends at most one
        // request at a time.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        postRequest(getString(R.string.api_authorization), car.getId(), name, email, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // On success the text fields are reset, but the chosen car stays selected.
                        sendButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        nameEditText.setText("");
                        emailEditText.setText("");
                        phoneEditText.setText("");
                        Snackbar.make(sendButton, R.string.request_success, Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e(TAG, "postRequest", e);
                        sendButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        Snackbar.make(sendButton, R.string.request_failure, Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        // The response body is never read; success is judged by completion alone.
                        DebugLog.i(TAG, "request sent");
                    }
                });
    }

    protected abstract String getAnalyticsTag();

    /**
     * May throw; refreshCars logs the failure and goes on to fetch.
     */
    protected abstract List<CarItem> loadCachedCars() throws Exception;

    /**
     * Called with every fetched list; a failure here is logged and does not change what is shown.
     */
    protected abstract void saveCars(List<CarItem> cars) throws Exception;

    /**
     * Subscribed on an IO thread; its emitted list replaces the spinner contents.
     */
    protected abstract Observable<List<CarItem>> fetchCars(String token);

    /**
     * Receives the trimmed form values and the id of the selected car; only completion or error is
     * used.
     */
    protected abstract Observable<JSONObject> postRequest(String token, String carId, String name, String email, String phone);
}
