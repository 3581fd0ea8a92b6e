/*
 * Shows the classmate ranking screen: onCreate loads the layout, wires the back and share buttons
 * to onClick, and then puts a ClassmateRankFragment into the frag_content container. Tapping share
 * captures the whole root view as a bitmap and passes it, together with text and target links, to
 * a ShareHandler that is created on first use.
 */
package com.midero.uplus.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.midero.share.ShareHandler;
import com.midero.uplus.R;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ClassmateRankFragment;
import com.midero.uplus.widget.ShareDialog;

public class ClassmateRankAct extends BaseActivity {
	private View headBackView;
	private View shareBtn;
	private ClassmateRankFragment classRankFrag;// 同班同学排行榜
	private ShareHandler shareHandler;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classmate_rank_layout);
		initData();
		initView();
		showClassmateRankFrag();
	}

	private void initData() {
	}

	private void initView() {
		headBackView = findViewById(R.id.head_back);
		headBackView.setOnClickListener(this);
		shareBtn = findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(this);
		rootView=findViewById(R.id.root_view);
	}

	private void initTitleView() {
		TextView titleView = (TextView) findViewById(R.id.title_text);
		int subjectId = SettingManager.getInstance().getSubjectId();
		String title = titleView.getText().toString() + "-"
				+ ResourceUtil.getSubjectName(subjectId);
		titleView.setText(title);
	}

	/**
	 * The fragment instance is reused once it exists, and replace rather than add leaves only one
	 * fragment in the container on repeated calls.
	 */
	private void showClassmateRankFrag() {
		if (classRankFrag == null) {
			classRankFrag = new ClassmateRankFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frag_content, classRankFrag);
		ft.commit();
	}

	/**
	 * The ShareHandler is built on the first share and then reused for every later share in this
	 * activity.
	 */
	private void doShare() {
		if (shareHandler == null) {
			shareHandler = new ShareHandler(
					"com.midero.share.senior.analysis.classmate_rank");
		}
		shareHandler.doShare(this, ShareDialog.PIC_TYPE,
				getShareBundle());
	}

	private Bundle getShareBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("content", getString(R.string.share_exam_info));
		bundle.putString("tittle", getString(R.string.share_class_rank_tittle));
		// The image is captured at the moment of sharing, so it shows whatever the ranking
		// fragment currently displays; rootView is only set once initView has run.
		Bitmap bitmap = UplusUtils.viewToBitmap(rootView);
		bundle.putParcelable("imageObj", bitmap);
		bundle.putString("targetUrl", "http://www.share-site.example/");
		bundle.putString("wxTargetUrl", "http://www.share-site.example/");
		return bundle;
	}

	@Override
	public void onClick(View v) {
		// The base handling runs first, and then the share and back buttons are handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_btn:
			doShare();
			break;
		case R.id.head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
