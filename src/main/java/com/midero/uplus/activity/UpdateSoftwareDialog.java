/*
 * Dialog that lists new-version features and asks the user to cancel or accept an update. The
 * choice goes back to the caller as an empty message on an optional Handler, with what set to 0
 * for cancel and 1 for submit, and then the dialog dismisses itself. The feature lines come from a
 * fixed two-item list and are shown numbered by an inner ArrayAdapter.
 */
package com.midero.uplus.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateSoftwareDialog extends Dialog  {
	/**
	 * Set in every constructor, and used in onCreate to build the adapter that inflates the rows.
	 */
	Context context;
	private NewVersionFunctionsAdapter versionFuncAdapter;
	private ListView softwareFuncListView;
	private TextView cancelUpdateBtn;
	private TextView submitUpdateBtn;
	/**
	 * Only the three-argument constructor sets this. With the other constructors it stays null,
	 * and the buttons just dismiss the dialog.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_software_dialog);

		versionFuncAdapter = new NewVersionFunctionsAdapter(context, getVersionFunc());
		softwareFuncListView = (ListView)findViewById(R.id.software_func_list);
		softwareFuncListView.setDividerHeight(0);
		softwareFuncListView.setAdapter(versionFuncAdapter);
		softwareFuncListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> adapterView, View view, int position,
					long id) {
				// Any tap redraws every row; the data itself is not changed.
				versionFuncAdapter.notifyDataSetInvalidated();
			}
		});
		
		cancelUpdateBtn = (TextView)findViewById(R.id.cancelBtn);
		submitUpdateBtn = (TextView)findViewById(R.id.submmitBtn);
		
		cancelUpdateBtn.setOnClickListener(onClickListener);
		submitUpdateBtn.setOnClickListener(onClickListener);
		
		
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(
				View v) {
			int id = v.getId();
			switch (id) {
			case R.id.cancelBtn:
				// With a null handler no message is sent; the dialog is dismissed either way.
				if(handler != null){
					handler.sendEmptyMessage(0);
				}
				dismiss();
				break;

			case R.id.submmitBtn:
				if(handler != null){
					handler.sendEmptyMessage(1);
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	public UpdateSoftwareDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public UpdateSoftwareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public UpdateSoftwareDialog( Context context, int theme,  Handler handler) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
	}
	
	public List<String> getVersionFunc(){
		List<String> data = new ArrayList<String>();
		data.add("名师讲解视频，帮助你更好的理解题目!");
		data.add("考试弱项分析，了解需要攻克的模块!");
		return data;
	}
	
	public class NewVersionFunctionsAdapter extends ArrayAdapter<String> {
		
		private List<String> versionFunctionsList;
		private Context context;
		
		public NewVersionFunctionsAdapter(Context context, List<String> versionFunctions) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the base class's layout.
			super(context, 0, versionFunctions);
			this.context = context;
			this.versionFunctionsList = versionFunctions;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and only new ones are inflated. Text and size are rewritten on
			// every bind, so a reused row never shows stale content.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.update_soft_dia_list_item, null);
			}
			TextView versionFuncTxt = (TextView)convertView.findViewById(R.id.grade_text);
			// Numbering is 1-based, so position 0 shows "1." followed by the first feature.
			versionFuncTxt.setText(String.valueOf(position+1)+"."+versionFunctionsList.get(position));
			versionFuncTxt.setTextSize(12);
			
			return convertView;  
		}
	}

	
	
}
