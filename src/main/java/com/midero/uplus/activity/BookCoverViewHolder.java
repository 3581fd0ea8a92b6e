/*
 * Binds a book item onto a cover layout: the constructor looks up each child view once,
 * showCoverImg picks the cover drawable from the package type and grade level, and showCoverText
 * fills the subject, publisher, grade, fascicule and name texts. A holder rebound to another item
 * keeps any image, text or visibility that the new item's branch does not set, which is why
 * showCoverText first makes the four info texts visible again.
 */
package com.midero.uplus.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;

public class BookCoverViewHolder {

	public View bookView;
	public ImageView bookCoverImg;
	public ImageView labelImg;

	public View progressView;
	public ProgressBar progressBar;

	public View bookInfoView;
	public TextView subjectText;
	public TextView publisherText;
	public TextView gradeText;
	public TextView bookNameText;
	public TextView fasciculeText;

	public BookCoverViewHolder(View bookView) {
		this.bookView = bookView;
		this.bookCoverImg = (ImageView) bookView.findViewById(R.id.book_cover);
		this.labelImg = (ImageView) bookView.findViewById(R.id.cover_label);

		this.progressView = bookView.findViewById(R.id.progress_view);
		// The bar is searched inside progressView, not the whole item, so the layout must nest
		// progress_bar under progress_view.
		this.progressBar = (ProgressBar) progressView.findViewById(R.id.progress_bar);

		this.bookInfoView = bookView.findViewById(R.id.book_info);
		this.subjectText = (TextView) bookView.findViewById(R.id.subject_name);
		this.publisherText = (TextView) bookView.findViewById(R.id.publisher);
		this.gradeText = (TextView) bookView.findViewById(R.id.grade_level);
		this.bookNameText = (TextView) bookView.findViewById(R.id.book_name);
		this.fasciculeText = (TextView) bookView.findViewById(R.id.fascicule);
	}


	/**
	 * Shows the progress area on every call; nothing in this class hides it again.
	 */
	public void updateProgressBar(int progress) {
		progressView.setVisibility(View.VISIBLE);
		progressBar.setProgress(progress);
	}


	public void showCoverImg(Commidity commidity) {
		// A null item changes nothing, and a type matching none of the five constants keeps
		// whatever cover the view already shows.
		if (commidity != null) {
			int categoryType = commidity.getType();
			String gradeLevel = commidity.getGradelevel();
			// 922 同步, 923 单元, 924 期末, 925 中考模拟, 926 真题
			if (categoryType == PackageCategoryType.EXERCISE_PACKAGE) {
				bookCoverImg.setImageResource(R.drawable.sync_cover);
			} else if (categoryType == PackageCategoryType.UNIT_EXAMINATION_PACKAGE) {
				bookCoverImg.setImageResource(R.drawable.unit_cover);
			} else if (categoryType == PackageCategoryType.TERM_EXAMINATION_PACKAGE) {
				bookCoverImg.setImageResource(R.drawable.term_cover);
			} else if (categoryType == PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE) {
				bookCoverImg.setImageResource(R.drawable.zk_mock_cover);
			} else if (categoryType == PackageCategoryType.REAL_PAPER_PACKAGE) {
				bookCoverImg.setImageResource(R.drawable.zt_realpaper_cover);
			}
			// Runs after the type switch so it overrides it: for this grade-level string, every
			// type except entrance mock and real paper gets the exam-points cover.
			if ("初中通用".equals(gradeLevel)) {
				if (categoryType != PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE
						&& categoryType != PackageCategoryType.REAL_PAPER_PACKAGE) {
					bookCoverImg.setImageResource(R.drawable.exampoints_cover);
				}
			}
		}
	}

	public void showCoverText(Commidity commidity, boolean showName) {
		// Needed because showSyncExamSpecialText hides the grade and fascicule texts; without this
		// a reused holder would keep them hidden for a normal book.
		showAllTextView();
		// 封面需要显示 学科，出版社，年级，分册
		String subject = "";
		String publisher = "";
		String gradeLevel = "";
		String fascicule = "";
		if (commidity != null) {
			subject = commidity.getSubject() == null ? "" : commidity.getSubject();
			publisher = commidity.getPublisher() == null ? "" : commidity.getPublisher();
			gradeLevel = commidity.getGradelevel();
			// Fascicule stays empty when the grade level is null or the special string; gradeLevel
			// itself is copied without a null default.
			if (commidity.getGradelevel() != null && !commidity.getGradelevel().equals("初中通用")) {
				fascicule = commidity.getFascicule();
			}
		}

		subjectText.setText(subject);

		// A null item maps to type 0 so getType is not called on it.
		int categoryType = commidity == null ? 0 : commidity.getType();
		if (categoryType == PackageCategoryType.EXERCISE_PACKAGE
				|| categoryType == PackageCategoryType.UNIT_EXAMINATION_PACKAGE
				|| categoryType == PackageCategoryType.TERM_EXAMINATION_PACKAGE) {
			if ("初中通用".equals(commidity.getGradelevel())) {
				showSyncExamSpecialText(commidity, showName);
			} else {
				// An empty fascicule leaves the view's previous text in place rather than clearing
				// it.
				if (!TextUtils.isEmpty(fascicule)) {
					fasciculeText.setText(fascicule);
				}
				publisherText.setText(publisher);
				gradeText.setText(gradeLevel);

				if (showName) {
					bookNameText.setVisibility(View.VISIBLE);
					// Joined without separators, e.g. "Math", "PEP", "G7" and "Vol1" give
					// "MathPEPG7Vol1".
					bookNameText.setText(subject + publisher + gradeLevel + fascicule);
					bookNameText.setTextColor(bookView.getContext().getResources().getColor(R.color.black_color));
				} else {
					bookNameText.setVisibility(View.GONE);
				}
			}
		}else if (categoryType == PackageCategoryType.REAL_PAPER_PACKAGE||
				categoryType == PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE) {
			// The publisher and grade views are reused for year plus suffix and area; the name
			// view's visibility is not changed here.
			publisherText.setText(commidity.getYear()+"年");
			gradeText.setText(commidity.getArea());

			if (showName) {
				bookNameText.setText(commidity.getName());
				bookNameText.setTextColor(bookView.getContext().getResources().getColor(R.color.black_color));
			} 
		}
	}

	private void showAllTextView() {
		subjectText.setVisibility(View.VISIBLE);
		fasciculeText.setVisibility(View.VISIBLE);
		gradeText.setVisibility(View.VISIBLE);
		publisherText.setVisibility(View.VISIBLE);
	}
	/**
	 * Hides grade and fascicule and shows the item name in the publisher slot, and in the name
	 * text when showName is set.
	 */
	public void showSyncExamSpecialText(Commidity commidity, boolean showName) {
		subjectText.setVisibility(View.VISIBLE);
		publisherText.setVisibility(View.VISIBLE);
		gradeText.setVisibility(View.GONE);
		fasciculeText.setVisibility(View.GONE);
		subjectText.setText(commidity.getSubject());
		publisherText.setText(commidity.getName());

		if (showName) {
			bookNameText.setVisibility(View.VISIBLE);
			bookNameText.setText(commidity.getName());
			bookNameText.setTextColor(bookView.getContext().getResources().getColor(R.color.black_color));
		} else {
			bookNameText.setVisibility(View.GONE);
		}
	}


}
