/*
 * Registration step for entering a display name. A text watcher keeps the weighted length of the
 * name at 10 or less, where characters 1 to 126 count half and all others count one. The next
 * button trims the text and, if it is non-empty, sends it through ACTION_SET_NAME_DONE.
 * setUserName before the view is created pre-fills the field.
 */
package com.midero.uplus.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.midero.uplus.R;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.HashMap;
import java.util.Map;

public class SetNameFragment extends BaseFragment {
	private EditText input_reallyname;
	private String userName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_name_fragment, container,
				false);
		initView(view);
		initListener();
		return view;
	}

	private void initView(View view) {
		input_reallyname = (EditText) view.findViewById(R.id.input_reallyname);
		Button nextButton = (Button) view.findViewById(R.id.next_step);
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = input_reallyname.getText().toString().trim();
				if (checkUsername(username)) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(FragmentActionInterface.ACTION_SET_NAME_DONE_KEY_NAME,
							username);
					getRegisterFragmentInterface().onFragmentAction(
							FragmentActionInterface.ACTION_SET_NAME_DONE,
							params);
				}
			}
		});

		// The pre-fill happens before initListener attaches the watcher, so a long preset name is
		// not trimmed until the user edits it.
		if (userName != null) {
			input_reallyname.setText(userName);
		}
	}

	private void initListener() {
		input_reallyname.addTextChangedListener(new TextWatcher() {

			// s.delete re-enters afterTextChanged; clearing this flag makes the nested calls
			// return at once, and the outer call clears no more than its own loop does.
			boolean needHandle = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (needHandle) {

					// 最后输入字符的位置
					int editStart = input_reallyname.getSelectionStart() - 1;

					// 编辑框的内容发生改变之后的游标位置
					int editEnd = input_reallyname.getSelectionEnd();

					// 超出长度时从游标处逐字删除
					while (calculateLength(s.toString()) > 10L) {
						needHandle = false;
						// A cursor at the very start gives -1; the loop stops there rather than
						// call delete with a negative index, so the overlong text stays.
						if (editStart < 0) {
							LogUtil.w(TAG, "editStart = " + editStart
									+ ",editEnd = " + editEnd);
							break;
						} else {
							s.delete(editStart, editEnd);
							editStart--;
							editEnd--;
						}
					}
					needHandle = true;
				}
			}
		});

	}

	/**
	 * Weighs characters 1 to 126 as 0.5 and all others, including 0, as 1, then rounds half up:
	 * "ab" gives 1, "abc" gives 1.5, which rounds to 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private boolean checkUsername(String username) {
		boolean whetherCheckTrue = false;
		// Only emptiness is checked; length is already limited by the watcher, and the onClick
		// caller has trimmed the name.
		if (username == null || username.length() == 0) {
			UplusUtils.showToast(getActivity(),
					getString(R.string.username_isnull), Gravity.CENTER);
		} else {
			whetherCheckTrue = true;
		}

		return whetherCheckTrue;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Takes effect only if set before onCreateView, since initView reads it once.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
