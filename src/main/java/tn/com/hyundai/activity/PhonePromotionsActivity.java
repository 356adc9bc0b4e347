/*
 * Phone variant of the promotions screen, adding nothing to BasePromotionsActivity.
 */
package tn.com.hyundai.activity;

public class PhonePromotionsActivity extends BasePromotionsActivity {
}
