/*
 * Builds a header pager with one page per chapter node plus an optional final unit/term page, and
 * a row of small tags under it marking the current page. setChapters stores the list and flag,
 * then rebuilds pages through getChapterViews, which also recreates the tags and selects the
 * current item. chapterViews and tagList are reused lists kept in step, one tag per page, with the
 * unit tag last when haveUnitOrTerm is true. The practice-count methods act on the num_text view
 * of the pager's current page. The class itself calls refreshTags only when rebuilding pages.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.BasePagerAdapter;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步练习或测试章节头部视图
 */

public class ChapterHeadViewHolder {

	private Context context;
	public View mainView;
	public ViewPager viewPager;
	private ViewGroup tagsLayout;
	private BasePagerAdapter chapterPagerAdapter;
	/**
	 * 目录标签
	 */
	private List<ImageView> tagList;
	private List<UPlusNode> chapters;
	private List<View> chapterViews;
	public ImageView operationImgView;
	private boolean haveUnitOrTerm = false;

	public ChapterHeadViewHolder(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		mainView = LayoutInflater.from(context).inflate(
				R.layout.sync_chapter_layout, null);
		viewPager = (ViewPager) mainView.findViewById(R.id.viewpager);
		tagsLayout = (ViewGroup) mainView.findViewById(R.id.tags);
		// chapters is still null here, so the adapter starts with an empty list and no tags are
		// created.
		chapterPagerAdapter = new BasePagerAdapter(getChapterViews());
		viewPager.setAdapter(chapterPagerAdapter);
		operationImgView = (ImageView) mainView.findViewById(R.id.operation);
	}

	public void setChapters(List<UPlusNode> chapters, boolean haveUnitOrTerm) {
		this.chapters = chapters;
		this.haveUnitOrTerm = haveUnitOrTerm;
		// Detaching the adapter before changing its list and reattaching it makes the pager
		// rebuild its pages from the new list.
		viewPager.setAdapter(null);
		chapterPagerAdapter.setViewList(getChapterViews());
		viewPager.setAdapter(chapterPagerAdapter);
	}

	/**
	 * The same list object is cleared and refilled, so the list held by the adapter changes too.
	 * With null chapters it returns empty and leaves the old tags in place. Example: 3 chapters
	 * with haveUnitOrTerm gives 4 pages and 4 tags, the last a unit tag.
	 */
	private List<View> getChapterViews() {
		if (chapterViews == null) {
			chapterViews = new ArrayList<View>();
		} else {
			chapterViews.clear();
		}
		if (chapters == null) {
			return chapterViews;
		}
		for (UPlusNode cNode : chapters) {
			chapterViews.add(getChapterView(cNode));
		}
		if (haveUnitOrTerm) {
			// 如果包含单元或学期，再添加单元/学期章节视图
			chapterViews.add(getUnitView());
		}
		createTags(chapterViews.size(), haveUnitOrTerm);
		// The current item may exceed the new page count; refreshTags clamps it to the last tag.
		refreshTags(viewPager.getCurrentItem());
		return chapterViews;
	}

	private View getChapterView(UPlusNode cNode) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.sync_chapter_item, null);
		TextView indexText = (TextView) contentView
				.findViewById(R.id.chapter_index);
		TextView chapterNameText = (TextView) contentView
				.findViewById(R.id.chapter_name);
		TextView infoText = (TextView) contentView
				.findViewById(R.id.chapter_info);
		String contentStr = cNode == null ? null : cNode.getDescription();
		// A missing description, or the literal text "null", falls back to the default info
		// string.
		if (TextUtils.isEmpty(contentStr) || "null".equals(contentStr)) {
			contentStr = context.getString(R.string.default_chapter_info);
		}
		infoText.setText(contentStr);
		String[] tittleArr = getContentStrArr(cNode.getName());
		indexText.setText(tittleArr[0]);
		chapterNameText.setText(tittleArr[1]);
		return contentView;
	}

	private View getUnitView() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.sync_unit_chapter_item, null);
		return contentView;
	}
	/**
	 * 获取前两个非空字符串
	 */
	private String[] getContentStrArr(String contentStr) {
		// Splitting on single spaces leaves empty pieces for runs of spaces, which are skipped: "1
		// Addition" gives "1" and "Addition". A one-word name leaves the second slot "", and words
		// after the second are dropped.
		String[] resultStrArr = new String[] { "", "" };
		if (!TextUtils.isEmpty(contentStr)) {
			int index = 0;
			String[] strArr = contentStr.split(" ");
			for (String str : strArr) {
				if (index >= 2) {
					break;
				}
				if (!TextUtils.isEmpty(str)) {
					resultStrArr[index++] = str;
				}
			}
		}
		return resultStrArr;
	}
	/**
	 * 设置练习题量
	 */
	public void setPracticeNum(int num)
	{
		// Does nothing when the current page has no num_text TextView, e.g. the unit page if its
		// layout lacks one.
		TextView numTextView = getCurrentNumView();
		if(numTextView != null)
		{
			numTextView.setVisibility(View.VISIBLE);
			numTextView.setText(context.getString(R.string.practiced_str, num+""));
		}
	}
	public void hidePracticeNum()
	{
		TextView numTextView = getCurrentNumView();
		if(numTextView != null)
		{
			numTextView.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取选中tab的练习题量显示控件
	 */
	public TextView getCurrentNumView()
	{
		TextView result = null;
		if(viewPager != null && chapterViews != null)
		{
			View view = null;
			int index = viewPager.getCurrentItem();
			// An empty page list or an out-of-range item yields null instead of throwing.
			if(index < chapterViews.size())
			{
				view = chapterViews.get(index).findViewById(R.id.num_text);
			}
			if(view != null && view instanceof TextView)
			{
				result = (TextView)view;
			}
		}
		return result;
	}
	/**
	 * 刷新目录标签状态
	 */
	public void refreshTags(int selectPosition) {
		if (tagList == null || tagList.isEmpty()) {
			return;
		}
		// Clamps an out-of-range position, e.g. current item 5 with 3 tags selects tag 2.
		if (selectPosition >= tagList.size()) {
			selectPosition = tagList.size() - 1;
		}
		for (int index = 0; index < tagList.size(); index++) {
			if (selectPosition == index) {
				tagList.get(index).setSelected(true);
			} else {
				tagList.get(index).setSelected(false);
			}
		}
	}

	/**
	 * 创建带标签的目录
	 */
	private void createTags(int length, boolean haveUnitTag) {
		if (tagList == null) {
			tagList = new ArrayList<ImageView>();
		} else {
			tagList.clear();
		}
		tagsLayout.removeAllViews();
		for (int i = 0; i < length; i++) {
			ImageView tagImageView = null;
			// Only the last tag gets the unit style; i == 0 preselects the first tag until
			// refreshTags sets the real selection.
			if (haveUnitTag && i == length - 1) {
				// 创建单元标签
				tagImageView = getUnitTagView(i == 0);
			} else {
				// 创建章节标签
				tagImageView = getTagView(i == 0);
			}
			tagsLayout.addView(tagImageView);
			tagList.add(tagImageView);
		}
	}

	private ImageView getTagView(boolean b) {
		ImageView tagView = getTagBaseImageView();
		tagView.setImageResource(R.drawable.chapter_tag_selector);
		tagView.setSelected(b);
		return tagView;
	}

	private ImageView getUnitTagView(boolean b) {
		ImageView tagView = getTagBaseImageView();
		tagView.setImageResource(R.drawable.unit_tag_selector);
		tagView.setSelected(b);
		return tagView;
	}

	private ImageView getTagBaseImageView() {
		ImageView tagView = new ImageView(context);
		// Tags are 15dp squares; the padding of 6 is in raw pixels, not dp.
		tagView.setLayoutParams(new ViewGroup.LayoutParams(UplusUtils.dip2px(context, 15),
				UplusUtils.dip2px(context, 15)));
		tagView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		tagView.setPadding(6, 6, 6, 6);
		return tagView;
	}
}
