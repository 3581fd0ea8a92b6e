/*
 * Lets the user choose the junior or senior section from one radio group and forwards it when Next
 * is tapped. sectionType takes its first value from the group's preselected button, follows every
 * checked change, and is sent under the section key with ACTION_SET_SECTION_NEXT.
 */
package com.midero.uplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;

import java.util.HashMap;
import java.util.Map;

public class SetSectionFragment extends BaseFragment {
	
	private int sectionType = Constant.PhaseType.JUNIOR_TYPE;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_section_fragment, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		RadioGroup sectionGroup = (RadioGroup) view.findViewById(R.id.section_group);
		// Reads the layout's preselected button so sectionType matches the screen even if the user
		// never taps. With nothing checked the id is -1, no case matches, and JUNIOR_TYPE stays.
		int checkedId = sectionGroup.getCheckedRadioButtonId();
		setSectionTypeByCheckId(checkedId);
		sectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setSectionTypeByCheckId(checkedId);
			}
		});
		
		Button nextButton = (Button) view.findViewById(R.id.next_step);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(FragmentActionInterface.ACTION_SET_SECTION_NEXT_KEY_SECTION, sectionType);
				getRegisterFragmentInterface().onFragmentAction(FragmentActionInterface.ACTION_SET_SECTION_NEXT, params);
			}
		});
	}
	

	/**
	 * Ids other than junior and senior leave the last value in place.
	 */
	private void setSectionTypeByCheckId(int checkedId) {
		switch (checkedId) {
		case R.id.junior:
			sectionType = Constant.PhaseType.JUNIOR_TYPE;
			break;
		case R.id.senior:
			sectionType = Constant.PhaseType.SENIOR_TYPE;
			break;
		}
	}
}
