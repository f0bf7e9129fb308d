/*
 * Lets the user turn off ads in one of two ways: buying the "premium_no_ad" item through
 * IabHelper, or typing a code built from the device's ANDROID_ID. onCreate binds the views, and
 * only while AppShared.ShowAdView is true does it create the helper, whose setup callback then
 * queries the inventory. Each successful path writes AppShared.ShowAdView and the "show_ad",
 * "show_ad_time" and "show_ad_from_pro" preferences, then calls setBillingStatus to disable the
 * controls. The wait overlay is shown when a purchase or code check starts and hidden when it
 * ends. onDestroy disposes the helper and nulls it, and every billing callback checks for that
 * null before doing anything.
 */
package com.velleren.photopop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import net.iharder.Base64;
import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class AppBilling extends ActionBarActivity
{
	private static final String TAG = "AppBilling";
	// The helper object
	IabHelper mHelper;
	// Is user had purchased the premium
	boolean mIsPremium = false;

	/**
	 * Set to this activity in onCreate; the listeners use it to save preferences, read the device
	 * id and launch the purchase flow.
	 */
	public static Context mContext = null;
	public static Activity mActivity = null;	
	
	//View controls
	private static Button btnRemoveAd;
	private static Button btnApplyCode;
	private static EditText editCode;
	/**
	 * Overlay shown while a purchase or code check is in progress.
	 */
	private static RelativeLayout layoutWait;

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        // Reached only after startSetup succeeds, because the setup callback is what starts the
        // inventory query.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // Have we been disposed of in the meantime? If so, quit.
    		if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) 
                {
                	complain("Failed to retrieve app upgrade information: " + result);
                } 
                else 
                {
                    // Do we have the premium upgrade?
                    Purchase premiumPurchase = inventory.getPurchase("premium_no_ad");
                    // The item counts as owned only when the inventory holds it and
                    // verifyDeveloperPayload accepts it.
                    mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
                    
        			//Save the purchase status
                    AppShared.ShowAdView = mIsPremium ? false : true;
                    UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad", AppShared.ShowAdView);
        			
                    if (!AppShared.ShowAdView)
        			{
                        // Timestamp and "show_ad_from_pro" = false are written only when the item
                        // is owned; otherwise only "show_ad" = true is saved.
                        UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad_time", System.currentTimeMillis());
            			UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad_from_pro", false);
        			}

        			//Update the controls for the billing status
            		setBillingStatus();
                    
                    showWaitScreen(false);
                }
		}
	};

	// //////////////////////////////////
	// On Billing finish
	// //////////////////////////////////
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		// Reached with the request code passed to launchPurchaseFlow, once onActivityResult hands
		// the result to the helper.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure())
            {
            	complain("Error upgrading app: " + result);
            	showWaitScreen(false);
            }
            else if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
            	showWaitScreen(false);
            }
			else if (purchase.getSku().equals("premium_no_ad"))
			{
				alert("Thank you for upgrading app. (please restart app to remove ad)");
            		
				//Assign true to indicate that the purchase has been done.
                mIsPremium = true;

                // Marks the upgrade for the rest of this run; the saved preferences below carry it
                // into later launches.
                AppShared.ShowAdView = false;
    			PreferenceManager.getDefaultSharedPreferences(mContext);
    			
                UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad", AppShared.ShowAdView);
                UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad_time", System.currentTimeMillis());
    			// false records that the upgrade came from a purchase; the code path stores true
    			// instead.
    			UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad_from_pro", false);
    			
                setBillingStatus();

                showWaitScreen(false);
			}
		}
	};

	// //////////////////////////////////
	// on Remove Ad
	// //////////////////////////////////
	View.OnClickListener btnRemoveAdListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
        	// Stays visible until the purchase listener hides it.
        	showWaitScreen(true);
            
			//No developer payload is used
            String payload = "";
            
            //Load the in-app billing for purchased
            mHelper.launchPurchaseFlow(mActivity, "premium_no_ad", 112233, mPurchaseFinishedListener, payload);
		}
	};

	// //////////////////////////////////
	// on Apply Code
	// //////////////////////////////////
	View.OnClickListener btnApplyCodeListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
        	showWaitScreen(true);
        
			// Stays false if any step below throws, so the finally block then reports a mismatch.
			boolean canNext = false;
            
			try 
			{
			    String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			    String deviceIdCode = "";
			   
			    // The code is built from selected characters of the Base64 encoded device id
			    if (deviceId != null) 
				{
			        String encoded = Base64.encodeBytes(deviceId.getBytes());
			        int len = encoded.length();
			        // Six characters are taken: indexes 1, 7 and 3, then index len-6 twice and
			        // index len-4. Input shorter than 8 encoded characters throws here, is caught,
			        // and counts as a mismatch.
			        deviceIdCode = encoded.substring(1,2) + encoded.substring(7,8) + encoded.substring(3,4) + encoded.substring(len-6,len-5) + encoded.substring(len-6,len-5) + encoded.substring(len-4,len-3);
			    }
			   
			    String enteredCode = editCode.getText().toString();
				// Compared ignoring case, so a code typed in lowercase still matches.
				canNext = deviceIdCode.equalsIgnoreCase(enteredCode);
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			finally
			{
				// Runs after both success and exception, so the overlay is always hidden and the
				// controls are refreshed.
				if (canNext)
				{
					AppShared.ShowAdView = false;
	                UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad", AppShared.ShowAdView);
	                UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad_time", System.currentTimeMillis());
	                // true marks an upgrade made through the code rather than through a purchase.
	                UtilGeneralHelper.SavePreferenceSetting(mContext, "show_ad_from_pro", true);
					
					alert("Thank you for upgrading app. (please restart app to remove ad)");
				}
				else
				{
					alert("Code does not match, please try again.");
				}
				
            	setBillingStatus();
                showWaitScreen(false);
			}
		}
	};

    // //////////////////////////////////////
    // On Create
	// //////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_billing);
		
		// Static references are reassigned on every create, so they point to the newest instance.
		mContext = this;
		mActivity = this;
		
		AppShared.gActivity = this;
		AppShared.gContext = this;
		AppShared.gResources = getResources();
		AppShared.gDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();;
		
    	UtilGeneralHelper.LoadPreferenceSetting(mContext);
    	UtilGeneralHelper.CheckAndCreateAppFolders();
		
		// Variable setup
		editCode = (EditText)findViewById(R.id.editTextCode);
		btnRemoveAd = (Button)findViewById(R.id.buttonRemoveAd);
		btnApplyCode = (Button)findViewById(R.id.buttonApplyCode);

		// Button setup
		btnRemoveAd.setOnClickListener(btnRemoveAdListener);
		btnApplyCode.setOnClickListener(btnApplyCodeListener);
		
		// Wait View
		layoutWait = (RelativeLayout) findViewById(R.id.layoutWait);

		// Must come after the findViewById calls, because it dereferences the buttons and the edit
		// field.
		setBillingStatus();
		btnRemoveAd.requestFocus();

		//Create an instance of IabHelper
		if (AppShared.ShowAdView)
		{
			// The helper exists only while ads are shown; otherwise mHelper stays null and
			// onActivityResult and onDestroy skip it.
			mHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");

			mHelper.enableDebugLogging(false);

			// Initialize the helper instance
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result) 
				{
					// On setup failure the inventory is never queried, so the stored ad state
					// stays as it was.
					if (!result.isSuccess())
					{
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
		
						return;
					}
		
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper != null) mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
		else
		{
			alert("The app was upgraded already.");
		}
	}

	// //////////////////////////////////
	// onActivity Result
	// //////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The helper handles results from its own purchase flow; results it does not take fall
		// through to the default handling.
		if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns true for every purchase; the payload is read but not compared against anything.
	 */
	boolean verifyDeveloperPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();
		return true;
	}

	private void setBillingStatus()
	{
		// Once the app is upgraded, both unlock paths are disabled and any wait overlay is
		// removed.
		if (!AppShared.ShowAdView)
		{
			btnRemoveAd.setEnabled(false);
			btnApplyCode.setEnabled(false);
			editCode.setEnabled(false);
			
			layoutWait.setVisibility(View.GONE);			
		}
		else
		{
			btnRemoveAd.setEnabled(true);
			btnApplyCode.setEnabled(true);
			editCode.setEnabled(true);
		}
	}

	void showWaitScreen(boolean value) 
	{
		// true shows the overlay and false removes it from the layout entirely.
		layoutWait.setVisibility((value == true) ? View.VISIBLE : View.GONE);
	}

	void complain(String message) 
	{
		alert("Error: " + message);
	}

	void alert(String message) 
	{
		// Built on this activity, so it must be called while the activity is alive; the OK button
		// has no listener and only closes the dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		
		bld.setIcon(R.drawable.icon);
		bld.setTitle("Information");
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		
		bld.create().show();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// very important:
		if (mHelper != null)
		{
			// Nulling after dispose makes billing callbacks that arrive later return at their null
			// check.
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// No menu resource is inflated, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}
}
