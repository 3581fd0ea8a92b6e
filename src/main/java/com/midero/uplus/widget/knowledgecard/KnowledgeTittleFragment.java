/*
 * A fragment that builds a KnowledgeCardTittleView in onCreateView and keeps the listener, titles,
 * selected position and state map in fields. Values set before the view exists, or between view
 * recreations, are applied when it is created. Each setter stores its value and forwards it to the
 * view if one is present; onDestroyView drops the view, so later setters only store.
 */
package com.midero.uplus.widget.knowledgecard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midero.uplus.model.ExamPointInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识卡片顶部的知识点标题列表，在界面创建前设置的值先保存起来
 */
public class KnowledgeTittleFragment extends Fragment {
	private KnowledgeCardTittleView tittleView;
	private KnowledgeCardTittleView.KnowledgeTittleSelectListener tittleSelectListener;
	private List<ExamPointInfo> tittles;
	/**
	 * Default selection is the first title.
	 */
	private int selectPosition = 0;
	private Map<String, Integer> stateMap;

	public void setTittleSelectListener(KnowledgeCardTittleView.KnowledgeTittleSelectListener listener) {
		this.tittleSelectListener = listener;
		if (tittleView != null) {
			tittleView.setTittleSelectListener(listener);
		}
	}

	public void setTittles(List<ExamPointInfo> tittles, int selectPosition) {
		this.tittles = tittles;
		this.selectPosition = selectPosition;
		if (tittleView != null) {
			tittleView.setTittles(tittles, selectPosition);
		}
	}

	public void setSelectPosition(int position) {
		this.selectPosition = position;
		if (tittleView != null) {
			tittleView.setSelectPosition(position);
		}
	}

	/** 设置各知识点的掌握状态 */
	public void setStateMap(Map<String, Integer> stateMap) {
		this.stateMap = stateMap;
		if (tittleView != null) {
			tittleView.updateState(stateMap);
		}
	}

	/** 更新一个知识点的掌握状态 */
	public void updateState(String id, int state) {
		if (stateMap == null) {
			// Created lazily so a single update works before setStateMap; when a map came from
			// setStateMap, the put goes into that same map object.
			stateMap = new HashMap<String, Integer>();
		}
		stateMap.put(id, state);
		if (tittleView != null) {
			tittleView.updateState(stateMap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tittleView = new KnowledgeCardTittleView(getActivity());
		tittleView.setTittleSelectListener(tittleSelectListener);
		// Replays the stored values; the state map and titles are still null if no setter was
		// called.
		tittleView.updateState(stateMap);
		tittleView.setTittles(tittles, selectPosition);
		return tittleView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the reference so setters after this only store values, and the next onCreateView
		// builds a fresh view.
		tittleView = null;
	}
}
