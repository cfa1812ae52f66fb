/*
 * Tests the remove-ads purchase through the main screen's shop button and through ShopActivity.
 * The store's owned state is set with BillingService.setOwned and the network through the
 * ConnectivityManager shadow. The purchase flag is read back from the same preferences file and
 * key that BillingHelper writes. Ad visibility is checked on every tab and in the alarm window.
 */
package com.rennenia.diettimer.billing;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.vending.billing.BillingService;
import com.rennenia.diettimer.App;
import com.rennenia.diettimer.R;
import com.rennenia.diettimer.alarmreceiver.AlarmWindowActivity;
import com.rennenia.diettimer.dialog.ShopActivity;
import com.rennenia.diettimer.tabbedmenu.TabbedMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

	private static final String SKU = BillingConfiguration.getSkuRemoveAds();

	@Before
	public void unpaid() {
		// isQueryInventoryFinished is static, so a true left by an earlier test would otherwise
		// carry into this one.
		BillingHelper.isQueryInventoryFinished = false;
	}

	@After
	public void notOwned() {
		// Undoes any setOwned(SKU, true), so the next test starts without the product.
		BillingService.setOwned(SKU, false);
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the shop code treats as offline, as the toasts asserted
		// below show.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static boolean purchased() {
		// Uses the same file and key that BillingHelper.recordPurchase writes, and reads false
		// when nothing was recorded.
		return App.prefs(BillingConfiguration.getPrefFileName()).getBoolean("isPurchased", false);
	}

	@Test
	public void shopOnlineStartsAPurchaseThatComesBackNotBought() {
		TabbedMenuActivity activity = App.start().get();
		// Starting the activity runs the owned-products query, and that query sets the static
		// flag.
		assertTrue(BillingHelper.isQueryInventoryFinished);
		App.click(App.view(activity, R.id.shop_button));
		// No toast means the shop reported neither an unreachable store nor an earlier purchase.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(purchased());
		assertEquals(View.VISIBLE, App.view(activity, R.id.advert).getVisibility());
	}

	@Test
	public void shopIsUnreachableOfflineOrBeforeTheQueryHasFinished() {
		TabbedMenuActivity activity = App.start().get();
		// The flag is cleared after start to get the not-yet-queried case while still online.
		BillingHelper.isQueryInventoryFinished = false;
		App.click(App.view(activity, R.id.shop_container));
		assertEquals(activity.getString(R.string.google_play_unreachable), ShadowToast.getTextOfLatestToast());

		offline();
		// Reset so the next assertion cannot pass on the toast from the first click.
		ShadowToast.reset();
		BillingHelper.isQueryInventoryFinished = true;
		App.click(App.view(activity, R.id.shop_button));
		assertEquals(activity.getString(R.string.google_play_unreachable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownedRemoveAdsHidesEveryAdAndSaysAlreadyPurchased() {
		// The product is owned before start, so the query at start records the purchase.
		BillingService.setOwned(SKU, true);
		ActivityController<TabbedMenuActivity> app = App.start();
		TabbedMenuActivity activity = app.get();
		assertTrue(purchased());
		App.click(App.view(activity, R.id.shop_button));
		assertEquals(activity.getString(R.string.already_purchased), ShadowToast.getTextOfLatestToast());
		// Each of the four tabs is selected in turn, and its advert must be hidden.
		for (int tab = 0; tab < 4; tab++) {
			App.tab(app, tab);
			assertEquals("tab " + tab, View.GONE, App.view(activity, R.id.advert).getVisibility());
		}
		Intent alarm = new Intent(App.context(), AlarmWindowActivity.class).putExtra("ALARM_TITLE", "Diet Timer");
		// Built directly with only a title extra, since no fired alarm is needed to check the
		// window's two adverts.
		AlarmWindowActivity window = Robolectric.buildActivity(AlarmWindowActivity.class, alarm).setup().get();
		assertEquals(View.GONE, window.findViewById(R.id.advert_alarm_top).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.advert_alarm_bottom).getVisibility());
	}

	@Test
	public void shopDialogBuysOnlyOnlineAndClosesWithResult2() {
		ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
		App.click(shop.get().findViewById(R.id.buy_dialog_buy));
		assertNull(ShadowToast.getLatestToast());
		assertFalse(purchased());

		BillingService.setOwned(SKU, true);
		// The second buy is recorded because the product is now owned.
		App.click(shop.get().findViewById(R.id.buy_dialog_buy));
		assertTrue(purchased());

		offline();
		App.click(shop.get().findViewById(R.id.buy_dialog_buy));
		assertEquals(shop.get().getString(R.string.google_play_unreachable), ShadowToast.getTextOfLatestToast());

		App.click(shop.get().findViewById(R.id.buy_dialog_close));
		assertEquals(2, shadowOf(shop.get()).getResultCode());
		assertTrue(shop.get().isFinishing());
	}

	@Test
	public void shopOpenedOfflineIsUnreachableWhenOnlineAgain() {
		ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		offline();
		ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
		// The network is back before the click, yet the buy still reports the store unreachable,
		// so the network state seen when the shop opened is what decides.
		shadowOf(cm).setActiveNetworkInfo(network);
		BillingHelper.isQueryInventoryFinished = true;
		App.click(shop.get().findViewById(R.id.buy_dialog_buy));
		assertEquals(shop.get().getString(R.string.google_play_unreachable), ShadowToast.getTextOfLatestToast());
	}
}
