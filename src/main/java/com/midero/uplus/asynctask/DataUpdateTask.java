/*
 * Runs a full question-library update behind a progress dialog: it loads preset data, updates
 * problems and problem sets, records analytics events, and shows a toast with the outcome. Both
 * steps always run, even if the first one fails. The needs-update flag is cleared whenever the
 * second step succeeds, whatever the first returned, and only when both succeed is the
 * "com.midero.uplus.datachanged" broadcast sent.
 */
package com.midero.uplus.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;

import com.baidu.mobstat.StatService;
import com.midero.uplus.R;
import com.midero.uplus.business.DataImportBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.utils.DataUpdateHandler;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

public class DataUpdateTask extends AsyncTask<String, Integer, Boolean> {
	private Context context;
	private ProgressDialog dialog;
	
	public DataUpdateTask(Context context) {
		this.context = context;
	}
	
    @Override
    protected void onPreExecute() {
    	// The dialog is created and shown on the UI thread before the background work starts, and
    	// dismissed in onPostExecute.
    	dialog = new ProgressDialog(context,
				ProgressDialog.DIALOG_NO_ICON);
		dialog.setMessage(context.getString(R.string.data_updating));
		dialog.show();
    }
    
    @Override
	protected Boolean doInBackground(String... params) {
    	DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_QLIB_WHOLE_UPDATE, "e_qlib_whole_update", "");
		long beginTime = System.currentTimeMillis();
		DataImportBusiness importBusiness = 
				new DataImportBusiness();
		DataUpdateHandler updatehandler = 
				new DataUpdateHandler();
		boolean isSuccess = importBusiness.addPresetData();
		boolean addResult = updatehandler.updateProblemAndProblemSet();
		// Clearing the flag depends only on the problem and problem set update, not on the preset
		// import.
		if(addResult){
			PreferStore preferStore = new PreferStore(context);
			preferStore.setNeesUpdateDataFlag(false);
		}
		long endTime = System.currentTimeMillis();
		LogUtil.d("uplus", "data update time: " + (endTime - beginTime));
		// Both steps succeeding logs the ok event. A failed import logs "importE" even if the
		// update also failed, and a failure of only the update step logs "updateE" plus a
		// StatService event.
		if(isSuccess && addResult){
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_QLIB_WHOLE_UPDATE_OK, "e_qlib_whole_update_ok", "");
		} else {
			if(!isSuccess) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_QLIB_WHOLE_UPDATE_FAILED, "e_qlib_whole_update_failed", "importE", "importE");
			} else {
				StatService.onEvent(context, "", "update");
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_QLIB_WHOLE_UPDATE_FAILED, "e_qlib_whole_update_failed", "updateE", "updateE");
			}
		}
		return isSuccess && addResult;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Errors while dismissing are ignored so the result toast still shows.
		try{
			if(dialog != null){
				dialog.dismiss();
			}
		}catch(Exception e){
			
		}
		// Only a full success notifies other components through the broadcast; failure only shows
		// a toast.
		if(result){
			context.sendBroadcast(new Intent("com.midero.uplus.datachanged"));
			UplusUtils.showToast(context,
					context.getString(R.string.data_update_success),
					Gravity.CENTER);
		}else{
			UplusUtils.showToast(context,
					context.getString(R.string.data_update_failed),
					Gravity.CENTER);
		}
	}
}
