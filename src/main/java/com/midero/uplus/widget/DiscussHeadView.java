/*
 * Inflates the discussion question header on a white background and exposes its content text,
 * see-problem view and reply-count text as public fields. Callers place headView where they need
 * it and fill it through the two setters.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.midero.uplus.R;

/**
 * 问题讨论中的头部显示控件,显示问题的内容和回答数
 * 
 */
public class DiscussHeadView {
	/** 根据布局加载的视图 */
	public View headView;
	
	public TextView contentTextView;
	public View showProblemBtn;	//查看题目

	public TextView replyNumText;
	
	/**
	 * @param context 上下文
	 */
	public DiscussHeadView(Context context) {
		super();
		headView = LayoutInflater.from(context).inflate(R.layout.discuss_question_head, null);
		headView.setBackgroundResource(R.color.white);
		
		contentTextView = (TextView) headView.findViewById(R.id.content_text);
		showProblemBtn = headView.findViewById(R.id.see_problem_view);
		
		replyNumText =(TextView)headView.findViewById(R.id.reply_num_text);
	}

	public void setContent(String content){
		// Null content is shown as an empty string.
		contentTextView.setText(content == null?"":content);
	}
	
	public void setReplyNum(String replyNumStr){
		replyNumText.setText(replyNumStr);
	}
	
}
