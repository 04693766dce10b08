/*
 * Presents the premium unlock and runs its purchase through the in-app billing service. After the
 * service connects, a background task fetches the item's details to show its price and
 * description, and then checkState disables the button if premium is already owned. Pressing the
 * button starts the buy flow with request code 1001, and onActivityResult reports success or
 * failure.
 */
package com.beldelio.holomap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {
	     
    private Button mPurchase;
	/**
	 * Null until the service connects; a click before then makes the getBuyIntent call throw, and
	 * the exception is only printed.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	         
	       // Querying starts only here, once mService is set.
	       queryIapPurchase();
	   }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		
		// Views are looked up before binding so the task's progress calls can find them.
		initViews();
		
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
		           mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	   if (requestCode == 1001) {           
	      // Falls back to 0 if the extra is missing; the value is only logged.
	      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

	      Log.d("IAP", "responseCode:" + responseCode);
	      
	      // On RESULT_OK the purchase data must parse as JSON with a productId, and a parse
	      // failure is reported as a failed unlock. The button is relabelled here but stays
	      // enabled; only checkState disables it.
	      if (resultCode == RESULT_OK) {
	         try {
	            JSONObject jo = new JSONObject(purchaseData);
	            String sku = jo.getString("productId");
	            Toast.makeText(this, getString(R.string.unlock_success), Toast.LENGTH_LONG).show();
	            mPurchase.setText(R.string.unlocked);
	         }
	         catch (JSONException e) {
	        	 Toast.makeText(this, getString(R.string.unlock_fail), Toast.LENGTH_LONG).show();
	            e.printStackTrace();
	         }
	      }
	      else
	      {
     		 Toast.makeText(this, getString(R.string.unlock_fail), Toast.LENGTH_LONG).show();
	      }
	   }
	}
	     
	private void initViews() {
		mDesc = (TextView)findViewById(R.id.desc);

		mPurchase = (Button)findViewById(R.id.purchase);
		
		mPurchase.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "premium", "inapp", "3321");
				    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				    // Launches the buy flow with request code 1001, which onActivityResult
				    // matches, plus an empty fill-in Intent and zero flags.
				    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mProgress = (LinearLayout)findViewById(R.id.progressBar);
		// The offer starts visible and the progress view hidden; the task swaps them while it
		// runs.
		hideProgressBar();
	}

	private LinearLayout mProgress;
	private TextView mDesc;

	private void showProgressBar() {
		mProgress.setVisibility(View.VISIBLE);
		mDesc.setVisibility(View.GONE);
		mPurchase.setVisibility(View.GONE);
		findViewById(R.id.payment).setVisibility(View.GONE);
	}
	private void hideProgressBar() {
		mProgress.setVisibility(View.GONE);
		mDesc.setVisibility(View.VISIBLE);
		mPurchase.setVisibility(View.VISIBLE);
		findViewById(R.id.payment).setVisibility(View.VISIBLE);
	}

	private void queryIapPurchase() {
		// onPreExecute and onPostExecute run on the main thread and touch views; only the remote
		// getSkuDetails call runs in doInBackground.
		new AsyncTask<Void, Void, ArrayList<String>>() {
			
			@Override
			protected void onPreExecute() {
				showProgressBar();
				super.onPreExecute();
			}
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				// Stays null on a remote exception or a non-zero response code, and onPostExecute
				// treats null as failure.
				ArrayList<String> retrunSkuDetails = null;
				ArrayList<String> skuList = new ArrayList<String> ();
				skuList.add("premium");
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				Bundle skuDetails;
				try {
					skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
					 
					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0) {
					   retrunSkuDetails = skuDetails.getStringArrayList("DETAILS_LIST");
					}
				} catch (RemoteException e) {					
					e.printStackTrace();
				}

				return retrunSkuDetails;
			}
			
			@Override
			protected void onPostExecute(ArrayList<String> result) {
				
				hideProgressBar();
				
				if( result != null )
				{
					try
					{
						for (String thisResponse : result)
						{
							JSONObject object = new JSONObject(thisResponse);
							String sku = object.getString("productId");
							String description = object.getString("description");
							String price = object.getString("price");

							// Only the premium entry puts its price on the button and its
							// description in the text view.
							if(sku.equals("premium"))
							{
								mPurchase.setText(price);
								mDesc.setText(description);
							}
						}
						
						// checkState runs on the main thread after the details are shown. Its
						// RemoteException, like a JSON error, is caught below and only printed.
						checkState();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					// On failure the offer and payment views are hidden and the fail message is
					// shown instead.
					mDesc.setVisibility(View.GONE);
					mPurchase.setVisibility(View.GONE);
					findViewById(R.id.payment).setVisibility(View.GONE);
					TextView t = (TextView)findViewById(R.id.fail);
					t.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}
	
    private void checkState() throws RemoteException {
		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
		
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) 
		{
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
			String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			
			// The SKU and purchase data lists are parallel; any entry equal to premium disables
			// the button and labels it unlocked.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
			    String purchaseData = purchaseDataList.get(i);
			    
			    if( ownedSkus.get(i).equals("premium") )
			    {
					mPurchase.setEnabled(false);
					mPurchase.setText(R.string.unlocked);
			    }
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.purchase, menu);
		return true;
	}
	
	public void onDestroy() 
	{
	    super.onDestroy();
	    // Unbinds only when a connection was received, and does so after the base onDestroy.
	    if (mService != null)
	       unbindService(mServiceConn);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
