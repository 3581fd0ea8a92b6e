/*
 * Strips emoji-like characters from the edited text after every change and shows one toast if any
 * were removed.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

import com.midero.uplus.R;
import com.midero.uplus.utils.UplusUtils;

/**
 * 输入框不允许输入表情
 */
public class NoFacePicTextWatcher implements TextWatcher {
	private Context context;

	public NoFacePicTextWatcher(Context context, EditText editText) {
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean haveFacePic = false;
		int i = 0;
		// Walks by code point, so a surrogate pair is tested and removed as one character.
		while (i < s.length()) {
			int codePoint = Character.codePointAt(s, i);
			int charCount = Character.charCount(codePoint);
			if (isFacePic(codePoint)) {
				// i is not advanced after a deletion because the next character has moved into
				// position i; the edit also calls this watcher again on the shortened text.
				s.delete(i, i + charCount);
				haveFacePic = true;
			} else {
				i += charCount;
			}
		}
		if (haveFacePic) {
			UplusUtils.showToast(context, context.getString(R.string.no_face_pic_tip), Gravity.CENTER);
		}
	}

	// 表情在辅助平面、杂项符号与装饰符号区
	private boolean isFacePic(int codePoint) {
		// Beyond the supplementary planes and the two symbol blocks, 0xFE0F, the variation
		// selector that requests emoji display, is removed as well.
		return Character.isSupplementaryCodePoint(codePoint)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0xFE0F;
	}
}
