package de.zalsarix.parknow.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.tool.CameraUtil;
import de.zalsarix.parknow.vending.billing.service.Billing;
import de.zalsarix.parknow.vending.billing.service.BillingTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop lists the store's items once Billing's inventory query is done; buying ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private ShopActivity activity;
    private ListView list;

    @Before
    public void openShop() throws Exception {
        BillingTestSupport.resetBilling();
        activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        list = (ListView)activity.findViewById(R.id.shop_list);
        BillingTestSupport.runStartedBillingService(activity.getApplication());
        BillingTestSupport.idleUntil(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() throws Exception {
        BillingTestSupport.resetBilling();
    }

    @Test
    public void listsTheStoresItemsWithTheirPrices() {
        int expected = CameraUtil.hasRearCamera(activity) ? 4 : 3;
        assertEquals(expected, list.getAdapter().getCount());

        View premiumRow = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.sku_premium_title), ((TextView)premiumRow.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView)premiumRow.findViewById(R.id.price)).getText().toString().matches("\u20ac\\d+\\.\\d\\d"));
    }

    @Test
    public void aPurchaseEndsUnpaid() throws Exception {
        list.performItemClick(null, 0, 0);
        BillingTestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("BillingPurchaseErrorDlg") != null);

        Billing billing = Billing.getInstance(activity);
        for (String sku : billing.getAllSKUIds(activity))
            assertNull(billing.getSKUDetails(activity, sku).getPurchase());
        assertFalse(billing.isPremiumPurchased(activity));
    }
}
