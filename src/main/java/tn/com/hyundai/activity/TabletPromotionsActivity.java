/*
 * Tablet promotions screen; all its behaviour comes from BasePromotionsActivity.
 */
package tn.com.hyundai.activity;

public class TabletPromotionsActivity extends BasePromotionsActivity {

}
