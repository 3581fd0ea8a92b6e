/*
 * Lets the user pick one grade from two radio groups, one for the junior phase and one for the
 * senior phase, and passes the pick to the registration host. initView fills both groups through
 * initGradeGroup. Each button's listener clears the other group, records that group's phase, maps
 * the button id to a grade constant and logs an analytics event. The done button sends the current
 * gradeType and phaseType in a map. accountType only decides which event is logged, so it should
 * be set with setAccountType before onCreateView, because the initial check in initView can
 * already log an event.
 */
package com.midero.uplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SetPhaseAndGradeFragment extends BaseFragment {
	private RadioGroup gradeGroupJunior;
	private RadioGroup gradeGroupSenior;
	/**
	 * Defaults used if no button listener has run yet; both fields are rewritten on every checked
	 * change.
	 */
	private int phaseType = Constant.PhaseType.JUNIOR_TYPE;
	private int gradeType = Constant.GradeType.Eighth_Grade;
	//账号类型
	private int accountType = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_phase_and_grade_fragment, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		gradeGroupJunior = (RadioGroup) view.findViewById(R.id.grade_group_junior);
		initGradeGroup(gradeGroupJunior, Constant.PhaseType.JUNIOR_TYPE);
		gradeGroupSenior = (RadioGroup) view.findViewById(R.id.grade_group_senior);
		initGradeGroup(gradeGroupSenior, Constant.PhaseType.SENIOR_TYPE);

		// Runs after both group fields are assigned, because the listener clears the opposite
		// group. If this changes the checked button, the listener sets gradeType to Seventh_Grade
		// and logs a grade7 event.
		gradeGroupJunior.check(R.id.grade1);

		Button doneButton = (Button) view.findViewById(R.id.regist_done);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are autoboxed Integers. The phase goes under the section key that
				// SetSectionFragment also uses, so the host reads both screens' results the same
				// way.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(FragmentActionInterface.ACTION_SET_GRADE_DONE_KEY_GRADE, gradeType);
				params.put(FragmentActionInterface.ACTION_SET_SECTION_NEXT_KEY_SECTION, phaseType);
				getRegisterFragmentInterface().onFragmentAction(FragmentActionInterface.ACTION_SET_GRADE_DONE, params);
			}
		});
	}

	/**
	 * Reads the phaseType field, so the caller must set the phase first. Both groups reuse the ids
	 * grade1 to grade3; for example grade2 gives Eighth_Grade in the junior phase and Senior_Two
	 * in the senior phase. Any other id leaves gradeType unchanged.
	 */
	private void setGradeTypeByCheckId(int checkedId) {
		if (phaseType == Constant.PhaseType.JUNIOR_TYPE) {
			switch (checkedId) {
			case R.id.grade1:
				gradeType = Constant.GradeType.Seventh_Grade;
				break;
			case R.id.grade2:
				gradeType = Constant.GradeType.Eighth_Grade;
				break;
			case R.id.grade3:
				gradeType = Constant.GradeType.Ninth_Grade;
				break;
			}
		} else {
			switch (checkedId) {
			case R.id.grade1:
				gradeType = Constant.SeniorGradeType.Senior_One;
				break;
			case R.id.grade2:
				gradeType = Constant.SeniorGradeType.Senior_Two;
				break;
			case R.id.grade3:
				gradeType = Constant.SeniorGradeType.Senior_Three;
				break;
			}
		}

	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	/**
	 * An accountType of 1 counts as a phone account; every other value takes the email branch in
	 * collectData.
	 */
	private boolean isPhoneAccountType() {
		return accountType == 1;
	}

	/**
	 * The event depends only on the button id and the account type, not on the phase, so grade1 in
	 * the senior group also logs the grade7 event. It logs gradeType afterwards, so it must follow
	 * setGradeTypeByCheckId to show the new value.
	 */
	private void collectData(int checkedId) {
		switch (checkedId) {
		case R.id.grade1:
			if (isPhoneAccountType()) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_PHONE_GRADE7, "click_register_phone_grade7", "");
			} else {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_EMAIL_GRADE7, "click_register_email_grade7", "");
			}
			break;
		case R.id.grade2:
			if (isPhoneAccountType()) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_PHONE_GRADE8, "click_register_phone_grade8", "");
			} else {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_EMAIL_GRADE8, "click_register_email_grade8", "");
			}
			break;
		case R.id.grade3:
			if (isPhoneAccountType()) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_PHONE_GRADE9, "click_register_phone_grade9", "");
			} else {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_EMAIL_GRADE9, "click_register_email_grade9", "");
			}
			break;
		default:
			break;
		}
		LogUtil.d(TAG, "collectData gradeType:" + gradeType);
		LogUtil.d(TAG, "collectData isPhoneAccountType():" + isPhoneAccountType());
	}

	private void initGradeGroup0(final RadioGroup gradeGroup, final int phaseType) {
		RadioButton grade1 = (RadioButton) gradeGroup.findViewById(R.id.grade1);
		RadioButton grade2 = (RadioButton) gradeGroup.findViewById(R.id.grade2);
		RadioButton grade3 = (RadioButton) gradeGroup.findViewById(R.id.grade3);

		String[] gradeStrings = getActivity().getResources().getStringArray(phaseType == Constant.PhaseType.JUNIOR_TYPE ? R.array.junior_grade : R.array.senior_grade);
		grade1.setText(gradeStrings[0]);
		grade2.setText(gradeStrings[1]);
		grade3.setText(gradeStrings[2]);
		gradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogUtil.d(TAG, "onCheckedChanged checkedId = " + checkedId);
				if (checkedId > 0) {
					if (gradeGroupJunior == group) {
						SetPhaseAndGradeFragment.this.phaseType = Constant.PhaseType.JUNIOR_TYPE;
						gradeGroupSenior.clearCheck();
					} else {
						SetPhaseAndGradeFragment.this.phaseType = Constant.PhaseType.SENIOR_TYPE;
						gradeGroupJunior.clearCheck();
					}

					setGradeTypeByCheckId(checkedId);
					collectData(checkedId);

				}
			}
		});
	}

	/**
	 * The string array must hold at least three items, or indexing throws. The phaseType parameter
	 * hides the field and is captured by each listener, so each button knows which group it
	 * belongs to.
	 */
	private void initGradeGroup(final RadioGroup gradeGroup, final int phaseType) {
		int[] ids = {R.id.grade1, R.id.grade2, R.id.grade3};
		RadioButton[] gradeButtonss = new RadioButton[ids.length];

		String[] gradeStrings = getActivity().getResources().getStringArray(phaseType == Constant.PhaseType.JUNIOR_TYPE ? R.array.junior_grade : R.array.senior_grade);

		for (int i = 0; i < ids.length; i++) {
			gradeButtonss[i] = (RadioButton) gradeGroup.findViewById(ids[i]);
			gradeButtonss[i].setText(gradeStrings[i]);
			gradeButtonss[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// clearCheck on the other group unchecks its button and fires that button's
					// listener with false; this guard ignores those calls, so they change nothing.
					if (isChecked) {
						if (phaseType == Constant.PhaseType.JUNIOR_TYPE) {
							gradeGroupSenior.clearCheck();
						} else {
							gradeGroupJunior.clearCheck();
						}

						// The explicit this is needed because the captured parameter has the same
						// name.
						SetPhaseAndGradeFragment.this.phaseType = phaseType;

						int checkedId = buttonView.getId();
						setGradeTypeByCheckId(checkedId);
						collectData(checkedId);

						LogUtil.d(TAG, "onCheckedChanged checkedId = " + checkedId);
					}
				}
			});
		}
	}
}
