/*
 * A dialog with a wheel for picking a publisher. The list holds a fixed first entry followed by
 * the version array without its first element. Confirming reports the selected name to the
 * callback. Any dismissal without confirming reports a cancel instead.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.midero.uplus.R;
import com.midero.uplus.widget.wheel.OnWheelChangedListener;
import com.midero.uplus.widget.wheel.WheelView;
import com.midero.uplus.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class PublisherWheelDialog extends CommonDialog {

    /**
     * Tracks the wheel's current index through the changing listener and starts at the first item.
     */
    private int selectPositon = 0;
    private ArrayWheelAdapter<String> adapter;
    List<String> publishers = new ArrayList<String>();
    private PublisherSelectCallBack callBack;
    /**
     * Separates confirmation from cancellation when the dialog dismisses, and is reset at each
     * showDialog.
     */
    private boolean onRightClicked = false;
    
    public static interface PublisherSelectCallBack{
        public void onPubulisherSelect(String publisherName);
        public void onCancel();
    }
    
    public void setCallBack(PublisherSelectCallBack callBack) {
        this.callBack = callBack;
    }



    public PublisherWheelDialog(Context context) {
        // CommonDialog receives three strings for its text and buttons; init then replaces its
        // content with the wheel.
        super(context, null, new String[] { 
                context.getString(R.string.select_book),
                context.getString(R.string.cancel_btn),
                context.getString(R.string.btn_next_str) 
                }, 0);
        init() ;
    }
    
    private void init(){
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT ,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        ll.setGravity(Gravity.CENTER) ;
        WheelView wheelView = new WheelView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT ,
                ViewGroup.LayoutParams.WRAP_CONTENT) ;
        wheelView.setLayoutParams(lp);
        wheelView.showRightGreenBar = true;
        
        String [] versions  = context.getResources().getStringArray(R.array.more_resource_version_string_arr);
        publishers.clear();
        publishers.add(context.getResources().getString(R.string.sync_special_book_name));
        // Starts at 1 so versions[0] is replaced by the fixed entry. For example, a 4-element
        // array yields 4 publishers: the fixed name plus versions[1..3].
        for (int i = 1 ; i <versions.length ; i++){
            publishers.add(versions[i]);
        }
        
        adapter = new ArrayWheelAdapter<String>(context, publishers);
        
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(false);
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Mirrors the selection into the adapter so it can mark the current row.
                selectPositon = newValue;
                adapter.setCurrentSelect(selectPositon);
            }
        });
        ll.addView(wheelView);
        this.setContentView(ll);
        
        this.setRightBtnTextColor(context.getResources().getColor(R.color.app_green));
        this.setOnDialogButtonClickListener(dialogListener);
    }
    
    private OnDialogButtonClickListener dialogListener = new OnDialogButtonClickListener() {
        
        @Override
        public void onRightButtonClick(Object obj) {
            // Set before dismiss so that onDialogDismiss skips onCancel after a confirmation.
            onRightClicked = true;
            if (callBack != null){
                callBack.onPubulisherSelect(getSelectPublisher());
            }
            dismiss();
        }
        
        @Override
        public void onLeftButtonClick(Object obj) {
            dismiss();
        }
        
        @Override
        public void onDialogDismiss(Object obj) {
        	if(callBack != null && !onRightClicked){
        		callBack.onCancel();
        	}
        }
    };
    
    /**
     * An empty list returns "". An index past the end is clamped to the last item, for example
     * index 5 with 3 entries becomes 2.
     */
    private String getSelectPublisher() {
        if (publishers.isEmpty()){
            return "" ;
        }else{
            if (publishers.size() <= selectPositon){
                selectPositon = publishers.size() - 1 ;
            }
            return publishers.get(selectPositon);
        }
    }

	@Override
	public void showDialog() {
		// Resets the flag so a confirmation from an earlier showing does not suppress onCancel
		// this time.
		onRightClicked = false;
		super.showDialog();
	}

	@Override
	public void showDialog(View anchorView) {
		onRightClicked = false;
		super.showDialog(anchorView);
	}
    
    
}
