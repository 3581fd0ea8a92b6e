/*
 * Builds chat-style rows for a ListView from feedback records, using a server layout for records
 * of type "11" or "21" and a user layout for all others. It reads the caller's list by reference,
 * so additions or removals made by FeedbackActivity show after a notify call. User rows show the
 * local head picture, unwrap text holding a fixed marker string by parsing it as a JSON
 * ProblemFeedback with text and title, or else cut off a trailing QQ suffix, and show a progress
 * bar while the record's flag is non-zero.
 */
package com.midero.uplus.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.model.FeedbackRecord;
import com.midero.uplus.model.ProblemFeedback;
import com.midero.uplus.utils.JsonUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackAdapter extends BaseAdapter {
	/**
	 * 存放反馈信息
	 */
	private List<FeedbackRecord> feedbackRecordList;
	/**
	 * These view fields are overwritten on each getView call and refer to the row being built at
	 * that moment; setHeadPic relies on cover_user_photo being set just before it runs.
	 */
	private CircularImage cover_user_photo;
	private Context context;
	private ProgressBar submitProbar;
	private LinearLayout submitSucLin;
	private CircularImage cover_server_photo;

	public FeedbackAdapter(Context context,
			List<FeedbackRecord> feedbackRecordInfo) {

		this.context = context;
		this.feedbackRecordList = feedbackRecordInfo;
	}

	@Override
	public int getCount() {
		return feedbackRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.feedbackRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when records before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackRecord record = this.feedbackRecordList.get(position);
		if ("11".equals(record.getType())|| "21".equals(record.getType())) {
			// A new view is inflated on every call and convertView is never reused, since the two
			// row kinds use different layouts.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.auto_feedback_server, null);
			TextView content = (TextView) convertView
					.findViewById(R.id.feedbackwords_server_txt);
			content.setText(record.getText());
			TextView date = (TextView) convertView.findViewById(R.id.date_Time_txt);
			date.setText(formatDate(record.getDateTime()));
			cover_server_photo = (CircularImage) convertView.findViewById(R.id.cover_server_photo);
			cover_server_photo.setImageResource(R.drawable.momo_team);
			
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.auto_add_feedback, null);
			cover_user_photo = (CircularImage) convertView
					.findViewById(R.id.cover_user_photo);
			setHeadPic();

			TextView feedbackwordsTxt = (TextView) convertView
					.findViewById(R.id.feedbackwords_txt);
			TextView dateTimeTxt = (TextView) convertView
					.findViewById(R.id.date_Time_txt);
			TextView titleView = (TextView)convertView.findViewById(R.id.feedback_title);
			dateTimeTxt.setText(formatDate(record.getDateTime()));
			String feedbackContent = record.getText();
			String title = null;
			// If parsing fails the exception is printed and the raw text is shown with no title.
			if (feedbackContent != null&&feedbackContent.contains("cZd+ourXxdTV1F9pQqTunA==")) {
				try {
					ProblemFeedback feedBack = JsonUtility.getObjectMapper()
							.readValue(feedbackContent, ProblemFeedback.class);
					feedbackContent = feedBack.getText();
					title = feedBack.getTitle();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else if (feedbackContent != null&&record.getText().contains("QQ:")) {
				// Cuts at the last "QQ:", e.g. "slow  QQ:12345" shows "slow  " with the spaces
				// kept.
				feedbackContent = feedbackContent.substring(0,
						feedbackContent.lastIndexOf("QQ:"));
			}
			if (title != null) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
			}
			feedbackwordsTxt.setText(feedbackContent);
			submitProbar = (ProgressBar) convertView
					.findViewById(R.id.submit_probar);
			submitSucLin = (LinearLayout) convertView
					.findViewById(R.id.submit_suc_lin);

			// Flag 0 shows the sent mark; any other value, such as 1 for a submit in progress,
			// shows the progress bar.
			if (feedbackRecordList.get(position).getFlag() == 0) {
				submitProbar.setVisibility(View.GONE);
				submitSucLin.setVisibility(View.VISIBLE);
			} else {
				submitProbar.setVisibility(View.VISIBLE);
				submitSucLin.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private void setHeadPic() {
		// 读取本地用户头像设置用户头像
		String myHeadPicPath = UserDirHelper.getUserHeadPicFile()
				.getAbsolutePath();
		if (myHeadPicPath != null) {
			// decodeFile gives null when the file is missing or cannot be decoded, and then the
			// default head picture is used.
			Bitmap bm = BitmapFactory.decodeFile(myHeadPicPath);
			if (bm != null) {
				cover_user_photo.setImageBitmap(bm);
			} else {
				cover_user_photo.setImageResource(R.drawable.default_head_pic);
			}
		}
	}

	protected Object getResources() {
		return null;
	}

	/**
	 * Rewrites "yyyy-MM-dd HH:mm:ss" input as "yyyy/MM/dd HH:mm:ss"; empty or unparseable input
	 * returns null.
	 */
	private String formatDate(String date) {
		String dateTime = null;
		if (!TextUtils.isEmpty(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			try {
				Date date2 = sdf.parse(date);
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss", Locale.CHINA);
				dateTime = sdf2.format(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dateTime;
	}

}
