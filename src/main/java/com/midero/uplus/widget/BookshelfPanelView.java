/*
 * Shows a list of UPlusNode books as a swipeable shelf with four covers per page and one dot per
 * page. When type is 0, a trailing "add" cover follows the last book. setData is the entry point:
 * it clears earlier views, computes the page count, inflates every page up front into the
 * ViewPager, builds the dots, re-attaches the inflated panel, and then highlights the selected
 * book and its page. Clicks and long clicks report deletions, selections and add requests to a
 * PopWinListener, and ask the owning BookshelfPanelWindow, through its WindowListener, to close.
 * Delete mode lives in the static longClicked flag together with
 * BookshelfPanelWindow.notLongClick, so both classes share that state.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.MoreResourceActivity;
import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class BookshelfPanelView extends LinearLayout implements
		View.OnClickListener {

	private LayoutInflater mInflater;
	/**
	 * Number of pages, the item count divided by four and rounded up. The count includes the add
	 * cover when type is 0.
	 */
	private int mTotalPage;

	private Context mContext;
	/**
	 * Every cover slot of every page, four per page in page order, so index i is the slot for item
	 * position i. Filled by initCoverBlocks.
	 */
	private List<View> itemViewList = new ArrayList<View>();
	private List<ImageView> dotViews = new ArrayList<ImageView>();
	/**
	 * Delete icons of the visible covers in position order, so index i belongs to dataList item i.
	 * The add cover's icon is appended last.
	 */
	private List<ImageView> delBookImgViews = new ArrayList<ImageView>();
	private final int SELECTE_CIRCLE_ID = R.drawable.green_circle3;
	private final int DEFAULT_CIRCLE_ID = R.drawable.gray_circle1;
	private LinearLayout dotsParent;
	private ScrollViewPager mViewPager;
	/**
	 * Zero-based page shown by the pager. It is set from the selected item during setData and from
	 * swipes in pageChangedListener.
	 */
	private int currentPageNo = 0;
	/**
	 * Position in dataList of the highlighted book. It keeps its earlier value when setData gets
	 * an out-of-range index.
	 */
	private int currentSelectedItem = 0;
	private View[] coversView;
	/**
	 * 0 means the shelf ends with an extra add cover; any other value shows books only.
	 */
	private int type = 0;
	private PopWinListener mListner;
	private View panelView;
	/**
	 * True means the delete icons are hidden, and a long click flips it. It is static, so it is
	 * shared by every panel, and BookshelfPanelWindow resets it to true before each show.
	 */
	public static boolean longClicked = true;
	private BookshelfPanelWindow.WindowListener winListener;
	private List<UPlusNode> dataList;
	private QueryPackageBusiness queryPackageBusiness = new QueryPackageBusiness();
	
	public BookshelfPanelView(Context context,int addmoreType, int type) {
		super(context);
		init(context,addmoreType, type);
	}

	public BookshelfPanelView(Context context, AttributeSet attrs,int addmoreType, int type) {
		super(context, attrs);

		init(context,addmoreType, type);
		this.type = type;
	}
	/**
	 * Compared with HAVE_ADDVIEW to allow delete mode, and passed on as the resource type when the
	 * add cover is clicked.
	 */
	private int addMoreResType;
	private void init(Context context,int addmoreType, int type) {
		mContext = context;
		addMoreResType=addmoreType;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);

		// Inflated once here. setData attaches it to this layout after removeCache detaches it, so
		// the same panel is reused on every refresh.
		panelView = mInflater.inflate(R.layout.bookshelf_panel, null);

		View topView = panelView.findViewById(R.id.cancel_view);
		topView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (winListener != null)
					winListener.onCancelClick();
			}
		});

		mViewPager = (ScrollViewPager) panelView
				.findViewById(R.id.scrollviewpager);
		mViewPager.setOnPageChangeListener(pageChangedListener);
		dotsParent = (LinearLayout) panelView.findViewById(R.id.page_dot_flag);
		dotsParent.setOnClickListener(this);

	}

	/**
	 * Example: five books with type 0 give a length of six, and 6 / 4 = 1 plus one for the
	 * remainder makes two pages. The order of steps matters. initViewPager fills itemViewList and
	 * sets currentPageNo before the pager is moved. addDotView must run before updateDotView reads
	 * dotViews. updateItemSelectedStatus needs the cover slots. A null list leaves the view empty,
	 * because removeCache has already run.
	 */
	public void setData(List<UPlusNode> datas, int selectedItemNo) {
		this.removeCache();
		
		if (datas != null) {
			this.dataList = datas;
			int length = dataList.size();
			// An index outside the list keeps the earlier selection instead of failing.
			if (selectedItemNo >= 0 && selectedItemNo < length) {
				currentSelectedItem = selectedItemNo;
			}
			if (type == 0) {
				length++;
			}
			mTotalPage = length / 4;
			if (length % 4 > 0) {
				mTotalPage++;
			}

			this.initViewPager();
			this.addDotView();
			this.initViewPagerParams();

			this.addView(panelView);

			mViewPager.setCurrentItem(currentPageNo);
			this.updateDotView();
			this.updateItemSelectedStatus();
		}
	}

	/**
	 * Clears the per-data lists so slot and icon indices start again from zero. removeAllViews
	 * also detaches panelView so it can be added again.
	 */
	private void removeCache(){
		this.removeAllViews();
		itemViewList.clear();
		delBookImgViews.clear();
		dotViews.clear();
		dotsParent.removeAllViews();
	}
	
	public void setListner(PopWinListener listner) {
		mListner = listner;
	}

	public void setWinListener(BookshelfPanelWindow.WindowListener winListener) {
		this.winListener = winListener;
	}

	

	/**
	 * A single page gets no dots. Each dot is 15 dp square with 6 px padding, added in page order
	 * so dot i matches page i.
	 */
	private void addDotView() {
		if (mTotalPage == 1)
			return;
		for (int i = 0; i < mTotalPage; i++) {
			ImageView dotImg = new ImageView(mContext);
			dotImg.setLayoutParams(new ViewGroup.LayoutParams(UplusUtils
					.dip2px(mContext, 15), UplusUtils.dip2px(mContext, 15)));
			dotImg.setImageResource(R.drawable.gray_circle1);
			dotImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			dotImg.setPadding(6, 6, 6, 6);
			dotsParent.addView(dotImg);
			dotViews.add(dotImg);
		}
	}

	private void updateDotView() {
		if (mTotalPage == 1)
			return;
		for (int i = 0; i < mTotalPage; i++) {
			ImageView dot = dotViews.get(i);
			int currentCircyleId = (i == currentPageNo) ? SELECTE_CIRCLE_ID
					: DEFAULT_CIRCLE_ID;
			dot.setImageResource(currentCircyleId);
		}
	}

	/**
	 * Every page is inflated here and held by the adapter, which only adds and removes these fixed
	 * views.
	 */
	private void initViewPager() {
		List<View> list = new ArrayList<View>();
		for (int i = 1; i <= mTotalPage; i++) {
			View view = mInflater.inflate(R.layout.common_book_cover, null);
			initCoverBlocks(view, i);
			list.add(view);
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(list);

		mViewPager.setAdapter(adapter);
	}

	private View cover;
	private View coverPageView;

	/**
	 * Fills one page, with currentPage counted from 1. Example: with six items on page 2,
	 * startPosition is 4 and endPosition is min(8, 6) = 6, so slots 4 and 5 show and slots 6 and 7
	 * stay invisible. Each cover is tagged with its position, which onClick reads back.
	 */
	private void initCoverBlocks(View view, int currentPage) {

		coversView = new View[4];
		coversView[0] = view.findViewById(R.id.book_cover1);
		coversView[1] = view.findViewById(R.id.book_cover2);
		coversView[2] = view.findViewById(R.id.book_cover3);
		coversView[3] = view.findViewById(R.id.book_cover4);

		for (int j = 0; j < coversView.length; j++) {
			// All four slots start hidden and are registered even when empty, which keeps
			// itemViewList indices aligned with item positions.
			coversView[j].setVisibility(View.INVISIBLE);
			itemViewList.add(coversView[j]);
		}

		coverPageView = view.findViewById(R.id.cover_page);
		coverPageView.invalidate();
		// Clicks on the page background go to onClick, where they end delete mode if it is on.
		coverPageView.setOnClickListener(this);

		int startPosition = (currentPage - 1) * 4;
		int endPosition;

		int length = dataList.size();
		if (type == 0) {
			length += 1;
		}
		if (currentPage * 4 < length) {
			endPosition = currentPage * 4;
		} else {
			endPosition = length;
		}

		for (int i = startPosition; i < endPosition; i++) {

			cover = coversView[i - startPosition];
			cover.setVisibility(View.VISIBLE);
			cover.setTag(i);
			// The position equal to dataList.size() is the add cover, which gets no long-click
			// listener and so cannot start delete mode.
			if (i != dataList.size()) {
				cover.setOnLongClickListener(longClickListener);				
			}
			
			// itemViewList.get(i) is the same view as cover, because slot indices match positions.
			final ImageView delBookImgView = (ImageView) itemViewList.get(i)
					.findViewById(R.id.book_deleted);
			delBookImgView.setOnClickListener(this);
			delBookImgViews.add(delBookImgView);

			cover.setOnClickListener(this);

			final LinearLayout infoView = (LinearLayout) cover
					.findViewById(R.id.book_info);

			ImageView coverLabelView = (ImageView) cover
					.findViewById(R.id.cover_label);
			ImageView coverImgView = (ImageView) cover
					.findViewById(R.id.book_cover);
			View coverBackView = cover.findViewById(R.id.book_cover_bg_view);

			if (i != dataList.size()) {
				TextView bookNameView = (TextView) cover
						.findViewById(R.id.book_name);
				infoView.setVisibility(View.VISIBLE);

				UPlusNode node = dataList.get(i);
				// Records which page holds the selected book so setData can open the pager on it.
				if (i == currentSelectedItem) {
					currentPageNo = currentPage - 1;
				}

				if (node instanceof ProblemPackage) {
					ProblemPackage pkg = (ProblemPackage) node;
					setBookCover(pkg, coverImgView);
					
					bookNameView.setText(queryPackageBusiness.getPackageShowName(pkg));
					
					coverImgView.setTag(infoView);
				}
			} else {
				// the trailing "add" cover
				coverImgView.setClickable(true);
				coverImgView.setImageResource(R.drawable.add_new_book_bg);

				// The add image is tagged with its position, which equals dataList.size(), so
				// onClick treats a tap on it as an add request.
				coverImgView.setTag(i);
				coverImgView.setOnClickListener(this);
				coverImgView.setVisibility(View.VISIBLE);
				TextView tv = (TextView) cover.findViewById(R.id.book_name);
				coverBackView.setBackgroundResource(R.color.transparent);
				coverLabelView.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);
				infoView.setVisibility(View.INVISIBLE);
				// The add cover is always the last item, so nothing follows it.
				break;
			}
		}
	}
	
	/**
	 * Acts only when addMoreResType is HAVE_ADDVIEW. It toggles the delete icons of the books,
	 * never the add cover, and sets BookshelfPanelWindow.notLongClick to false so the window skips
	 * its next delayed dismiss. Returning true consumes the event, so no click follows the long
	 * press.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			if (addMoreResType == HAVE_ADDVIEW) {
				if (longClicked) {
					for (int i = 0; i < dataList.size(); i++) {
						delBookImgViews.get(i).setVisibility(View.VISIBLE);
					}
					longClicked = false;
					
				} else {
					for (int i = 0; i < dataList.size(); i++) {
						delBookImgViews.get(i).setVisibility(View.INVISIBLE);
					}
					longClicked = true;
				}
				BookshelfPanelWindow.notLongClick = false;
				
			}
			
			return true;
		}
	};
	
	
	private void setBookCover(ProblemPackage pkg,ImageView coverView){
		if(pkg!=null){
			// Junior-phase packages get the default cover; every other phase gets the senior
			// cover.
			if(pkg.getStudyPhase()==Constant.PhaseType.JUNIOR_TYPE){
				coverView.setImageResource(R.drawable.default_book_cover);
			}else{
				coverView.setImageResource(R.drawable.senior_book_cover);
			}
		}
	}
	
	
	/**
	 * The pager height is the cover image height plus 100 px.
	 */
	private void initViewPagerParams() {

		ViewGroup.LayoutParams para = mViewPager.getLayoutParams();
		int height = this.getBitmapHeight(null);
		para.height = height + 100;
		mViewPager.setLayoutParams(para);
	}

	/**
	 * Decodes the default cover drawable, which decodeResource scales for the screen density, and
	 * returns its height in pixels. Returns 300 if decoding gives null.
	 */
	private int getBitmapHeight(String path) {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.default_book_cover);
		int height = 300;
		if (bitmap != null) {
			height = bitmap.getHeight();
		}
		return height;
	}

	/**
	 * Serves the pre-inflated pages. The page view itself is the key object, so isViewFromObject
	 * is an identity check.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private List<View> list;

		public ViewPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(list.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(list.get(arg1));
			return list.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	private ViewPager.OnPageChangeListener pageChangedListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pageNo) {
			// Keeps the dots in step with swipes; the selected book does not change.
			currentPageNo = pageNo;
			BookshelfPanelView.this.updateDotView();
		}

	};

	/**
	 * Checks run in this order. A delete icon reports onItemDelete with its position. Otherwise,
	 * while delete mode is on, any click only hides the icons and ends it, and clicks on the dot
	 * row do nothing. An Integer tag equal to dataList.size() marks the add cover, which closes
	 * the window, reports onAddClick and opens the resource screen. A tap on the already selected
	 * book just closes the window. Any other book becomes selected and is reported through
	 * onItemSelected, and the window is asked to close only when a PopWinListener is set.
	 */
	@Override
	public void onClick(View view) {

		for (int i = 0; i < delBookImgViews.size(); i++) {
			if (view == delBookImgViews.get(i)) {
				if (mListner != null) {
					mListner.onItemDelete(this.dataList.get(i), i);
				}
				return;
			}
		}

		if (!longClicked) {
			for (int i = 0; i < dataList.size(); i++) {
				delBookImgViews.get(i).setVisibility(View.INVISIBLE);
				longClicked = true;
			}
			
			// Makes the window skip its next delayed dismiss.
			BookshelfPanelWindow.notLongClick = false;
			
			return;
		}
		if (view == dotsParent) {
			return;
		}
		Object tag = view.getTag();
		
		int selectedItem = 0;
		if (tag != null && tag instanceof Integer) {
			selectedItem = (Integer) tag;
			if (selectedItem == dataList.size()) {
				if (winListener != null) {
					winListener.onItemClick();
				}
				if (mListner != null) {
					mListner.onAddClick();
				}
				goTopicStore(addMoreResType);
				return;
			} else {
				if (selectedItem == currentSelectedItem) {
					if (winListener != null) {
						winListener.onItemClick();
					}
					return;
				} else {
					currentSelectedItem = selectedItem;
					this.updateItemSelectedStatus();
				}
			}
			if (mListner != null) {
				mListner.onItemSelected(this.dataList.get(selectedItem),
						selectedItem);

				if (winListener != null) {
					winListener.onItemClick();
				}
			}

		}

	}

	/**
	 * Highlights the selected book's background and clears the rest. The add cover slot is never
	 * touched, because the loop stops at dataList.size().
	 */
	private void updateItemSelectedStatus() {
		for (int i = 0; i < this.dataList.size(); i++) {
			View v = itemViewList.get(i);
			View coverBackView = v.findViewById(R.id.book_cover_bg_view);
			if (i == currentSelectedItem) {
				coverBackView.setBackgroundResource(R.drawable.book_item_focus_bg);
			} else {
				coverBackView.setBackgroundResource(R.color.transparent);
			}
		}
	}

	private void goTopicStore(int type) {
		toMoreResourceActivity(type);
	}

	public final static int HAVE_ADDVIEW = 0;//有添加资源
	public final static int NO_ADDVIEW = 1;//无添加资源
	/**
	 * Type 0 returns without starting anything. Types 1 and 2 first log their add event, and any
	 * other value starts the screen with no event. The type travels in the MORE_TYPE extra.
	 */
	private void toMoreResourceActivity(int type) {

		switch (type) {
		case 0:
			return;
		case 1:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_STAGE_ADD_BOOK, "c_stage_add_book", "");
			break;
		case 2:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SPRINT_ADD_PAPER, "c_sprint_add_paper", "");
			break;
		default:
			break;
		}
		Intent intent = new Intent(mContext, MoreResourceActivity.class);
		intent.putExtra(MoreResourceActivity.MORE_TYPE, type);
		mContext.startActivity(intent);
	}

}
