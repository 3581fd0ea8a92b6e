/*
 * Shows knowledge-share topics in a ViewPager with one list fragment per subject and a radio tab
 * bar kept in step with the pager. The content-type and category filters live in the shared
 * KnowledgeShareManager singleton: they are reset on create, changed through two drop-down
 * pop-ups, and each change calls onFragShow on the current page. While resumed, the activity is
 * subscribed to EventBus sticky events that drive the unread-message badge. A successful add-topic
 * result flags every page for refresh.
 */
package com.midero.uplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.TipManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.event.KnowledgeShareNewMsgEvent;
import com.midero.uplus.fragment.ListFragmentPagerAdapter;
import com.midero.uplus.knowledgeshare.KnowledgeShareManager;
import com.midero.uplus.knowledgeshare.KnowledgeShareTopic;
import com.midero.uplus.knowledgeshare.KnowledgeShareTopicListFragment;
import com.midero.uplus.utils.ActivityUtils;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.BaseListItemPopWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识共享：按学科分页的话题列表
 */
public class KnowledgeShareTopicListActivity extends BaseActivity {
	private static final int REQUEST_ADD_TOPIC = 1;

	/** 学科页，0为全部，-1为其他 */
	private static final int[] SUBJECT_IDS = { KnowledgeShareTopic.SubjectSpecialType.ALL, Constant.SubjectId.MATH,
			Constant.SubjectId.ENGLISH, Constant.SubjectId.CHINESE, Constant.SubjectId.PHYSICS, Constant.SubjectId.CHEMISTRY,
			Constant.SubjectId.BIOLOGICAL, Constant.SubjectId.HISTORY, Constant.SubjectId.GEOGRAPHY, Constant.SubjectId.POLITICAL,
			KnowledgeShareTopic.SubjectSpecialType.OTHER };
	/** 与类型、分组菜单的顺序一致 */
	private static final int[] CONTENT_TYPES = { KnowledgeShareTopic.ContentType.ALL,
			KnowledgeShareTopic.ContentType.GOOD, KnowledgeShareTopic.ContentType.NOTE,
			KnowledgeShareTopic.ContentType.EXPERIENCE, KnowledgeShareTopic.ContentType.ASK_PROBLEM };
	private static final int[] CATEGORY_TYPES = { KnowledgeShareTopic.CategoryType.ALL,
			KnowledgeShareTopic.CategoryType.HOT, KnowledgeShareTopic.CategoryType.OWN,
			KnowledgeShareTopic.CategoryType.FAVOR };

	private View titleLayout;
	private TextView contentTypeText;
	private TextView categoryTypeText;
	private TextView msgCountText;
	private RadioGroup subjectGroup;
	private ViewPager viewPager;
	private View addBtn;
	/**
	 * One fragment per SUBJECT_IDS entry, in the same order, so a pager position is also an index
	 * into SUBJECT_IDS.
	 */
	private List<KnowledgeShareTopicListFragment> fragments = new ArrayList<KnowledgeShareTopicListFragment>();
	private BaseListItemPopWindow contentTypeWindow;
	private BaseListItemPopWindow categoryTypeWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_share_topic_list_activity);
		// Filters are reset before initView so the first load uses the first menu entries, which
		// match the labels set on the two filter texts.
		KnowledgeShareManager.getInstance().setContentType(CONTENT_TYPES[0]);
		KnowledgeShareManager.getInstance().setCatgoryType(CATEGORY_TYPES[0]);
		initView();
	}

	private void initView() {
		ActivityUtils.initTabActivityMenuBtn(this);
		titleLayout = findViewById(R.id.title_layout);
		contentTypeText = (TextView) findViewById(R.id.content_type_text);
		contentTypeText.setText(KnowledgeShareManager.getInstance().getContentTypeNames()[0]);
		contentTypeText.setOnClickListener(this);
		categoryTypeText = (TextView) findViewById(R.id.category_type_text);
		categoryTypeText.setText(KnowledgeShareManager.getInstance().getCategoryTypeNames()[0]);
		categoryTypeText.setOnClickListener(this);
		findViewById(R.id.messages_btn).setOnClickListener(this);
		msgCountText = (TextView) findViewById(R.id.msg_count_text);
		addBtn = findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);

		subjectGroup = (RadioGroup) findViewById(R.id.subject_group);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < SUBJECT_IDS.length; i++) {
			fragments.add(KnowledgeShareTopicListFragment.newInstance(SUBJECT_IDS[i]));
			RadioButton tab = (RadioButton) inflater.inflate(R.layout.knowledge_share_subject_tab, subjectGroup, false);
			// Tab ids start at 1 so that a tab id minus one is the pager position, e.g. the third
			// subject's tab gets id 3 and shows page 2; this also keeps them apart from the -1
			// that RadioGroup reports when nothing is checked.
			tab.setId(i + 1);
			tab.setText(getSubjectName(SUBJECT_IDS[i]));
			subjectGroup.addView(tab);
		}
		subjectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unchecked state gives -1, which is ignored here, but the tab colours are
				// still refreshed.
				if (checkedId > 0) {
					viewPager.setCurrentItem(checkedId - 1);
				}
				updateTabColor();
			}
		});

		// viewPager is assigned after the check listener that uses it, which works because that
		// listener runs only on a check change, and the first check happens at the end of this
		// method.
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ListFragmentPagerAdapter<KnowledgeShareTopicListFragment>(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping checks the matching tab, whose callback then asks the pager for the page
				// it already shows.
				subjectGroup.check(position + 1);
				fragments.get(position).onFragShow();
			}
		});
		// Checking tab 1 at start gives the all tab its selected colour through the check
		// listener.
		subjectGroup.check(1);
	}

	private String getSubjectName(int subjectId) {
		if (subjectId == KnowledgeShareTopic.SubjectSpecialType.ALL) {
			return getString(R.string.subject_all_str);
		} else if (subjectId == KnowledgeShareTopic.SubjectSpecialType.OTHER) {
			return getString(R.string.subject_other_str);
		}
		return UplusUtils.getSubjectName(subjectId);
	}

	private void updateTabColor() {
		for (int i = 0; i < subjectGroup.getChildCount(); i++) {
			RadioButton tab = (RadioButton) subjectGroup.getChildAt(i);
			// Colours are recomputed for every tab on each check, so only the checked tab is
			// green.
			tab.setTextColor(getResources().getColor(tab.isChecked() ? R.color.app_green : R.color.text_color2));
		}
	}

	/**
	 * Relies on the pager position equalling the index in fragments, which holds because the
	 * adapter is built from that same list.
	 */
	private KnowledgeShareTopicListFragment getCurrentFragment() {
		return fragments.get(viewPager.getCurrentItem());
	}

	@Override
	protected void onResume() {
		super.onResume();
		msgCountText.setVisibility(View.GONE);
		// registerSticky delivers the last posted KnowledgeShareNewMsgEvent at once, so the badge
		// hidden just above reappears if a sticky event with unread messages is pending.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering on pause keeps badge updates from reaching the activity while it is not in
		// the foreground.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(KnowledgeShareNewMsgEvent event) {
		if (event.getUnreadCount() > 0) {
			msgCountText.setText(UplusUtils.getNumStr(event.getUnreadCount(), 1));
			msgCountText.setVisibility(View.VISIBLE);
		} else {
			msgCountText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// At most one hint is shown per focus gain: the add-button hint is tried only when the
			// list hint reports that it did not show.
			if (!TipManager.getInstance().showKnoledgeShareTopicListTip(titleLayout, subjectGroup)) {
				TipManager.getInstance().showKnoledgeShareTopicListAddBtnTip(addBtn);
			}
		}
	}

	private void showContentTypeWindow() {
		if (contentTypeWindow == null) {
			contentTypeWindow = new BaseListItemPopWindow(this, KnowledgeShareManager.getInstance()
					.getContentTypeNames());
			contentTypeWindow.setOnItemClickListener(new BaseListItemPopWindow.OnItemClickCallback() {
				@Override
				public void onItemClick(int position, String content) {
					contentTypeWindow.dismiss();
					contentTypeText.setText(content);
					// Only the current page gets onFragShow here; other pages get it when the
					// pager selects them.
					KnowledgeShareManager.getInstance().setContentType(CONTENT_TYPES[position]);
					getCurrentFragment().onFragShow();
				}
			});
		}
		contentTypeWindow.showAsDropDown(contentTypeText);
	}

	private void showCategoryTypeWindow() {
		if (categoryTypeWindow == null) {
			categoryTypeWindow = new BaseListItemPopWindow(this, KnowledgeShareManager.getInstance()
					.getCategoryTypeNames());
			categoryTypeWindow.setOnItemClickListener(new BaseListItemPopWindow.OnItemClickCallback() {
				@Override
				public void onItemClick(int position, String content) {
					categoryTypeWindow.dismiss();
					categoryTypeText.setText(content);
					KnowledgeShareManager.getInstance().setCatgoryType(CATEGORY_TYPES[position]);
					getCurrentFragment().onFragShow();
				}
			});
		}
		categoryTypeWindow.showAsDropDown(categoryTypeText);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.content_type_text:
			showContentTypeWindow();
			break;
		case R.id.category_type_text:
			showCategoryTypeWindow();
			break;
		case R.id.messages_btn:
			startActivity(new Intent(this, KnowledgeShareMessagesAct.class));
			break;
		case R.id.add_btn:
			startActivityForResult(new Intent(this, KnowledgeShareAddActivity.class), REQUEST_ADD_TOPIC);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_TOPIC && resultCode == Activity.RESULT_OK) {
			// Every page is flagged, but only the visible one gets onFragShow now; the others
			// receive it when the pager selects them.
			for (KnowledgeShareTopicListFragment fragment : fragments) {
				fragment.setNeedRefresh(true);
			}
			getCurrentFragment().onFragShow();
		}
	}
}
