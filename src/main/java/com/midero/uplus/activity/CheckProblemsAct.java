/*
 * Lists the test problem names read from the file given by UserDirHelper, one name per line. The
 * user can tap a name or type an id into the search field. Either path downloads that one problem
 * with ProblemsDownloadTask and, on success, opens TestProblemActivity with the id in the
 * "problemId" extra. A progress dialog covers the download, and the success and failure callbacks
 * both close it.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.midero.uplus.R;
import com.midero.uplus.asynctask.ProblemsDownloadTask;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.utils.UplusUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class CheckProblemsAct extends BaseActivity {

	private View searchView;
	private EditText editText;
	private ListView problemsListView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_check_problems);
		initData();
		initView();
	}

	private void initData() {

	}

	private void initView() {
		searchView = findViewById(R.id.search_button);
		searchView.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.edit_text);
		problemsListView = (ListView) findViewById(R.id.local_problems_list_view);
		// The list is read once when the screen is created and is not reloaded after a download.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getLocalTestProblemNames());
		problemsListView.setAdapter(adapter);
		problemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped line's text is used directly as the problem id.
				String item = String.valueOf(parent.getItemAtPosition(position));
				downloadProblems(item);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == searchView) {
			// Only an empty field is rejected; the text is not trimmed, so spaces are sent as part
			// of the id.
			final String id = editText.getText().toString();
			if (TextUtils.isEmpty(id)) {
				UplusUtils.showToast(this, "输入正确的id", Gravity.CENTER);
			} else {
				downloadProblems(id);
			}
		}
	}

	/**
	 * Wraps the single id in a list because the task takes a list. Progress updates are ignored.
	 * Success opens the problem using the captured problemId rather than the id the callback
	 * reports.
	 */
	private void downloadProblems(final String problemId) {
		showProgressDialog(getString(R.string.data_loading));
		List<String> problemIds = new ArrayList<String>();
		problemIds.add(problemId);
		ProblemsDownloadTask problemsTask = new ProblemsDownloadTask(problemIds);
		problemsTask.setDownloadListener(new ProblemsDownloadTask.ProblemDownloadListener() {

			@Override
			public void updateProgress(String id, int difficulty, int progress) {
				
			}

			@Override
			public void downloadSuccess(String id, int difficulty) {
				dismissProgressDialog();
				Intent intent = new Intent(CheckProblemsAct.this, TestProblemActivity.class);
				intent.putExtra("problemId", problemId);
				startActivity(intent);
			}

			@Override
			public void downloadFalse(String id, int difficulty, int progresBarSize) {
				dismissProgressDialog();
				UplusUtils.showToast(CheckProblemsAct.this, getString(R.string.data_loaded_failed), Gravity.CENTER);
			}
		});
		problemsTask.execute();
	}
	
	private List<String> getLocalTestProblemNames(){
		File localProblems = UserDirHelper.getTestProblemsFile();
		// A missing file yields an empty list, so the screen still shows with nothing in it.
		if (!localProblems.exists()) {
			return new ArrayList<String>();
		}
		List<String> names = new ArrayList<String>();
		try {
			FileReader fr = new FileReader(localProblems);
			BufferedReader reader = new BufferedReader(fr);
			String line = reader.readLine();
			while (line != null) {
				names.add(line);
				line = reader.readLine();
			}
		} catch (Exception e) {
			// keep the lines read before the failure
		}
		return names;
	}
}
