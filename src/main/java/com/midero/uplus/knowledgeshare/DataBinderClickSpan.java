/*
 * Clickable text span that holds one value of any type and, on a tap, passes the tapped view and
 * that value to its listener, if one was given; it draws a white background behind its text.
 */
package com.midero.uplus.knowledgeshare;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * @ClassName DataBinderClickSpan<T>
 * 
 * @Description span的点击监听与事件数据绑定
 * 
 */
public class DataBinderClickSpan<T>  extends ClickableSpan{

	private T data;
	private SpanClickListener<T> listener;


	public DataBinderClickSpan(T data) {
		this.data = data;
	}

	public DataBinderClickSpan(T data, SpanClickListener<T> listener) {
		this.data = data;
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see android.text.style.ClickableSpan#onClick(android.view.View)
	 */
	@Override
	public void onClick(View widget) {
		// Spans built with only the data argument have no listener, so taps on them do nothing.
		if(null != listener){
			listener.onClick(widget, data);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.text.style.ClickableSpan#updateDrawState(android.text.TextPaint)
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.bgColor = Color.WHITE;
	}

	public interface SpanClickListener<T>{
		public void onClick(View widget, T data);
	}

}
