/*
 * Entry screen that shows nothing itself: it reads its launching intent, picks the next activity
 * and then closes. onCreate clears the app-wide current model id, so each launch starts with no
 * model chosen. onResume uses push-notification extras to choose a target screen, and otherwise
 * opens the phone or tablet main screen. The next screen is started without animation, and this
 * activity finishes.
 */
package tn.com.hyundai.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tn.com.hyundai.HyundaiApp;
import tn.com.hyundai.util.DebugLog;
import tn.com.hyundai.util.Enums;
import tn.com.hyundai.util.Utils;

public class InitActivity extends AppCompatActivity {

    /**
     * Boolean extra set to true only when a notification target opens a details or promotions
     * screen.
     */
    public static final String KEY_DEEPLINK = "key_deeplink";

    /**
     * Boolean extra set to true on every intent this activity starts.
     */
    public static final String IS_COMING_FROM_INIT_ACTIVITY = "isComingFromInitActivity";

    private static final String TAG = InitActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyundaiApp.getInstance().setCurrentModelId(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without an action, for example an intent that names only a class, the activity closes
        // and starts nothing.
        if (getIntent() == null || getIntent().getAction() == null) {
            finish();
            return;
        }

        Intent intent = new Intent();
        Bundle extras = getIntent().getExtras();

        // Check if we are coming from Push Notification
        if (extras != null && extras.containsKey("id_notification") && extras.containsKey("title") && extras.containsKey("target")) {
            DebugLog.i(TAG, "InitActivity - Coming from PN");
            // This branch is taken only when id_notification, title and target are all present;
            // id_notification must be a decimal string or parseInt throws NumberFormatException.
            Integer notificationId = Integer.parseInt(extras.getString("id_notification"));

            String title = extras.getString("title");
            Enums.PushNotificationTarget target = Enums.PushNotificationTarget.getValue(extras.getString("target"));

            // body, model_id and url are optional and stay null when their key is absent.
            String body = null;
            if (extras.containsKey("body")) {
                body = extras.getString("body");
            }

            String modelId = null;
            if (extras.containsKey("model_id")) {
                modelId = extras.getString("model_id");
            }

            String activityURL = null;
            if (extras.containsKey("url")) {
                activityURL = extras.getString("url");
            }

            // Each case picks the tablet or phone variant through Utils.isTablet; the details case
            // passes MODEL_ID, and the two ads targets share one case that also passes URL.
            switch (target) {
                case MODEL_DETAILS_SCREEN:
                    if (Utils.isTablet(getApplicationContext())) {
                        intent.setClass(this, TabletModelDetailsActivity.class);
                    } else {
                        intent.setClass(this, PhoneModelDetailsActivity.class);
                    }
                    intent.putExtra(KEY_DEEPLINK, true);
                    intent.putExtra("MODEL_ID", modelId);
                    break;

                case ADS_SCREEN:
                case MODEL_ADS_SCREEN:
                    if (Utils.isTablet(getApplicationContext())) {
                        intent.setClass(this, TabletPromotionsActivity.class);
                    } else {
                        intent.setClass(this, PhonePromotionsActivity.class);
                    }
                    intent.putExtra(KEY_DEEPLINK, true);
                    intent.putExtra("MODEL_ID", modelId);
                    intent.putExtra("URL", activityURL);
                    break;

                // Any other target falls back to the main screen, with no deeplink extras.
                default:
                    if (Utils.isTablet(getApplicationContext())) {
                        intent.setClass(this, MainTabletActivity.class);
                    } else {
                        intent.setClass(this, MainPhoneActivity.class);
                    }
                    break;
            }
        } else {
            if (Utils.isTablet(getApplicationContext())) {
                DebugLog.i(TAG, "InitActivity - Showing MainTabletActivity");
                intent.setClass(this, MainTabletActivity.class);
            } else {
                DebugLog.i(TAG, "InitActivity - Showing MainPhoneActivity");
                intent.setClass(this, MainPhoneActivity.class);
            }
        }
        // The flag and overridePendingTransition(0, 0) both suppress the switch animation, so this
        // screen is never seen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(IS_COMING_FROM_INIT_ACTIVITY, true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing takes this screen off the back stack, so Back from the started screen does not
        // return here.
        finish();

    }

}
