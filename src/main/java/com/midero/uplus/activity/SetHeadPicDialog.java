/*
 * A dialog offering two options, select_pic and take_pic, each of which calls the matching
 * OnChangeHeadTypeListener method and then dismisses the dialog; an optional title string replaces
 * the layout's title text.
 */
package com.midero.uplus.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;

public class SetHeadPicDialog extends Dialog {

	private LinearLayout select_pic_img, take_pic_img;
	private TextView titleView;
	private Context context;
	private String title;
	/**
	 * Only the three-argument constructor sets this listener; with the other two, tapping an
	 * option just dismisses the dialog.
	 */
	private com.midero.uplus.activity.SetHeadPicDialog.OnChangeHeadTypeListener listener;
	
	
	public SetHeadPicDialog(Context context) {
		super(context);
		this.context = context;
	}

	public SetHeadPicDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public SetHeadPicDialog(Context context, int theme,com.midero.uplus.activity.SetHeadPicDialog.OnChangeHeadTypeListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		setCanceledOnTouchOutside(true);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_head_dialog);
		select_pic_img = (LinearLayout) findViewById(R.id.select_pic);
		take_pic_img = (LinearLayout) findViewById(R.id.take_pic);
		titleView = (TextView) findViewById(R.id.title_text);

		select_pic_img.setOnClickListener(clickListener);
		take_pic_img.setOnClickListener(clickListener);
		// The title is applied only here, so setTitle must be called before the dialog is first
		// shown; later calls change the field but not the displayed text.
		if(title!=null){
			titleView.setText(title);
		}
	}
	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.select_pic:
				if(listener!=null){
					listener.doSeletctPic();
				}
				// The listener runs before dismiss, and the dialog closes either way.
				dismiss();
				break;
			case R.id.take_pic:
				if(listener!=null){
					listener.doTakePic();
				}
				dismiss();
				break;
			}

		}
	};

	public interface OnChangeHeadTypeListener {
		void doTakePic();
		void doSeletctPic();
	}
}
