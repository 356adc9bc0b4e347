/*
 * Base screen for a single car model's details, on which subclasses build their own layouts.
 * onCreate reads the model id from the launching intent and loads the cached model and model list
 * from ModelRepository. refreshModelDetails fetches the model from the model service on an io
 * thread and delivers the result on the main thread. The result passes through the three abstract
 * hooks and replaces the model's stored detail sections in DetailRepository. The screen also opens
 * the flyer or brochure PDF and handles Up and back, rebuilding the parent stack when it was
 * opened from a deep link.
 */
package tn.com.hyundai.activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.R;
import tn.com.hyundai.data.http.ModelDetailsResponse;
import tn.com.hyundai.data.model.ModelDetailItem;
import tn.com.hyundai.data.model.ModelItem;
import tn.com.hyundai.data.repository.DetailRepository;
import tn.com.hyundai.data.repository.ModelRepository;
import tn.com.hyundai.util.Enums;
import tn.com.hyundai.util.PdfManager;
import tn.com.hyundai.util.Utils;

public abstract class BaseModelDetailsActivity extends HomeParentActivity {

    /**
     * Intent extra key holding the model id; onCreate reads it.
     */
    public static final String MODEL_ID = "MODEL_ID";

    /**
     * Id of the shown model; setModelId and onCreate both mirror it into HyundaiApp as the current
     * model id.
     */
    private String modelId;

    /**
     * Model found in the repository cache, or null if none matched; onNext then fills it from the
     * response, and the PDF and menu code dereference it without a null check.
     */
    private ModelItem modelItem;

    private List<ModelItem> models;

    /**
     * The running refresh, ended when another one starts or the screen is destroyed.
     */
    private Subscription subscription;

    /**
     * REFRESHING from the subscriber's onStart until onCompleted or onError sets it back to IDLE,
     * so it stays REFRESHING while onSuccessLoadingModel runs.
     */
    protected Enums.ListLoadState loadState = Enums.ListLoadState.IDLE;

    /**
     * Read from the "key_deeplink" extra; manageBackClick uses it to choose between rebuilding the
     * back stack and simply finishing.
     */
    private boolean mIsComingFromDeepLink = false;

    public ModelItem getModelItem() {
        return modelItem;
    }

    public void setModelItem(ModelItem modelItem) {
        this.modelItem = modelItem;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
        HyundaiApp.getInstance().setCurrentModelId(modelId);
    }

    public List<ModelItem> getModels() {
        return models;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        modelId = getIntent().getStringExtra(MODEL_ID);
        modelItem = ModelRepository.getInstance(BaseModelDetailsActivity.this).getById(modelId);
        HyundaiApp.getInstance().setCurrentModelId(modelId);
        models = ModelRepository.getInstance(this).get();
        // Guarantees getModels never returns null, so callers can iterate without checking.
        if (models == null) models = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mIsComingFromDeepLink = extras.getBoolean("key_deeplink", false);
        }
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The model id doubles as the notification id: an id of "42" cancels notification 42,
        // while a non-numeric id throws NumberFormatException, which is logged and ignored.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && modelId != null){
            try {
                notificationManager.cancel(Integer.parseInt(modelId));
            }catch (Exception e){
                Timber.w(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics for a cached model is logged here; when no cached model exists, onNext logs
        // the title from the response instead.
        if (modelItem != null) {
            Utils.logContentViewEvent(getString(R.string.tag_model_details_screen));
            Utils.logModelDetailsViewEvent(modelItem.getTitle());
        }
    }

    protected abstract void onStartLoadingModel();

    protected abstract void onSuccessLoadingModel();

    protected abstract void onFailureLoadingModel();

    /**
     * Starts a fetch for modelId and reports it through onStartLoadingModel, then either
     * onSuccessLoadingModel or onFailureLoadingModel; every hook and field write runs on the main
     * thread.
     */
    protected void refreshModelDetails() {
        final Observable<ModelDetailsResponse> modelObservable = HyundaiApp.getInstance().getModelService().fetchModelById(modelId);
        modelObservable.timeout(1000, TimeUnit.MILLISECONDS);

        // a refresh of the previous model must not store its sections under the new model id
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // subscribeOn moves the network call to the io scheduler, and observeOn brings onNext,
        // onError and onCompleted back to the main thread, where the UI hooks and field updates
        // are expected.
        subscription = modelObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModelDetailsResponse>() {

                    @Override
                    public void onStart() {
                        // In RxJava 1 a Subscriber's onStart runs on the thread that calls
                        // subscribe, before any emission, so the start hook fires immediately on
                        // the caller's thread.
                        Timber.i("onPreLoadingModel by id=" + modelId);
                        loadState = Enums.ListLoadState.REFRESHING;
                        onStartLoadingModel();
                    }

                    @Override
                    public void onCompleted() {
                        loadState = Enums.ListLoadState.IDLE;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "onFailureLoadingModel by id=" + modelId);
                        loadState = Enums.ListLoadState.IDLE;
                        // loadState is reset before the hook, so a subclass that retries from
                        // onFailureLoadingModel sees IDLE.
                        onFailureLoadingModel();

                    }

                    @Override
                    public void onNext(ModelDetailsResponse modelDetailsResponse) {
                        Timber.i("onSuccessLoadingModel by id=" + modelId + ", result= " + modelDetailsResponse.getModel().toString());
                        if (modelItem == null && modelDetailsResponse.getModel() != null)
                            Utils.logModelDetailsViewEvent(modelDetailsResponse.getModel().getTitle());
                        // manage details section

                        ModelDetailItem presentationItem = modelDetailsResponse.getModel().getPresentation();
                        ModelDetailItem insideItem = modelDetailsResponse.getModel().getInside();
                        ModelDetailItem outsideItem = modelDetailsResponse.getModel().getOutside();
                        ModelDetailItem motorisationItem = modelDetailsResponse.getModel().getMotorization();
                        ModelDetailItem specificationsItem = modelDetailsResponse.getModel().getSpecifications();
                        ModelDetailItem galleryItem = modelDetailsResponse.getModel().getGallery();

                        // Each section is tagged with the type matching the getter it came from
                        // before it is stored.
                        presentationItem.setType(Enums.ModelDetailsType.PRESENTATION);
                        insideItem.setType(Enums.ModelDetailsType.INSIDE);
                        outsideItem.setType(Enums.ModelDetailsType.OUTSIDE);
                        motorisationItem.setType(Enums.ModelDetailsType.MOTORIZATION);
                        specificationsItem.setType(Enums.ModelDetailsType.SPECIFICATIONS);
                        galleryItem.setType(Enums.ModelDetailsType.GALLERY);

                        // An array holding a single null, for example [null], counts as no photos
                        // and is replaced by null; an empty array or [null, url] is kept as it is.
                        if (presentationItem.getPhotos() != null && presentationItem.getPhotos().length == 1 && presentationItem.getPhotos()[0] == null)
                            presentationItem.setPhotos(null);
                        if (insideItem.getPhotos() != null && insideItem.getPhotos().length == 1 && insideItem.getPhotos()[0] == null)
                            insideItem.setPhotos(null);
                        if (outsideItem.getPhotos() != null && outsideItem.getPhotos().length == 1 && outsideItem.getPhotos()[0] == null)
                            outsideItem.setPhotos(null);
                        if (motorisationItem.getPhotos() != null && motorisationItem.getPhotos().length == 1 && motorisationItem.getPhotos()[0] == null)
                            motorisationItem.setPhotos(null);
                        if (specificationsItem.getPhotos() != null && specificationsItem.getPhotos().length == 1 && specificationsItem.getPhotos()[0] == null)
                            specificationsItem.setPhotos(null);
                        if (galleryItem.getPhotos() != null && galleryItem.getPhotos().length == 1 && galleryItem.getPhotos()[0] == null)
                            galleryItem.setPhotos(null);

                        // Clear all previous saved details items
                        DetailRepository.getInstance(HyundaiApp.getInstance()).deleteByModelId(modelId);

                        // save/update details items
                        int presentationId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(presentationItem, modelId);
                        // These inserts follow the delete by model id, so each refresh stores this
                        // response's six sections for the model in place of the earlier ones.
                        int insideId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(insideItem, modelId);
                        int outsideId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(outsideItem, modelId);
                        int motorisationId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(motorisationItem, modelId);
                        int specificationsId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(specificationsItem, modelId);
                        int galleryId = DetailRepository.getInstance(HyundaiApp.getInstance()).create(galleryItem, modelId);

                        // create returns the id of the new row; storing it on each item ties the
                        // in-memory section to its saved row.
                        presentationItem.setId(presentationId);
                        insideItem.setId(insideId);
                        outsideItem.setId(outsideId);
                        motorisationItem.setId(motorisationId);
                        specificationsItem.setId(specificationsId);
                        galleryItem.setId(galleryId);

                        // A cached model keeps its other fields and only takes the six new
                        // sections; with no cached model, the response model itself becomes
                        // modelItem and already holds these same section objects.
                        if (modelItem != null) {
                            modelItem.setPresentation(presentationItem);
                            modelItem.setInside(insideItem);
                            modelItem.setOutside(outsideItem);
                            modelItem.setMotorization(motorisationItem);
                            modelItem.setSpecifications(specificationsItem);
                            modelItem.setGallery(galleryItem);
                        } else {
                            modelItem = modelDetailsResponse.getModel();
                        }

                        // Called after modelItem is updated, so a subclass reading getModelItem
                        // here sees the new sections.
                        onSuccessLoadingModel();
                    }
                });
    }

    /**
     * Maps FLYER and BROCHURE to the model's URLs; any other type leaves pdfUrl null.
     */
    protected void showPdfFile(Enums.PdfFileType pdfType) {
        String pdfUrl = null;
        switch (pdfType) {
            case FLYER:
                pdfUrl = modelItem.getFlyer();
                break;
            case BROCHURE:
                pdfUrl = modelItem.getBrochure();
                break;
        }

        Intent intent = new Intent();
        // From Lollipop on, the PDF opens in the in-app PdfViewerActivity from its URL; below
        // that, PdfManager supplies a local file that is handed to an external viewer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setClass(BaseModelDetailsActivity.this, PdfViewerActivity.class);
            intent.putExtra("PDF_TITLE", getString(R.string.pdf_title, modelItem.getTitle()));
            intent.putExtra("PDF_TYPE", pdfType.toString());
            intent.putExtra("PDF_URL", pdfUrl);
            startActivity(intent);
        } else {
            intent.setAction(android.content.Intent.ACTION_VIEW);

            // The progress dialog is dismissed in both PdfManager callbacks, whether loading
            // succeeds or fails.
            showProgressDialog(getString(R.string.please_wait));
            PdfManager.getInstance(BaseModelDetailsActivity.this).getPdfFile(pdfUrl, new PdfManager.PdfLoaderCallback() {
                @Override
                public void onSuccessLoadingPdfFile(String url, File f) {
                    dismissProgressDialog();

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(f), "application/pdf");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Timber.e(e);
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.no_pdf_app),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public void onFailedLoadingPdfFile(String url) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.error_loading_pdf_file),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * From a deep link, the manifest parent is started together with its parent stack, and nothing
     * happens if no parent is declared; otherwise finish returns to the previous screen.
     */
    private void manageBackClick() {
        if (mIsComingFromDeepLink) {
            Intent upIntent = NavUtils.getParentActivityIntent(BaseModelDetailsActivity.this);
            if (upIntent != null) {
                TaskStackBuilder.create(BaseModelDetailsActivity.this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up returns true right away; the PDF actions break out and still go on to the
            // superclass.
            case android.R.id.home:
                manageBackClick();
                return true;
            case R.id.action_brochure_view:
                showPdfFile(Enums.PdfFileType.BROCHURE);
                Utils.logContentViewEvent(getString(R.string.brochure));
                // The event uses modelItem's title, so modelItem must be set by this point.
                Utils.logModelBrochurePreviewEvent(modelItem.getTitle());
                break;
            case R.id.action_flyer_view:
                showPdfFile(Enums.PdfFileType.FLYER);
                Utils.logContentViewEvent(getString(R.string.tag_flyer_preview));
                Utils.logModelFlyerPreviewEvent(modelItem.getTitle());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // System back is routed the same way as the Up button.
        manageBackClick();
    }

    @Override
    protected void onShowSplashScreen() {
        // method not implemented
    }

    @Override
    protected void onHideSplashScreen() {
        // method not implemented
    }

    /**
     * Always reports that no work is pending, since this screen has no splash stage.
     */
    @Override
    protected boolean isAllOperationsDone() {
        return true;
    }
}
