/*
 * Binds a list of knowledge-share topics to list rows, reusing inflated rows through a view
 * holder. getView fills in the author, the date and origin line, the content, a coloured label
 * line and the avatar, and showContentImage lays out up to three images. Each row's praise and
 * favor checkboxes send asynchronous requests through KnowledgeShareManager. When a request
 * succeeds, the reply updates the topic model, and it updates the checkbox only if that row still
 * shows the same topic. Row clicks, comment-count clicks and the pull button are passed to the
 * GeneralActionCallback set by setGeneralCallback, with the topic under GENEARAL_DATA_TOPIC; with
 * no callback set, these clicks do nothing.
 */
package com.midero.uplus.knowledgeshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.fragment.GeneralActionCallback;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.OnResponseListener;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.ActivityUtils;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能简述：知识分享话题列表适配器
 */
public class KnowledgeShareTopicListAdapter extends BaseAdapter {
	/**
	 * Action names passed to generalCallback.onAction; GENEARAL_DATA_TOPIC is the params key that
	 * carries the topic for the click, delete and inform actions alike.
	 */
	public static final String GENEARAL_ACTION_CLICK_TOPIC = "action_knowledge_share_topic_list_click_topic";
	public static final String GENEARAL_DATA_TOPIC = "data_knowledge_share_topic_list_delete_topic";
	public static final String GENEARAL_ACTION_DELETE_TOPIC = "action_knowledge_share_topic_list_delete_topic";
	public static final String GENEARAL_ACTION_INFORM_TOPIC = "action_knowledge_share_topic_list_inform_topic";

	private static final String TAG = "KnowledgeShareTopicListAdapter";
	private List<KnowledgeShareTopic> topicList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = UplusUtils.getKnowledgeShareDisplayImageOptions();
	private DisplayImageOptions headImageOptions = UplusUtils.getHeadImageDisplayImageOptions();
	private Context mContext;
	private GeneralActionCallback generalCallback;
	/**
	 * Read once when the adapter is built and compared with each topic author's account id to
	 * choose between the delete and inform actions; a later change of user is not seen by this
	 * adapter.
	 */
	private String userId = UserInfoManager.getInstance().getCurrentUserInfo()
			.getAccountId();

	public KnowledgeShareTopicListAdapter(Context context,
			List<KnowledgeShareTopic> discussTopicList) {
		this.mContext = context;
		this.topicList = discussTopicList;
		init();
	}

	private void init() {
	}

	/**
	 * Only swaps the list reference; nothing here calls notifyDataSetChanged.
	 */
	public void setTopics(List<KnowledgeShareTopic> discussTopicList) {
		this.topicList = discussTopicList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are not called for it.
		return topicList == null ? 0 : topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a
		// topic.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KnowledgeShareTopic topic = (KnowledgeShareTopic) getItem(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater
                    .from(mContext)
                    .inflate(
                            R.layout.knowledge_share_topic_list_item_layout,
                            null);
			holder = createNewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row carries its Holder in the tag set when it was first inflated.
			holder = (Holder) convertView.getTag();
		}

		// The author info is dereferenced without a check, so every topic must carry a non-null
		// UserInfoMini.
		UserInfoMini userInfo = topic.getUserInfo();
		holder.countText.setText(UplusUtils.getCommentNumStr(topic
				.getCommentCount()));
		holder.praiseBtn.setText(UplusUtils.getCommentNumStr(topic
				.getPraiseCount()));
		holder.favorBtn.setText(UplusUtils.getCommentNumStr(topic
				.getFavorCount()));
		holder.nameText.setText(userInfo.getUserName());
		// 时间
		String date = UplusUtils.getDateStr(topic.getTime() / 1000);
		
		// Every visibility and colour is set in both branches because a recycled row would
		// otherwise keep the previous topic's badge and name colour.
		if(topic.isSystem()){
			holder.isSystem.setVisibility(View.VISIBLE);
			holder.dateText.setText(new StringBuilder().append(date)
                    .append(UplusUtils.getWhiteSpace())
                    .append(ResourceUtil.getString(R.string.come_from_ztmomo)).toString());
			holder.nameText.setTextColor(ResourceUtil.getColor(R.color.text_color_red));
		}else{
			// Only non-empty city and grade names are joined, so a city "A" with no grade gives
			// date + space + come_from + "A", and with neither name the date stands alone.
			StringBuilder gradeSb = new StringBuilder();
			if (!TextUtils.isEmpty(topic.getCityName())) {
				gradeSb.append(topic.getCityName());
			}
			if (!TextUtils.isEmpty(topic.getGradeName())) {
				gradeSb.append(topic.getGradeName());
			}
			String grade = "" ;
			if (gradeSb.length() > 0) {
				grade = UplusUtils.getWhiteSpace() + ResourceUtil.getString(R.string.come_from)
						+ gradeSb.toString();
			}
			holder.isSystem.setVisibility(View.INVISIBLE);
			holder.dateText.setText(new StringBuilder().append(date)
                    .append(grade).toString());
			holder.nameText.setTextColor(ResourceUtil.getColor(R.color.text_color2));
		}
		
		// 内容文字
		String content = topic.getContentText();
		holder.contentText.setText(content);
		// Empty content hides the text view so the row doesn't keep a blank gap.
		if (TextUtils.isEmpty(content)) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
		}
		// The label line is built as a padded content-type tag with its own background, then the
		// subject and the knowledge text, each added through appendStr.
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // 贴画
		int contentType = topic.getContentType();
		String typeName = KnowledgeShareManager.getInstance().getContentTypeName(contentType);
		if(!TextUtils.isEmpty(typeName)){
			typeName = UplusUtils.getWhiteSpace() + typeName + UplusUtils.getWhiteSpace();
			spannableString.append(typeName);
			int colorId = KnowledgeShareManager.getInstance().getContentTypeBgColor(contentType);
			BackgroundColorSpan bgSpan = new BackgroundColorSpan(ResourceUtil.getColor(colorId));
			// Both spans cover only the padded type name; for " Q " that is 0 to 3. With
			// INCLUSIVE_EXCLUSIVE, text appended later at the end falls outside the spans, so the
			// subject and knowledge text keep the default colours.
			spannableString.setSpan(bgSpan, 0, typeName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan textColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.text_color_white));
			spannableString.setSpan(textColorSpan, 0, typeName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// 学科
		String subjectName = UplusUtils.getSubjectName(topic.getSubjectId());
		appendStr(spannableString, subjectName);
		// 范畴
		String knowledgeText = KnowledgeShareManager.getInstance().getKnowledgeText(topic).toString();
		appendStr(spannableString, knowledgeText);
		holder.knowledgetText.setText(spannableString);
		
		// If the type name, subject and knowledge text are all empty or blank, the line is
		// removed.
		if(spannableString.length() > 0){
			holder.knowledgetText.setVisibility(View.VISIBLE);	
		}else{
			holder.knowledgetText.setVisibility(View.GONE);			
		}
		// 头像
		imageLoader.displayImage(userInfo.getLogoUrl(), holder.headImg,
                headImageOptions);
		showContentImage(holder, topic);
		// The old listener is cleared before setChecked so that binding a recycled row does not
		// fire the previous topic's listener and send a request.
		holder.praiseBtn.setOnCheckedChangeListener(null);
		// The topic stored under R.id.praise_btn lets the async reply tell whether this button
		// still shows the same topic.
		holder.praiseBtn.setTag(R.id.praise_btn, topic);
		holder.praiseBtn.setChecked(topic.isPraise());
		holder.praiseBtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					// Each listener instance has its own flag; while it is true, further check
					// changes are ignored, including the ones this listener causes itself.
					private boolean isHandle = false;

					@Override
					public void onCheckedChanged(final CompoundButton buttonView,
							final boolean isChecked) {
						LogUtil.d(TAG, "onCheckedChanged start isHandle:"
								+ isHandle);
						if (!isHandle) {
							isHandle = true;
							// The box is turned back at once (which re-enters this method and is
							// ignored) and disabled, so it shows the new state only after the
							// server agrees.
							buttonView.setChecked(!isChecked);
							buttonView.setEnabled(false);

							OnResponseListener listener = new OnResponseListener() {

								@Override
								public void onResponse(NetResponse response) {
									if (UplusUtils.isResponseSucess(response)) {
										int count = 0;
										// The count moves by one and is clamped at zero, so
										// unpraising a topic with count 0 stores 0, not -1.
										if (isChecked) {
											count = topic.getPraiseCount() + 1;
										} else {
											count = topic.getPraiseCount() - 1;
										}
										if (count < 0) {
											count = 0;
										}
										topic.setPraise(isChecked);
										topic.setPraiseCount(count);
										// Identity check: if the row has since been rebound to
										// another topic, only the model is updated. Here isHandle
										// is still true, so this setChecked does not start a new
										// request.
										if (buttonView.getTag(R.id.praise_btn) == topic) {
											buttonView.setChecked(isChecked);
											buttonView.setText(UplusUtils
													.getCommentNumStr(count));
										}
										// 更新点赞头像
										updatePraiseUserLogo(topic, isChecked);

									} else {
										// On failure, the server's description is shown, or the
										// generic failure string if there is none; the box stays
										// in its reverted state.
										String desc = NetResponse
												.getDesc(
														response,
														ResourceUtil
																.getString(R.string.knowledge_share_opt_topic_failed));
										UplusUtils.showToast(mContext, desc,
												Gravity.CENTER);
									}
									// Runs after both success and failure so the button can be
									// used again and the next tap is handled.
									buttonView.setEnabled(true);
									isHandle = false;
									LogUtil.d(TAG,
											"onCheckedChanged end isHandle:"
													+ isHandle);
								}
							};
							// The request carries the state the user asked for, not the reverted
							// state the box now shows.
							KnowledgeShareManager.getInstance()
									.optPraiseAsync(listener, topic, isChecked);

						}
					}
				});
		
		
	
		holder.favorBtn.setOnCheckedChangeListener(null);
		holder.favorBtn.setTag(R.id.favor_btn, topic);
		holder.favorBtn.setChecked(topic.isFavor());
		holder.favorBtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					private boolean isHandle = false;

					@Override
					public void onCheckedChanged(final CompoundButton buttonView,
							final boolean isChecked) {
						LogUtil.d(TAG, "onCheckedChanged start isHandle:"
								+ isHandle);
						if (!isHandle) {
							isHandle = true;
							// Same revert, disable and wait scheme as the praise button, keyed
							// under R.id.favor_btn.
							buttonView.setChecked(!isChecked);
							buttonView.setEnabled(false);

							OnResponseListener listener = new OnResponseListener() {

								@Override
								public void onResponse(NetResponse response) {
									if (UplusUtils.isResponseSucess(response)) {
										int count = 0;
										// Unlike praise, favor confirms each successful change
										// with a toast.
										if (isChecked) {
											count = topic.getFavorCount() + 1;
											UplusUtils
													.showToast(
															mContext,
															ResourceUtil
																	.getString(R.string.knowledge_share_favor_sucess),
															Gravity.CENTER);
										} else {
											count = topic.getFavorCount() - 1;
											UplusUtils
													.showToast(
															mContext,
															ResourceUtil
																	.getString(R.string.knowledge_share_cancel_favor_sucess),
															Gravity.CENTER);
										}
										if (count < 0) {
											count = 0;
										}
										topic.setFavor(isChecked);
										topic.setFavorCount(count);
										if (buttonView.getTag(R.id.favor_btn) == topic) {
											buttonView.setChecked(isChecked);
											buttonView.setText(UplusUtils
													.getCommentNumStr(count));
										}
									} else {
										String desc = NetResponse
												.getDesc(
														response,
														ResourceUtil
																.getString(R.string.knowledge_share_opt_topic_failed));
										UplusUtils.showToast(mContext, desc,
												Gravity.CENTER);
									}
									buttonView.setEnabled(true);
									isHandle = false;
									LogUtil.d(TAG,
											"onCheckedChanged end isHandle:"
													+ isHandle);
								}
							};

							KnowledgeShareManager.getInstance().optFavorAsync(
									listener, topic, isChecked);

						}
					}
				});
		
		
		
		// A topic is the user's own only when the stored user id is non-empty and equals the
		// author's account id.
		final boolean isOwnTopic = (!TextUtils.isEmpty(userId) && userId.equals(userInfo.getAccountId())) ;
		// One button does both jobs: delete for the user's own topic and inform for anyone else's.
		holder.pullBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (generalCallback != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(GENEARAL_DATA_TOPIC, topic);
					if (isOwnTopic) {
						generalCallback.onAction(GENEARAL_ACTION_DELETE_TOPIC,
								params);
					} else {
						generalCallback.onAction(GENEARAL_ACTION_INFORM_TOPIC,
								params);
					}
				}
			}
		});
		
		
		// The pull button is hidden only for system topics not written by the user. Every other
		// row shows it and hides the system badge. That also hides the badge that was just made
		// visible for a system topic the user wrote.
		if(topic.isSystem() && !isOwnTopic){
			holder.pullBtn.setVisibility(View.INVISIBLE);
		}else{
			holder.pullBtn.setVisibility(View.VISIBLE);
			holder.isSystem.setVisibility(View.INVISIBLE);
		}
	
		// One listener serves the whole row and the comment count, both reporting
		// GENEARAL_ACTION_CLICK_TOPIC.
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (generalCallback != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(GENEARAL_DATA_TOPIC, topic);
					generalCallback.onAction(GENEARAL_ACTION_CLICK_TOPIC,
							params);
				}
				
			}
		};
		convertView.setOnClickListener(clickListener);
		holder.countText.setOnClickListener(clickListener);
		
		return convertView;
	}

	/**
	 * Runs once per inflated row; lookups, touch delegates and the line limit set here persist
	 * through recycling.
	 */
	private Holder createNewHolder(View convertView) {
		Holder holder = new Holder();
		holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
		holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
		holder.contentText = (TextView) convertView
				.findViewById(R.id.content_text);
		holder.countText = (TextView) convertView
				.findViewById(R.id.discuss_count_text);
		holder.knowledgetText = (TextView) convertView
				.findViewById(R.id.knowledge_text);
		holder.praiseBtn = (CheckBox) convertView
				.findViewById(R.id.praise_btn);
		holder.favorBtn = (CheckBox) convertView
				.findViewById(R.id.favor_btn);
		holder.pullBtn = convertView
				.findViewById(R.id.pull_btn);
		// The favor, praise and count views are passed to setTouchDelegateToParent once, at
		// inflation.
		UplusUtils.setTouchDelegateToParent(holder.favorBtn);
		UplusUtils.setTouchDelegateToParent(holder.praiseBtn);
		UplusUtils.setTouchDelegateToParent(holder.countText);

		holder.headImg = (ImageView) convertView.findViewById(R.id.head_img);
		holder.contentImg[0] = (ImageView) convertView
				.findViewById(R.id.content_img1);
		holder.contentImg[1] = (ImageView) convertView
				.findViewById(R.id.content_img2);
		holder.contentImg[2] = (ImageView) convertView
				.findViewById(R.id.content_img3);
		// Limits the content to eight lines; since this runs only at inflation, the limit applies
		// to every reuse of the row.
		holder.contentText.setMaxLines(8);
		holder.isSystem = (ImageView) convertView.findViewById(R.id.is_system);
		return holder;
	}

	/**
	 * Per-row view cache stored in the row's tag.
	 */
	class Holder {
		private TextView nameText;
		private TextView contentTypeText;
		private ImageView headImg;
		private TextView dateText;
		/**
		 * Three fixed slots matching content_img1 to content_img3; any image URLs beyond the third
		 * are not shown.
		 */
		private ImageView[] contentImg = new ImageView[3];
		private TextView contentText;
		private TextView countText;
		private TextView knowledgetText;
		private CheckBox praiseBtn;
		private CheckBox favorBtn;
		private View pullBtn;
		private ImageView isSystem;
	}

	/**
	 * Sizes and loads up to three content images. A single image keeps its aspect ratio within a
	 * per-image maximum width and height, while several images become square tiles. Unused slots
	 * are hidden.
	 */
	private void showContentImage(Holder holder, KnowledgeShareTopic topic) {
		final List<String> contentImageUrls = topic.getContentImageUrls();
		final List<ImageSize> contentImageSizes = topic.getContentImageSizes();
		final int size = UplusUtils.getListSize(contentImageUrls);
	
		// The width available per image depends on how many images share the row.
		int maxWidth = this.getImageMaxWidth(size);
		int maxHeight = (int) mContext.getResources().getDimension(R.dimen.knowledge_share_topic_list_img_max_height);
		
		// Example: a maxWidth of 600 and a maxHeight of 300 give a maxWhRatio of 2.
		float maxWhRatio = (1.0f * maxWidth) / maxHeight;
		
		for (int i = 0; i < holder.contentImg.length; i++) {
			if (i < size) {
				imageLoader.displayImage(contentImageUrls.get(i),
						holder.contentImg[i], options);
				holder.contentImg[i].setVisibility(View.VISIBLE);
				
				// Starts as a maxWidth square, which is kept when a single image has no recorded
				// size.
				int width = maxWidth, height = maxWidth;
				if (size == 1) {
					ImageSize imageSize = UplusUtils.getListItem(
							contentImageSizes, 0);
					if (imageSize != null) {
						float whRatio = 1.0f * imageSize.getWidth()/ imageSize.getHeight();
						// With maxWhRatio 2, a 400x800 image (ratio 0.5) fits by height: height =
						// min(800,300) = 300 and width = 150. A 1200x300 image (ratio 4) fits by
						// width: width = min(1200,600) = 600 and height = 150.
						if (maxWhRatio >= whRatio) {// 图片宽高比不大于最大比例,以高为参照
							height = Math.min(imageSize.getHeight(), maxHeight);
							width = (int) (height * whRatio);
						} else {// 图片宽高比大于最大比例,以宽为参照
							width = Math.min(imageSize.getWidth(), maxWidth);
							height = (int) (width / whRatio);
						}
					}
				} 
				
				else if (size > 1) {
				 width = maxWidth; height = maxWidth;
				 }
				
				// The view's existing LayoutParams object is changed in place rather than
				// replaced.
				ViewGroup.LayoutParams params = holder.contentImg[i].getLayoutParams();
				params.width = width;
				params.height = height;
				LogUtil.d(TAG, "showContentImage width:" + width);
				LogUtil.d(TAG, "showContentImage height:" + height);

				final ImageView imageView = holder.contentImg[i];
				// The viewer receives the loaded thumbnail bitmap together with the large-image
				// URL derived from the same entry.
				final String url = UplusUtils.getLargeBmUrl(contentImageUrls
						.get(i));
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click opens the large picture only once a bitmap has been loaded into
						// the view; before that, it does nothing.
						Drawable drawable = imageView.getDrawable();
						if (drawable != null
								&& drawable instanceof BitmapDrawable) {
							Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
							if (bm != null)
								ActivityUtils.toLargePictureActivity(mContext,
										bm, url);
						}
					}
				});

			} else {
				// Unused slots are removed so a recycled row doesn't show the previous topic's
				// images.
				holder.contentImg[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 功能简述:获取图片的最大宽度 <br>
	 */
	private int getImageMaxWidth(int size) {
		// Splits the screen width minus both edge margins, and minus one gap between each pair of
		// images, evenly among size images.
		float edgeMargin = mContext.getResources().getDimension(R.dimen.general_edge_horizontal_margin);
		float childMargin = mContext.getResources().getDimension(R.dimen.general_content_left_margin_small);
		// Example: a 1080 screen, a 30 edge margin, a 15 gap and 3 images give (1080 - 60 - 30) /
		// 3 = 330.
		int maxWidth = (int) (((UplusConfig.SCREEN_WIDTH - 2*edgeMargin) - (size - 1) * childMargin) / size);
		return maxWidth;
	}
	public GeneralActionCallback getGeneralCallback() {
		return generalCallback;
	}

	/**
	 * May be null, in which case row, count and pull-button clicks are ignored.
	 */
	public void setGeneralCallback(GeneralActionCallback generalCallback) {
		this.generalCallback = generalCallback;
	}
	/**
	 * After a successful praise, adds the current user's head image URL to the front of the
	 * topic's list; after unpraising, removes the first equal URL. A null list is left alone.
	 */
	private void updatePraiseUserLogo(KnowledgeShareTopic topic , boolean isCheckecd){
		// 更新点赞头像
		List<String> praiseUserLogos = topic.getPraiseUserLogos();
		if(praiseUserLogos != null){
			String userLogo = UserUrlHelper.getHeadPicUrl(PreferStoreManager.getInstance().getPreferStore().getUserHeadPicUrl());
			if(isCheckecd)
				praiseUserLogos.add(0, userLogo);
			else
				praiseUserLogos.remove(userLogo);
		}
	}
	
	/**
	 * 功能简述:拼接字符串 <br>
	 */
	private void appendStr(SpannableStringBuilder spannableString, String str) {
		if (!UplusUtils.isTrimTextEmpty(str)) {
			spannableString.append(spannableString.length() > 0 ? UplusUtils
					.getWhiteSpace() + str : str);
		}
	}
}
