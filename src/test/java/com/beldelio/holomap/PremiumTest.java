/*
 * Checks the premium unlock end to end under Robolectric. With no store registered, the purchase
 * screen shows its failure view and the map and place screens show ads. payWithTheTestStore
 * registers PaidStore as the service behind the billing bind intent; after that, the purchase
 * button reads unlocked and is disabled, and the map hides its ad. The buy result is tested by
 * calling onActivityResult directly. The last test follows the about and more-apps buttons through
 * the intents they start.
 */
package com.beldelio.holomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Before
    public void fresh() throws Exception {
        Host.freshApp();
    }

    /** A store that owns "premium" for the user: handed in by this test alone. */
    static class PaidStore extends Binder implements IInAppBillingService {
        /**
         * Registering itself under DESCRIPTOR makes queryLocalInterface return this object, which
         * is what IInAppBillingService.Stub.asInterface checks before it would fall back to the
         * Unpaid answerer.
         */
        PaidStore() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Answers OK (code 0) with one product whose description, "All of it", is the text the
         * paid test expects in the desc view.
         */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Arrays.asList(
                    "{\"productId\":\"premium\",\"description\":\"All of it\",\"price\":\"$1.99\"}")));
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            return new Bundle();
        }

        /**
         * Reports "premium" as owned: the item list and the data list hold one entry each, pairing
         * the SKU with its purchase JSON at index 0.
         */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("premium")));
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList("{\"productId\":\"premium\"}")));
            return b;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

    /**
     * Robolectric hands PaidStore to a bindService call whose intent matches this one, so the
     * action and store package must be the ones the app binds with; the paid test calls this
     * before building any activity.
     */
    static void payWithTheTestStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), new PaidStore());
    }

    @Test
    public void unpaidTheStoreFailsAndAdsShow() throws Exception {
        // No PaidStore is registered here, and the expected result is the failure view shown with
        // the purchase button gone.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        Host.idle(300);
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.fail).getVisibility());
        assertEquals(View.GONE, purchase.findViewById(R.id.purchase).getVisibility());

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        Host.idle(100);
        assertEquals(View.VISIBLE, map.findViewById(R.id.ad).getVisibility());
        assertEquals("Ad", ((TextView) map.findViewById(R.id.adview)).getText().toString());
        PlaceActivity places = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        Host.idle(100);
        assertEquals(View.VISIBLE, places.findViewById(R.id.place_adview).getVisibility());
    }

    @Test
    public void paidTheAdsStayHiddenAndTheButtonReadsUnlocked() throws Exception {
        payWithTheTestStore();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        Host.idle(300);
        Button button = (Button) purchase.findViewById(R.id.purchase);
        // Owned premium turns the button into a disabled "unlocked" label, and the description
        // comes from PaidStore's SKU details.
        assertEquals(purchase.getString(R.string.unlocked), button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals("All of it", ((TextView) purchase.findViewById(R.id.desc)).getText().toString());

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        Host.idle(100);
        assertEquals(View.GONE, map.findViewById(R.id.ad).getVisibility());
    }

    @Test
    public void theBuyResultUnlocksOrFails() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Request code 1001 with RESULT_OK and purchase data naming premium should toast success
        // and relabel the button; a cancelled result afterwards toasts the failure text.
        purchase.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium\"}"));
        assertEquals(purchase.getString(R.string.unlock_success), ShadowToast.getTextOfLatestToast());
        assertEquals(purchase.getString(R.string.unlocked), ((Button) purchase.findViewById(R.id.purchase)).getText().toString());
        purchase.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertEquals(purchase.getString(R.string.unlock_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutSendsFeedbackByMailAndMoreAppsOpensTheStore() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // More apps starts an ACTION_VIEW intent at the more_apps_link string.
        map.findViewById(R.id.moreapp).performClick();
        Intent store = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(map.getString(R.string.more_apps_link)), store.getData());

        map.findViewById(R.id.about).performClick();
        Intent about = shadowOf(map).getNextStartedActivity();
        // The intent the about button started is reused to build FeedbackActivity, whose version
        // line is the app name followed by " 1.0".
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, about).setup().get();
        assertEquals(feedback.getString(R.string.app_name) + " 1.0", ((TextView) feedback.findViewById(R.id.ver)).getText().toString());
        ((EditText) feedback.findViewById(R.id.desc)).setText("Great map");
        // Send starts ACTION_SENDTO to a mailto: URI of feedback_mailbox, carrying the typed
        // description as EXTRA_TEXT.
        feedback.findViewById(R.id.send).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.feedback_mailbox), mail.getDataString());
        assertEquals("Great map", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
