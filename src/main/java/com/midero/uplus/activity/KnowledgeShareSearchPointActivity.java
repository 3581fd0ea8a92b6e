package com.midero.uplus.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.midero.uplus.R;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.ExamPointInfoDao;
import com.midero.uplus.knowledgeshare.SearchKnowledgePointAdapter;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.utils.ActivityUtils;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class KnowledgeShareSearchPointActivity extends BaseActivity {

	public static final int REQUEST_CODE_SEARCH_KNOWLEDGE = 1025;

	public static final String DATA_KEY_EXAM_POINT_LIST = "DATA_KEY_EXAM_POINT_LIST";
	public static final String DATA_KEY_EXAM_POINT = "DATA_KEY_EXAM_POINT";
	public static final String DATA_KEY_SUBJECT_ID = "DATA_KEY_SUBJECT_ID";

	private EditText mSearchView;

	private ListView mListView;
	private SearchKnowledgePointAdapter mAdapter;

	private View searchTip;
	private View sharpTip;

	private Cursor mCursor;
	private List<ExamPointInfo> examPointInfos;

	private int subjectId;
	private Rect mListViewVisibleRect = new Rect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_share_search_point_activity);
		subjectId = getIntent().getIntExtra(DATA_KEY_SUBJECT_ID, 0);
		examPointInfos = (List<ExamPointInfo>) getIntent().getSerializableExtra(DATA_KEY_EXAM_POINT_LIST);
		initView();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActivityUtils.initActivityBackBtn(this);
	}

	private void initView() {
		mSearchView = (EditText) findViewById(R.id.search_view);
		sharpTip = (View) findViewById(R.id.sharp_tip);
		searchTip = (View) findViewById(R.id.search_tip);
		mListView = (ListView) findViewById(R.id.point_list_view);

		mAdapter = new SearchKnowledgePointAdapter(this, mCursor);
		mAdapter.setExamPointInfos(examPointInfos);
		mListView.setAdapter(mAdapter);
		
		mSearchView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String newText = s.toString();
				if (newText.length() > 0) {
					mCursor = getCursor(newText);
					sharpTip.setVisibility(View.VISIBLE);
					searchTip.setVisibility(View.GONE);
				} else {
					if (mCursor != null) {
						mCursor.close();
						mCursor = null;
					}
					searchTip.setVisibility(View.VISIBLE);
					sharpTip.setVisibility(View.GONE);
				}
				mAdapter.refreshData(mCursor, newText);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d(TAG, "onItemClick position = " + position);
				Object object = mAdapter.getItem(position);
				if (object != null) {
					Cursor cursor = (Cursor) object;
					String knowledgeId = cursor.getString(cursor
							.getColumnIndex("_id"));
					boolean isContain = containExamPoint(knowledgeId);
					if(!isContain){
						String name = cursor.getString(cursor
								.getColumnIndex("examPoint"));
						LogUtil.d(TAG, "knowledgeId = " + knowledgeId);
						LogUtil.d(TAG, "name = " + name);

						ExamPointInfo pointInfo = new ExamPointInfo();
						pointInfo.setExamPointId(knowledgeId);
						pointInfo.setExamPoint(name);
						Intent intent = new Intent();
						intent.putExtra(DATA_KEY_EXAM_POINT, pointInfo);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						UplusUtils.showToast(KnowledgeShareSearchPointActivity.this,
								getString(
										R.string.search_point_is_contain),
								Gravity.CENTER);
					}	
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
				{
					hideSystemKeyBoard();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
	}

	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			mListView.clearTextFilter();
		} else {
			mListView.setFilterText(newText.toString());
		}
		return true;
	}

	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	private Cursor getCursor(String newText) {
		ExamPointInfoDao pointInfoDao = DaoManager.getInstance()
				.getExamPointInfoDao();
		return pointInfoDao
				.getExamPointCursor(newText, subjectId);
	}
	
	private boolean containExamPoint(String id){
		boolean isContain = false;
		if(!UplusUtils.isEmpty(examPointInfos)){
			for(ExamPointInfo pointInfo : examPointInfos){
				if(id.equals(pointInfo.getExamPointId())){
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void finish() {
		super.finish();
		hideSystemKeyBoard();
	}

}
