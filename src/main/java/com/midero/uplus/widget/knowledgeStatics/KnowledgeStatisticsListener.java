/*
 * Extends StatisticsListener with callbacks for progress updates, a finished result as good,
 * normal and bad exam point lists, a restart and a practise-all action.
 */
package com.midero.uplus.widget.knowledgeStatics;

import com.midero.statistics.StatisticsListener;
import com.midero.uplus.model.ExamPointInfo;

import java.util.List;

public interface KnowledgeStatisticsListener extends StatisticsListener {
	public void onProgressUpdate(String knowledgeId, int hasHandledTime,
			int totalTime, int percent);

	public void onStatisticsSuccess(List<ExamPointInfo> goodPointInfos,
			List<ExamPointInfo> normalPointInfos,
			List<ExamPointInfo> badPointInfos);

	public void onRestartStatistics();

	/**
	 * 一网打尽
	 */
	public void onPracticeAll();

}
