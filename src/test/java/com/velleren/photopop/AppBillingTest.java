/*
 * Starts the AppBilling activity under Robolectric and checks the results of billing. It reads the
 * saved "show_ad" preference, AppShared.ShowAdView, the latest alert message and the enabled state
 * of the code field and both buttons. A purchase passed to IabHelper.recordPurchase before start
 * is found when the screen sets up billing. tearDown passes null so a purchase recorded in one
 * test can't reach the next.
 */
package com.velleren.photopop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import util.IabHelper;
import util.Purchase;

/** The remove-ads screen against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AppBillingTest {
	private SharedPreferences preferences;
	private AppBilling activity;

	@Before
	public void setUp() {
		// A real device has an id; with none an empty code would match.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a17e2b04d68");
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// gRootFolder is static, so it is cleared to start each test with no root folder set.
		AppShared.gRootFolder = null;
	}

	@After
	public void tearDown() {
		IabHelper.recordPurchase(null);
	}

	private void start() {
		// setup() drives the activity through create, start and resume, so billing setup has run
		// before any assertion.
		activity = Robolectric.buildActivity(AppBilling.class).setup().get();
	}

	private static String lastAlert() {
		// This returns the most recently created dialog, so each call reads the newest message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	private void assertControlsEnabled(boolean enabled) {
		assertEquals(enabled, activity.findViewById(R.id.buttonRemoveAd).isEnabled());
		assertEquals(enabled, activity.findViewById(R.id.buttonApplyCode).isEnabled());
		assertEquals(enabled, activity.findViewById(R.id.editTextCode).isEnabled());
	}

	@Test
	public void opensWithBillingSetUpAndTheControlsEnabled() {
		start();
		// The key is present and true, so the screen saves show_ad=true at start even when nothing
		// was saved before.
		assertTrue(preferences.contains("show_ad"));
		assertTrue(preferences.getBoolean("show_ad", false));
		assertControlsEnabled(true);
		assertEquals(View.GONE, activity.findViewById(R.id.layoutWait).getVisibility());
	}

	@Test
	public void removeAdAnswersUnpaid() {
		start();
		activity.findViewById(R.id.buttonRemoveAd).performClick();
		// The alert text is also the failure message, so a mismatch shows what was actually said.
		assertTrue(lastAlert(), lastAlert().startsWith("Error: Error upgrading app: "));
		assertEquals(View.GONE, activity.findViewById(R.id.layoutWait).getVisibility());
		// A failed purchase leaves ads on both in the preference and in the static flag.
		assertTrue(preferences.getBoolean("show_ad", false));
		assertTrue(AppShared.ShowAdView);
	}

	@Test
	public void aWrongOrEmptyCodeDoesNotMatch() {
		start();
		// Both codes run on the same screen, so the controls must stay enabled after the first
		// failure for the second try to happen.
		for (String code : new String[] { "wrong1", "" }) {
			((EditText) activity.findViewById(R.id.editTextCode)).setText(code);
			activity.findViewById(R.id.buttonApplyCode).performClick();
			assertEquals("Code does not match, please try again.", lastAlert());
			assertTrue(preferences.getBoolean("show_ad", false));
			assertControlsEnabled(true);
		}
	}

	@Test
	public void anUpgradedAppSaysSoAndDisablesTheControls() {
		// commit() writes at once, so the value is saved before the screen reads it at start.
		preferences.edit().putBoolean("show_ad", false).commit();
		start();
		assertEquals("The app was upgraded already.", lastAlert());
		assertControlsEnabled(false);
	}

	@Test
	public void aRecordedPurchaseRemovesTheAds() {
		// At start the screen finds this recorded product and saves show_ad=false.
		IabHelper.recordPurchase(new Purchase("premium_no_ad", ""));
		start();
		assertFalse(preferences.getBoolean("show_ad", true));
		assertFalse(AppShared.ShowAdView);
		assertControlsEnabled(false);
	}
}
