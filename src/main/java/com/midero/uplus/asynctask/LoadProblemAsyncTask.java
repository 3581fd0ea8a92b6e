/*
 * Imports one ProblemSet's problem data through DataImportBusiness on a background thread while a
 * progress dialog is shown. The dialog is created and shown in onPreExecute and dismissed either
 * in onCancelled or in onPostExecute. onPostExecute then sends the handler a message with what
 * WHAT whose Bundle holds a LOAD_RESULT boolean.
 */
package com.midero.uplus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midero.uplus.R;
import com.midero.uplus.business.DataImportBusiness;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.widget.ProgressDialog;

public class LoadProblemAsyncTask extends AsyncTask<String, Integer, Bundle> {
	public static final String LOAD_RESULT = "loadResult";
	public static final int WHAT = 278;
	private ProblemSet problemSet;
	private ProgressDialog progressDialog;
	private Context context;
	private Handler handler;

	public LoadProblemAsyncTask(Context context, Handler handler,
			ProblemSet problemSet) {
		this.handler = handler;
		this.context = context;
		this.problemSet = problemSet;
	}

	@Override
	protected void onPreExecute() {
		createProgressDialog();
		progressDialog.show();
	}

	/**
	 * The dialog is built only once, so running onPreExecute again reuses it.
	 */
	private void createProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context, ProgressDialog.DIALOG_NO_ICON);
			progressDialog
					.setMessage(context.getString(R.string.problem_loading));
		}
	}

	private void cancelProgressDialog() {
		// Any exception from dismiss is ignored, so onPostExecute still goes on to send the result
		// message.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = new Bundle();
		DataImportBusiness dataImportBusiness = new DataImportBusiness();
		// The boolean returned by importEntity becomes the LOAD_RESULT flag.
		if(dataImportBusiness.importEntity(problemSet, null)){
			result.putBoolean(LOAD_RESULT, true);
		}else{
			result.putBoolean(LOAD_RESULT, false);
		}
		
		return result;
	}

	@Override
	protected void onCancelled() {
		cancelProgressDialog();
	}

	@Override
	protected void onPostExecute(Bundle result) {
		Message msg = handler.obtainMessage();
		// A null result is replaced with a failed LOAD_RESULT, so the receiver always finds the
		// key.
		if(result == null){
			result = new Bundle();
			result.putBoolean(LOAD_RESULT, false);
		}
		cancelProgressDialog();
		msg.setData(result);
		msg.what = WHAT;
		msg.sendToTarget();
	}

}
