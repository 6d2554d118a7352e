/*
 * Runs each inventory query, purchase launch and consume request as an Android AsyncTask whose
 * work is bracketed by the superclass's flagStartAsync and flagEndAsync calls. For each request,
 * onPreExecute flags the start with an operation label, doInBackground only writes a begin and a
 * complete debug line, and onPostExecute hands null results to the caller's listener before
 * flagging the end. The listener therefore always receives (null, null), on the thread that runs
 * AsyncTask callbacks, after the background step finishes.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.List;

public class bfgIabHelper_for_requests_in_order extends bfgIabHelper 
{
	public static final String TAG = "SDK_REQ_IN_ORDER";
	
	/**
	 * Passes the context, public key and queue size unchanged to the superclass.
	 */
	public bfgIabHelper_for_requests_in_order(Context context, String base64PublicKey, int iabAsyncRequestQueueMaxSize)
	{
		super(context,base64PublicKey,iabAsyncRequestQueueMaxSize);
	}
	
	@Override
	protected void do_queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final IabHelper.QueryInventoryFinishedListener listener) 
	{
		AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void,Void>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// The label names the operation being started; flagEndAsync in onPostExecute is
				// the matching end call.
				flagStartAsync("refresh inventory");
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				bfgLog.d(TAG,"Begin executing queryInventoryAsync.");
				bfgLog.d(TAG,"Complete executing queryInventoryAsync.");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void unused)
			{
				super.onPostExecute(unused);
				// The listener runs before flagEndAsync, so anything it does synchronously happens
				// before the end is flagged.
				listener.onQueryInventoryFinished(null, null);
								
	            flagEndAsync();
			}
		};
		
		// AsyncTask.execute must be called from the main thread; onPreExecute runs synchronously
		// inside this call, before the background step.
		async.execute();
	}
	
	
	@Override
	protected void do_launchPurchaseFlow(final Activity act, final String sku, final String itemType, final int requestCode, final IabHelper.OnIabPurchaseFinishedListener listener, final String extraData)
	{
		AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void,Void>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				flagStartAsync("launchPurchaseFlow");
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				bfgLog.d(TAG,"Begin executing launchPurchaseFlow.");
				bfgLog.d(TAG,"Complete executing launchPurchaseFlow.");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void unused)
			{
				super.onPostExecute(unused);
				
				listener.onIabPurchaseFinished(null, null);
				
	            flagEndAsync();
			}
		};
		
		async.execute();
	}
	
	@Override
	protected void do_consumeAsyncInternal(final List<GooglePurchase> purchases, final IabHelper.OnConsumeFinishedListener singleListener, final IabHelper.OnConsumeMultiFinishedListener multiListener) 
	{
		AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void,Void>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				flagStartAsync("consume");
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				bfgLog.d(TAG,"Begin executing consumeAsyncInternal.");

				bfgLog.d(TAG,"Complete executing consumeAsyncInternal.");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void unused)
			{
				super.onPostExecute(unused);
				
				// Only singleListener is invoked, and unconditionally, so it must be non-null for
				// this method.
				singleListener.onConsumeFinished(null, null);
				
				flagEndAsync();
			}
		};
		
		async.execute();
	}
}
