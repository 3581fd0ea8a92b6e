/*
 * Hosts a sequence of setup fragments in R.id.content, starting on the phase-and-grade fragment.
 * Fragments report back through onFragmentAction, and a section-next action passes the chosen
 * section type on to a new grade fragment. Most screen changes go through replaceFragment, which
 * records each swap on the back stack.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.fragment.FragmentActionInterface;
import com.midero.uplus.fragment.SetAccountPwdFragment;
import com.midero.uplus.fragment.SetGradeFragment;
import com.midero.uplus.fragment.SetNameFragment;
import com.midero.uplus.fragment.SetPhaseAndGradeFragment;
import com.midero.uplus.fragment.SetVerifyFragment;
import com.midero.uplus.utils.LogUtil;

import java.util.Map;

public class TestActivity extends BaseActivity implements FragmentActionInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_activity);
		toSetSectionFragment();
	}

	private void testSetGradeFragment(){
		toSetGradeFragment(Constant.PhaseType.JUNIOR_TYPE); 
	}
	
	private void toSetSectionFragment() {
		SetPhaseAndGradeFragment newFragment = new SetPhaseAndGradeFragment();
		replaceFragment(newFragment);
	}

	private void toSetGradeFragment(int sectionType) {
		SetGradeFragment newFragment = new SetGradeFragment();
		// The section type is set before the fragment is handed to the transaction, so the
		// fragment already has it when it is created.
		newFragment.setSectionType(sectionType);
		replaceFragment(newFragment);
	}

	private void toSetNameFragment() {
		LogUtil.d(TAG, "toSetNameFragment ");
		SetNameFragment newFragment = new SetNameFragment();
		replaceFragment(newFragment);
	}

	private void toSetVerifyFragment() {
		SetVerifyFragment newFragment = new SetVerifyFragment();
		newFragment.setAccount("100000000000");
		newFragment.setAuthCode("123456");
		replaceFragment(newFragment);
	}

	private void toSetAccountPwdFragment() {
		SetAccountPwdFragment newFragment = new SetAccountPwdFragment();
		// This uses add instead of replace and skips the back stack, so the fragment is layered
		// over whatever R.id.content already holds, and Back does not undo it.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.content, newFragment);
		transaction.commit();
	}

	private void replaceFragment(Fragment newFragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content, newFragment);
		// An unnamed back stack entry lets Back pop to the previous fragment instead of leaving
		// the activity.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onFragmentAction(int action, Map<String, Object> params) {
		Log.d(TAG, "onClick action = " + action);
		Log.d(TAG, "onClick params = " + params);
		switch (action) {
		case ACTION_SET_SECTION_NEXT:
			Object obj = params.get(ACTION_SET_SECTION_NEXT_KEY_SECTION);
			// Falls back to the junior type when the key is absent or its value is not an Integer,
			// so params without the key still open the grade fragment with JUNIOR_TYPE.
			int sectionType = Constant.PhaseType.JUNIOR_TYPE;
			if(obj!=null && obj instanceof Integer){
				sectionType = ((Integer)obj).intValue();
			}
			toSetGradeFragment(sectionType);
			break;
		// Any other action is only logged and then ignored.
		default:
			break;
		}
	}
	
	

}
