/*
 * Registration step for choosing a grade. Three radio buttons are labelled from the junior or
 * senior string array according to sectionType, and the checked button id is mapped to a grade
 * constant for that section. Each check change updates gradeType and logs an analytics event that
 * depends on accountType. The done button passes gradeType on through ACTION_SET_GRADE_DONE.
 * setSectionType has to be called before the view is created, because initView reads it for the
 * labels.
 */
package com.midero.uplus.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SetGradeFragment extends BaseFragment {

	/**
	 * Defaults are junior and eighth grade; gradeType keeps its value when the checked id matches
	 * none of the three buttons.
	 */
	private int sectionType = Constant.PhaseType.JUNIOR_TYPE;
	private int gradeType = Constant.GradeType.Eighth_Grade;
	private int accountType = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_grade_fragment, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.grade_group);
		RadioButton grade1 = (RadioButton) radioGroup
				.findViewById(R.id.grade1);
		RadioButton grade2 = (RadioButton) radioGroup
				.findViewById(R.id.grade2);
		RadioButton grade3 = (RadioButton) radioGroup
				.findViewById(R.id.grade3);
		Resources res = getActivity().getResources();
		int resId;
		if (sectionType == Constant.PhaseType.JUNIOR_TYPE) {
			resId = R.array.junior_grade;
		} else {
			resId = R.array.senior_grade;
		}
		// The chosen array needs at least three entries, one per button, or the indexing throws.
		String[] grades = res.getStringArray(resId);
		grade1.setText(grades[0]);
		grade2.setText(grades[1]);
		grade3.setText(grades[2]);

		// Syncs gradeType with whichever button the layout preselects before the listener is
		// attached, so this initial state logs no analytics event. With nothing checked the id is
		// -1, which leaves the default.
		setGradeTypeByCheckId(radioGroup.getCheckedRadioButtonId());
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setGradeTypeByCheckId(checkedId);
				collectData(checkedId);
			}
		});
		Button doneButton = (Button) view.findViewById(R.id.regist_done);
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(FragmentActionInterface.ACTION_SET_GRADE_DONE_KEY_GRADE,
						gradeType);
				getRegisterFragmentInterface().onFragmentAction(
						FragmentActionInterface.ACTION_SET_GRADE_DONE, params);
			}
		});
	}

	public int getSectionType() {
		return sectionType;
	}

	/**
	 * Only affects labels if called before onCreateView; the id-to-grade mapping reads it again on
	 * each check change.
	 */
	public void setSectionType(int sectionType) {
		this.sectionType = sectionType;
	}

	/**
	 * The same three button ids map to junior or senior constants depending on sectionType; any
	 * other id leaves gradeType unchanged.
	 */
	private void setGradeTypeByCheckId(int checkId) {
		if (sectionType == Constant.PhaseType.JUNIOR_TYPE) {
			switch (checkId) {
			case R.id.grade1:
				gradeType = Constant.GradeType.Seventh_Grade;
				break;
			case R.id.grade2:
				gradeType = Constant.GradeType.Eighth_Grade;
				break;
			case R.id.grade3:
				gradeType = Constant.GradeType.Ninth_Grade;
				break;
			default:
				break;
			}
		} else {
			switch (checkId) {
			case R.id.grade1:
				gradeType = Constant.SeniorGradeType.Senior_One;
				break;
			case R.id.grade2:
				gradeType = Constant.SeniorGradeType.Senior_Two;
				break;
			case R.id.grade3:
				gradeType = Constant.SeniorGradeType.Senior_Three;
				break;
			default:
				break;
			}
		}
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	private boolean isPhoneAccountType() {
		// Same convention as the account step: 1 is phone, anything else is treated as email.
		return accountType == 1;
	}

	private void collectData(int gradeId) {
		// Chooses the event by button position and account type only; for example grade2 with
		// accountType 0 logs the email grade8 event.
		switch (gradeId) {
		case R.id.grade1:
			if (isPhoneAccountType()) {
				// 7年级
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_PHONE_GRADE7,
						"click_register_phone_grade7", "");
			} else {
				// 7年级
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_EMAIL_GRADE7,
						"click_register_email_grade7", "");
			}
			break;
		case R.id.grade2:
			if (isPhoneAccountType()) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_PHONE_GRADE8,
						"click_register_phone_grade8", "");
			} else {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_EMAIL_GRADE8,
						"click_register_email_grade8", "");
			}
			break;
		case R.id.grade3:
			if (isPhoneAccountType()) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_PHONE_GRADE9,
						"click_register_phone_grade9", "");
			} else {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_EMAIL_GRADE9,
						"click_register_email_grade9", "");
			}
			break;
		default:
			break;
		}
		LogUtil.d(TAG, "collectData gradeType:" + gradeType);
		LogUtil.d(TAG, "collectData isPhoneAccountType():"
				+ isPhoneAccountType());
	}
}
