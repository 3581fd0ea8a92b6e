/*
 * Walks the user through picking a school in two steps: an area dialog supplies a province and
 * city, then a background thread loads that city's schools and a school dialog lists them. The
 * chosen area is kept in fields, so the school dialog's callback can combine it with the picked
 * school into a SchoolInfo for the registered listener. The worker thread only fetches, parses and
 * reorders the list, then posts a message. The handler then dismisses the progress dialog and
 * shows either the school dialog or a failure toast on the thread that built the holder.
 */
package com.midero.uplus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.midero.uplus.R;
import com.midero.uplus.business.BaseDataBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.SchoolInfo;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.Area;
import com.midero.uplus.model.School;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.UplusUtils;

import java.io.IOException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 获取自己的所在学校
 */
public class SchoolChoiceHolder {
	
	private OnGetSchoolInfoListner schoolInfoListener;
	
	public void setOnGetSchoolInfoListener(OnGetSchoolInfoListner listener){
		schoolInfoListener = listener;
	}
	
	/**
	 * 获取学校信息接口
	 */
	public static interface OnGetSchoolInfoListner{
		public void getSchoolInfo(SchoolInfo info);
	}

	private Context mContext;
	private AreaChoiceDialog areaDialog;
	private SchoolChoiceDialog schoolDialog;
	private ProgressDialog progressDialog;
	private Area currentProvince;
	private Area currentCity;
	private List<School> schoolList;
	private String userId;
	
	public SchoolChoiceHolder (Context context) {
		mContext = context;
		// Read once here, so every school request uses the user id that was current when the
		// holder was constructed.
		userId = new PreferStore(mContext).getCurrentUserId();
	}
	
	public void showDialog() {
		showAreaChoiceDialog();
	}
	
	private void showAreaChoiceDialog() {
		// The area dialog and its listener are built once and reused; each selection overwrites
		// the stored province and city before a new load starts.
		if(areaDialog == null) {
			areaDialog = new AreaChoiceDialog(mContext);
			areaDialog.setOnAreaSelectedListener(new AreaChoiceDialog.OnAreaSelectedListener() {
				@Override
				public void onAreaSelected(Area province, Area city) {
					currentProvince = province;
					currentCity = city;
					toGetSchoolList();
				}
			});
		}
		areaDialog.showDialog();
	}
	
	private void showSchoolChoiceDialog() {
		if(schoolDialog == null) {
			// Created once with the first loaded list; later loads reach it through setSchools
			// below.
			schoolDialog = new SchoolChoiceDialog(mContext, schoolList);
			schoolDialog.setOnSchoolSelectedListener(new SchoolChoiceDialog.OnSchoolSelectedListener() {
				@Override
				public void onSchoolSelected(School school) {
					//学校选定回调函数 
					if(schoolInfoListener!=null){
						SchoolInfo info = new SchoolInfo();
						// Each missing part of the selection falls back to -1 for ids and an empty
						// string for names, so a null city gives cityId -1 and cityName "".
						info.provinceId =currentProvince==null ? -1 : currentProvince.getAreaId();
						info.provinceName = currentProvince==null ?  "" : currentProvince.getAreaName();
						info.cityId = currentCity==null ? -1 : currentCity.getAreaId();
						info.cityName = currentCity==null ?"" :  currentCity.getAreaName();
						info.schoolId = school!=null?school.id.intValue():-1;
						info.schoolName =  school==null? "":school.name;
						schoolInfoListener.getSchoolInfo(info);
					}
				}
			});
		}
		// Refreshes the list on every call, so a reused dialog shows the schools of the area
		// picked most recently.
		schoolDialog.setSchools(schoolList);
		schoolDialog.showDialog();
	}
	
	private void toGetSchoolList() {
		// The progress dialog is shown on the calling thread before the worker starts, and either
		// handler branch closes it.
		showProgressDialog();
		new Thread(checkSchools).start();
	}
	
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext, ProgressDialog.DIALOG_NO_ICON);
			progressDialog.setMessage(mContext.getString(R.string.data_loading));
		}
		progressDialog.show();
	}

	// 关闭提示窗
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Message codes the worker posts to schoolHandler: finish after a non-null result, false on a
	 * null result or a caught exception.
	 */
	private static final int CHECK_SCHOOL_FINISH = 1;

	private static final int CHECK_SCHOOL_FALSE = 2;

	private Runnable checkSchools = new Runnable() {
		public void run() {
			BaseDataBusiness business = new BaseDataBusiness(mContext);
			try {
				// A null city sends area id -1; the school JSON is the resultData entry of the
				// response.
				String jsonSchool = (String) business.getAllSchoolByAreaId(userId, (currentCity==null ? -1 :currentCity.getAreaId()))
						.get("resultData");
				if(jsonSchool!=null){
					schoolList = jsonToSchoolList(jsonSchool);
					// Sorted with the Chinese-locale collator, then one pass copies every school
					// except the one named 其他学校 and reinserts that one at index 0; e.g. sorted [A,
					// 其他学校, B] becomes [其他学校, A, B]. If several share that name, only the last one
					// seen is kept.
					Collections.sort(schoolList, new CollatorComparator());
					List<School> tempList = new LinkedList<School>();
					School other = null;
					for (School school : schoolList) {
						if(!school.name.equals("其他学校")){
							tempList.add(school);
						}else{
							other = school;
						}
					}
					if(other!=null){
						tempList.add(0,other);
					}
					// tempList is empty only when the parsed list is empty, and then the empty
					// parsed list stays; a JSON parse failure still reaches FINISH with no
					// schools.
					if(tempList.size()!=0){
						schoolList = tempList;
					}
					schoolHandler.sendEmptyMessage(CHECK_SCHOOL_FINISH);
				}else{
					schoolHandler.sendEmptyMessage(CHECK_SCHOOL_FALSE);
				}
			} catch (JsondataException e) {
				e.printStackTrace();
				schoolHandler.sendEmptyMessage(CHECK_SCHOOL_FALSE);
			} catch (NetworkConnectException e) {
				e.printStackTrace();
				schoolHandler.sendEmptyMessage(CHECK_SCHOOL_FALSE);
			} catch (NetworkException e) {
				e.printStackTrace();
				schoolHandler.sendEmptyMessage(CHECK_SCHOOL_FALSE);
			}
		}
	};

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that created the holder, and the dialog calls below run there instead of on the worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler schoolHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECK_SCHOOL_FINISH:
				doCheckSchoolSuccess();
				break;
			case CHECK_SCHOOL_FALSE:
				doCheckSchoolFalse();
				break;
			}
		};
	};

	private void doCheckSchoolSuccess() {
		dismissProgressDialog();
		showSchoolChoiceDialog();
	}

	private void doCheckSchoolFalse() {
		dismissProgressDialog();
		UplusUtils.showToast(mContext,mContext.getString(R.string.get_schools_false),Gravity.CENTER);
	}

	private class CollatorComparator implements Comparator<School> {
		Collator collator = Collator.getInstance(Locale.CHINA);

		public int compare(School arg1, School arg2) {
			CollationKey key1 = collator.getCollationKey(arg1.name);
			CollationKey key2 = collator.getCollationKey(arg2.name);
			return key1.compareTo(key2);
		}
	}
	
	/**
	 * Maps each element's id and name onto a School; a missing name becomes the string "null"
	 * through String.valueOf. Any parse or mapping error is printed and yields an empty list.
	 */
	public List<School> jsonToSchoolList(String json){
		List<School> schoolList = new ArrayList<School>();
		try {
			List<Map<String,Object>> schoolMap = JsonUtility.getObjectMapper().readValue(json, new TypeReference<ArrayList<Map<String,Object>>>() {
			});
			if(schoolMap!=null){
				for (Map<String, Object> school : schoolMap) {
					School item = new School();
					item.id = (Integer)school.get("id");
					item.name = String.valueOf(school.get("name"));
					schoolList.add(item);
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return schoolList;
	}
}
