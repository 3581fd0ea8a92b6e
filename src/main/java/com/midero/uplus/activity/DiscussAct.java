/*
 * Hosts the discussion list: one DiscussFragment is placed in the content frame, the title
 * drop-down picks the post scope and a radio group picks the subject. Both choices are stored in
 * the shared DiscussManager singleton, and the fragment reloads only when the manager accepts the
 * change. The chosen scope is also kept in scopType so that it can be written back to the manager
 * on every resume.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.fragment.DiscussFragment;
import com.midero.uplus.service.DiscussManager;
import com.midero.uplus.service.DiscussType;
import com.midero.uplus.widget.BaseListItemPopWindow;

/**
 * 答疑板块：全部问题、我的提问、我参与的，可按学科筛选
 */
public class DiscussAct extends BaseActivity {

	private TextView titleText;
	private DiscussFragment discussFragment = new DiscussFragment();
	private BaseListItemPopWindow scopPopWindow;
	private DiscussType.PostType scopType = DiscussType.PostType.All;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_activity);
		// Both filters are reset before the fragment is attached, so the list starts from this
		// activity's scope and from all subjects.
		DiscussManager.getInstance(this).setCurrentScopType(scopType);
		DiscussManager.getInstance(this).setCurrentSubjectType(DiscussType.SubjectType.All);
		initView();
	}

	@Override
	protected void onResume() {
		// 单题讨论页会把范围改为TopicType，回来时恢复
		DiscussManager.getInstance(this).setCurrentScopType(scopType);
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.back_view).setOnClickListener(this);
		findViewById(R.id.messages_btn).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tittle_text);
		titleText.setText(DiscussManager.getInstance(this).getCurrentScopName());
		titleText.setOnClickListener(this);

		RadioGroup subjectGroup = (RadioGroup) findViewById(R.id.subject_group);
		subjectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than math or English, including the all tab, falls back to
				// all subjects with subject id -1.
				switch (checkedId) {
				case R.id.subject_math:
					setSubjectType(DiscussType.SubjectType.Math, Constant.SubjectId.MATH);
					break;
				case R.id.subject_english:
					setSubjectType(DiscussType.SubjectType.English, Constant.SubjectId.ENGLISH);
					break;
				default:
					setSubjectType(DiscussType.SubjectType.All, -1);
					break;
				}
			}
		});

		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		tran.replace(R.id.frag_content, discussFragment);
		tran.commit();
	}

	private void setSubjectType(DiscussType.SubjectType subjectType, int subjectId) {
		// The fragment's subject id is set and the list reloaded only when the manager accepts the
		// new subject type.
		if (DiscussManager.getInstance(this).setCurrentSubjectType(subjectType)) {
			discussFragment.setSubjectId(subjectId);
			discussFragment.pullRefresh();
		}
	}

	private void showScopPopWindow() {
		// The pop-up is built once with the scope names and then reused; the clicked position is
		// passed to the manager as the scope index.
		if (scopPopWindow == null) {
			scopPopWindow = new BaseListItemPopWindow(this, DiscussManager.getInstance(this).getScopTypeNames());
			scopPopWindow.setOnItemClickListener(new BaseListItemPopWindow.OnItemClickCallback() {
				@Override
				public void onItemClick(int position, String content) {
					scopPopWindow.dismiss();
					if (DiscussManager.getInstance(DiscussAct.this).setCurrentScopType(position)) {
						// The type is read back from the manager so that onResume restores the
						// scope the user actually picked.
						scopType = DiscussManager.getInstance(DiscussAct.this).getCurrentScopType();
						titleText.setText(content);
						discussFragment.pullRefresh();
					}
				}
			});
		}
		scopPopWindow.showAsDropDown(titleText);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.tittle_text:
			showScopPopWindow();
			break;
		case R.id.messages_btn:
			startActivity(new Intent(this, MyMessagesAct.class));
			break;
		}
	}
}
