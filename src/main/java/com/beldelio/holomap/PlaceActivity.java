/*
 * Lists the places saved in the local database and lets the user pick or delete one. The adapter
 * reads every row of the place table into Place objects. A tap returns that place to the caller as
 * Intent extras with RESULT_OK. A long press or a row's more button opens a yes/no dialog that
 * deletes the row by id and reloads the list. Meanwhile the activity binds the in-app billing
 * service, and once connected it checks owned purchases; without a premium item it shows and loads
 * an ad banner.
 */
package com.beldelio.holomap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.beldelio.holomap.content.DbHelper;
import com.beldelio.holomap.dialog.YesNoDialog;
import com.beldelio.holomap.dialog.YesNoDialog.OnYesNoListener;
import com.beldelio.holomap.loader.Place;

import java.util.ArrayList;

public class PlaceActivity extends FragmentActivity {

	private ListView mListView;
	private PlaceAdapter mAdapter;
	/**
	 * Position of the row whose delete dialog was opened last. Both the long-press path and the
	 * more-button path set it, and the dialog's yes handler reads it later to find the row's id
	 * and name.
	 */
	protected int mSelectedIndex;

	/**
	 * Billing interface, null until onServiceConnected runs and null again after a disconnect;
	 * onDestroy uses this to decide whether to unbind.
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
	       // Connection callbacks are delivered on the main thread after onCreate has returned, so
	       // the layout is already set when checkIap looks up the ad view.
	       mService = IInAppBillingService.Stub.asInterface(service);
	         
	       try {
			checkIap();
		} catch (RemoteException e) {			
			e.printStackTrace();
		}
	   }
	};
	private boolean mUpgraded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Binding is asynchronous, so the purchase check does not run here but in
		// onServiceConnected once the service answers.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
		           mServiceConn, Context.BIND_AUTO_CREATE);
		
		setContentView(R.layout.activity_place);
		
		initViews();
	}

    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
	
	@Override
	protected void onPause() {
		// Releases the shared database whenever the activity leaves the foreground; later queries
		// and deletes obtain it again through DbHelper.getDb.
		DbHelper.closeDb();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
	    if (mService != null)
	       unbindService(mServiceConn);
	    super.onDestroy();
	}

	private void checkIap() throws RemoteException {
		// Asks for owned items of type inapp with API version 3 and a null continuation token,
		// which requests the first page of results.
		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
		
		int response = ownedItems.getInt("RESPONSE_CODE");
		// Only a zero response code counts as success; any other code skips the whole check, so no
		// ad is requested.
		if (response == 0) 
		{
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
			String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			
			// The SKU list and the purchase data list are parallel, so index i pairs an item with
			// its data. Any entry equal to premium sets mUpgraded, and nothing sets it back to
			// false.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
			    String purchaseData = purchaseDataList.get(i);
			    if( ownedSkus.get(i).equals("premium") ) mUpgraded = true;

			}
			
			if( mUpgraded == false ) {
				AdView adView = (AdView)this.findViewById(R.id.place_adview);
				adView.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	}
	
	private void initViews() {
		mListView = (ListView)findViewById(R.id.listView);
		mAdapter = new PlaceAdapter();
		mListView.setAdapter( mAdapter );
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) 
			{
				Place p = mAdapter.getItem(index);
				Intent it = new Intent(PlaceActivity.this, MapActivity.class);
				it.putExtra("name", p.name);
				it.putExtra("vicinity", p.vicinity);
				it.putExtra("lat", p.location.latitude);
				it.putExtra("lng", p.location.longitude);
				it.putExtra("db_id", p.db_id);
				PlaceActivity.this.setResult( RESULT_OK, it );
				PlaceActivity.this.finish();
			}
		});
		
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) 
			{
				final Place p = mAdapter.getItem(index);				
				mSelectedIndex = index;

				YesNoDialog d = new YesNoDialog();
				d.setContent(p.name, getString(R.string.del_place) );
				d.setOnYesNoListener(new OnYesNoListener() {
					
					@Override
					public void onPositiveButton() {
						
						SQLiteDatabase db = DbHelper.getDb(PlaceActivity.this);
					    // Deletes by database id, not by list position: getItemId returns the
					    // row's db_id, turned into a string for the =? placeholder.
					    int deleted = db.delete(DbHelper.Place.TABLE_NAME, DbHelper.Place._ID + "=?", new String[] { String.valueOf(mAdapter.getItemId(mSelectedIndex)) });
					    
					    // The toast reads the name before notifyDataSetChanged reloads the list,
					    // so it still names the removed row. When zero rows are deleted, nothing
					    // is shown or reloaded.
					    if( deleted > 0 ) {
					    	Toast.makeText(PlaceActivity.this, String.format(getString(R.string.place_killed), mAdapter.getItem(mSelectedIndex).name), Toast.LENGTH_LONG).show();
					    	mAdapter.notifyDataSetChanged();
					    }
					}
					
					@Override
					public void onNegativeButton() {
					}
				});
				d.show(getSupportFragmentManager(), "");
				
				// Returning true consumes the long press, so the item click that would return a
				// place does not also fire.
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.place, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Backs the list with Place objects from the place table. The list is rebuilt from the
     * database on each notifyDataSetChanged rather than edited in memory.
     */
    public class PlaceAdapter extends BaseAdapter
    {
    	ArrayList<Place> list;

    	public PlaceAdapter()
    	{
    		list = new ArrayList<Place>();
    		retrieveData();
    	}
    	
    	public void retrieveData() 
    	{
    		list = new ArrayList<Place>();
    		
     	   String[] select = {
      	      DbHelper.Place._ADDR,
      	      DbHelper.Place._ID,
      	      DbHelper.Place._LAT,
      	      DbHelper.Place._LNG,
      	      DbHelper.Place._NAME,
      	      };
     	   String[] args = {};
     	   
     	   SQLiteDatabase db = DbHelper.getDb(PlaceActivity.this);
     	   // Empty strings add no WHERE, GROUP BY, HAVING or ORDER BY clause, so every row comes
     	   // back in the database's own order.
     	   Cursor c = db.query(DbHelper.Place.TABLE_NAME, select, "", args, "", "", "");
     	   
     	   // moveToNext starts from before the first row, so the loop visits each row once and is
     	   // skipped entirely for an empty table.
     	   while(c.moveToNext())
     	   {
     		   String name = c.getString( c.getColumnIndex(DbHelper.Place._NAME) );
     		   String addr = c.getString( c.getColumnIndex(DbHelper.Place._ADDR) );
     		   Double lat = c.getDouble( c.getColumnIndex(DbHelper.Place._LAT) );
     		   Double lng = c.getDouble( c.getColumnIndex(DbHelper.Place._LNG) );
     		   Long id = c.getLong( c.getColumnIndex(DbHelper.Place._ID) );

     		   Place temp = new Place();
     		   temp.location = new LatLng(lat, lng);
     		   temp.name = name;
     		   temp.vicinity = addr;
     		   temp.db_id = id;
     		   list.add( temp );
     	   }
     	   c.close();

     	   // Shows the no-places message when the table has zero rows and hides it otherwise, so
     	   // the message follows each reload.
     	   if( list.size() == 0 )
     		   findViewById(R.id.no_place).setVisibility(View.VISIBLE);
     	   else
     		   findViewById(R.id.no_place).setVisibility(View.GONE);
    	}

		@Override
		public void notifyDataSetChanged() {

    		retrieveData();
			
			super.notifyDataSetChanged();
		}
    	
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Place getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int index) {
			return list.get(index).db_id;
		}

		@Override
		public View getView(final int pos, View converView, ViewGroup arg2) {

			final Place p = list.get(pos);
			
			if( converView == null )
				converView = getLayoutInflater().inflate( R.layout.item_place, null );
			
			TextView name = (TextView)converView.findViewById(R.id.name);
			TextView addr = (TextView)converView.findViewById(R.id.addr);

			name.setText( p.name );
			addr.setText( p.vicinity );
			
			// The listener is set again on every bind so it captures this row's position and
			// place, not those of the row the recycled view showed before.
			converView.findViewById(R.id.more).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the position for the dialog's yes handler, which deletes by id and
					// reloads, just as in the long-press path.
					mSelectedIndex = pos;

					YesNoDialog d = new YesNoDialog();
					d.setContent(p.name, getString(R.string.del_place) );
					d.setOnYesNoListener(new OnYesNoListener() {
						
						@Override
						public void onPositiveButton() {
							
							SQLiteDatabase db = DbHelper.getDb(PlaceActivity.this);
						    int deleted = db.delete(DbHelper.Place.TABLE_NAME, DbHelper.Place._ID + "=?", new String[] { String.valueOf(mAdapter.getItemId(mSelectedIndex)) });
						    
						    if( deleted > 0 ) {
						    	Toast.makeText(PlaceActivity.this, String.format(getString(R.string.place_killed), mAdapter.getItem(mSelectedIndex).name), Toast.LENGTH_LONG).show();
						    	mAdapter.notifyDataSetChanged();
						    }
						}
						
						@Override
						public void onNegativeButton() {
						}
					});
					d.show(getSupportFragmentManager(), "");
				}
			});
			
			return converView;
		}
    }
}
