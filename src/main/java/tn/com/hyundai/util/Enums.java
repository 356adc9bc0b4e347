package tn.com.hyundai.util;

public class Enums {

    public enum ModelDetailsType {
        PRESENTATION, INSIDE, OUTSIDE, MOTORIZATION, SPECIFICATIONS, GALLERY
    }

    public enum MainTargetScreen {
        ACCEUIL, GAMME, DEVIS, TEST_DRIVE, RESEAU, HYUNDAI_ET_VOUS, A_PROPOS
    }

    /**
     * Screen named by the "target" extra of a push notification.
     */
    public enum PushNotificationTarget {
        MAIN_SCREEN, MODEL_DETAILS_SCREEN, ADS_SCREEN, MODEL_ADS_SCREEN;

        /**
         * An absent or unknown target gives MAIN_SCREEN, never null.
         */
        public static PushNotificationTarget getValue(String target) {
            // Matching ignores case, so "ads_screen" also works. A null target matches nothing,
            // because equalsIgnoreCase(null) is false.
            for (PushNotificationTarget value : values()) {
                if (value.name().equalsIgnoreCase(target)) {
                    return value;
                }
            }
            return MAIN_SCREEN;
        }
    }

    public enum ListLoadState {
        IDLE, REFRESHING
    }

    public enum PdfFileType {
        BROCHURE, FLYER
    }
}
