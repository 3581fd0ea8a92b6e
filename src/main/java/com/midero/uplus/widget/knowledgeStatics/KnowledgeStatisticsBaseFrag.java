/*
 * Shows either a start screen or the last saved knowledge statistics result for the current phase
 * and subject, and forwards taps on its button to a KnowledgeStatisticsListener. refreshView looks
 * for the result file and parses it through getResultInfo and getLoopModels into fields. It picks
 * showResultView only when all four expected keys were read; otherwise it shows the start screen.
 * setPhaseType re-runs this choice, and onCreateView runs it once the views exist.
 */
package com.midero.uplus.widget.knowledgeStatics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KnowledgeStatisticsBaseFrag extends Fragment {

	private KnowledgeStatisticsListener listener;
	private Button staticsView;
	private View initView;
	private View resultView;
	private TextView infoText;
	private TextView infoText2;
	private LoopView loopView;
	private List<LoopModel> models;
	private String noHandNum;
	private String practiceNum;
	/**
	 * Time of the saved result in milliseconds, read from the "time" key.
	 */
	private long lastTime;
	/**
	 * The junior phase is used until setPhaseType changes it.
	 */
	private int currentPhaseType = Constant.PhaseType.JUNIOR_TYPE;

	public void setKnowledgeStaticsListener(KnowledgeStatisticsListener listener) {
		this.listener = listener;
	}

	/**
	 * This can be called before the view exists; refreshView then returns early, or the show
	 * methods skip their null views.
	 */
	public void setPhaseType(int phaseType) {
		this.currentPhaseType = phaseType;
		refreshView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.knowledge_statics_base_view, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		staticsView = (Button) view.findViewById(R.id.start_btn);
		infoText = (TextView) view.findViewById(R.id.info_text);
		infoText2 = (TextView) view.findViewById(R.id.info_text2);
		staticsView.setOnClickListener(clickListener);
		loopView = (LoopView) view.findViewById(R.id.loop_view);
		loopView.setPercentSize(getResources().getDimensionPixelSize(
				R.dimen.small_text_size));
		initView = view.findViewById(R.id.start_img);
		resultView = view.findViewById(R.id.result_ring);
		refreshView();
		return view;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.staticsBtnClick();
			}
		}
	};

	private void refreshView() {
		// When the fragment is not attached there are no resources to read; onCreateView refreshes
		// again later.
		if (!isAdded()) {
			return;
		}
		File file = UserDirHelper.getKnowledgeStaticsResultFile(
				currentPhaseType,
				SettingManager.getInstance().getSubjectId());
		if (file.exists()) {
			Map<String, Object> resultMap = UplusUtils.getMapFromFile(file);
			// A file that exists but lacks a key still falls through to the start screen.
			if (getResultInfo(resultMap)) {
				showResultView();
				return;
			}
		}
		showInitBaseView();
	}

	private void showInitBaseView() {
		// Views are null between attach and onCreateView, so both show methods do nothing then.
		if (resultView != null && initView != null) {
			resultView.setVisibility(View.GONE);
			initView.setVisibility(View.VISIBLE);
			// The start screen hides the second line; only getShowTimeStr shows it.
			infoText2.setVisibility(View.GONE);
			infoText.setTextColor(getResources()
					.getColor(R.color.text_color2));
			infoText.setText(getResources().getString(R.string.start_statics_info));
			staticsView.setText(getResources().getString(R.string.start_statics));
		}
	}

	private void showResultView() {
		if (resultView != null && initView != null) {
			resultView.setVisibility(View.VISIBLE);
			initView.setVisibility(View.GONE);
			infoText.setTextColor(getResources().getColor(R.color.text_color3));
			// getShowTimeStr runs here and also sets infoText2's visibility as a side effect.
			infoText.setText(getResources().getString(R.string.result_statics_info,
					getShowTimeStr(), noHandNum, practiceNum));
			staticsView.setText(getResources().getString(R.string.redo_statics));
			loopView.setLoopModels(models);
		}
	}

	private String getShowTimeStr() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(lastTime);
		Calendar nowCalendar = Calendar.getInstance(Locale.CHINA);

		int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
		int day = nowCalendar.get(Calendar.DAY_OF_YEAR);
		// This is the day-of-year difference plus the full length of each year crossed. For
		// example, day 364 of a 365-day year to day 2 of the next year gives 2 - 364 + 365 = 3.
		int dayNum = day - lastDay;
		Calendar yearCalendar = (Calendar) calendar.clone();
		while (yearCalendar.get(Calendar.YEAR) < nowCalendar.get(Calendar.YEAR)) {
			dayNum += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
			yearCalendar.add(Calendar.YEAR, 1);
		}
		String timeStr ;
		// Zero or less, for example a time later today, reads as today. A difference of 30 days or
		// more shows the stored month and day instead.
		if(dayNum<=0){
			timeStr = getString(R.string.today);
		}else if(dayNum==1){
			timeStr = getString(R.string.yesterday);
		}else if(dayNum<30){
			timeStr = getString(R.string.dayAgo, dayNum + "");
		}else {
			timeStr = getString(R.string.dayMonth, (calendar.get(Calendar.MONTH)+1) + "",calendar.get(Calendar.DATE));
		}
		// Results older than 14 days show the second info line.
		if(dayNum>14){
			infoText2.setVisibility(View.VISIBLE);
		}else{
			infoText2.setVisibility(View.GONE);
		}
		return timeStr;
	}

	/**
	 * 获取结果信息
	 */
	private boolean getResultInfo(Map<String, Object> map) {
		// Keys are checked in nesting order. If a later key is missing, lastTime and models may
		// already be updated, but false is returned.
		if (map == null) {
			return false;
		}
		try {
			Object obj = map.get("time");
			if (obj != null) {
				lastTime = Long.parseLong(obj.toString());
				obj = map.get("loopModels");
				if (obj != null) {
					models = getLoopModels((List<Map<String, Object>>) obj);
					obj = map.get("noHandNum");
					if (obj != null) {
						noHandNum = obj.toString();
						obj = map.get("practiceNum");
						if (obj != null) {
							practiceNum = obj.toString();
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// A bad number or a value of the wrong type ends in false instead of a crash.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取loopModel
	 */
	private List<LoopModel> getLoopModels(List<Map<String, Object>> mapList) {
		// A null list gives an empty list of models.
		if (mapList == null) {
			return new ArrayList<LoopModel>();
		}
		List<LoopModel> models = new ArrayList<LoopModel>();
		for (Map<String, Object> loopModelMap : mapList) {
			LoopModel model = new LoopModel();
			// A missing key leaves that field of the LoopModel as it was constructed.
			Object obj = loopModelMap.get("color");
			if (obj != null) {
				model.color = UplusUtils.parseInt(obj.toString());
			}
			obj = loopModelMap.get("percent");
			if (obj != null) {
				model.percent = UplusUtils.parseInt(obj.toString());
			}
			obj = loopModelMap.get("descroption");
			if (obj != null) {
				model.descroption = obj.toString();
			}
			models.add(model);
		}
		return models;
	}

}
