/*
 * A modal progress dialog shows either a text message or an animated tip image, and optionally an
 * animated icon. The back key is intercepted, and dismiss stops the animations that show started.
 */
package com.midero.uplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;

public class ProgressDialog extends Dialog {

	/**
	 * Only these two values change the icon; any other type leaves the icon view untouched.
	 */
	public static final int DIALOG_NO_ICON = 110;
	public static final int DIALOG_ICON = 111;
	private String message = null;
	private int type = - 1;
	private ImageView momoImg ;
	private ImageView tipImg ;
    
    public ProgressDialog(Context context , int type ) {
        super(context , R.style.NormalDialog);
        this.setContentView(R.layout.progress_dialog_layout);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        this.setCanceledOnTouchOutside(false);
        this.type = type ;
    }
    
    public void setMessage(String pMessage){
    	this.message = pMessage ;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses are not passed on to Dialog's handling, so the user cannot close the
		// dialog with them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
    /**
     * Stops the animations that show started; any exception from the superclass dismiss is
     * swallowed.
     */
    public void dismiss() {
		if(message == null){
			if (tipImg != null) {
				((AnimationDrawable) tipImg.getDrawable()).stop();
			}
		}
		if (type == DIALOG_ICON){
			if(momoImg != null){
				((AnimationDrawable) momoImg.getDrawable()).stop();
			}
		}
		try {
			super.dismiss();
		} catch (Exception e) {			
		}
	}
    
	/**
	 * setMessage must be called before this method, because the message choice is read here.
	 * Starting the animations is posted so it runs after the views are laid out.
	 */
	public void show() {
		TextView tv = (TextView)this.findViewById(R.id.dialog_tips_text);
		tipImg = (ImageView)this.findViewById(R.id.dialog_tips_img);
		if (message != null) {
			tv.setVisibility(View.VISIBLE);			
			tv.setText(message);
			tipImg.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.GONE);			
			tipImg.setVisibility(View.VISIBLE);
			tipImg.setImageResource(R.drawable.dialog_msg_anim);
			tipImg.post(new Runnable() {
				@Override
				public void run() {
					((AnimationDrawable) tipImg.getDrawable()).stop();
					((AnimationDrawable) tipImg.getDrawable()).start();
				}
			});
		}
		momoImg = (ImageView)this.findViewById(R.id.momo_anim);
		if (type == DIALOG_NO_ICON) {
			momoImg.setVisibility(View.GONE);
		} else if (type == DIALOG_ICON) {
			// 动画效果
			momoImg.setVisibility(View.VISIBLE);
			momoImg.setImageResource(R.drawable.momo_image_anim);
			momoImg.post(new Runnable() {
				@Override
				public void run() {
					((AnimationDrawable) momoImg.getDrawable()).stop();
					((AnimationDrawable) momoImg.getDrawable()).start();
				}
			});
		}
		super.show();
	}


}
