/*
 * Reads answer JSON for a single question: one method copies the result code and answer text onto
 * a Problem, and the other turns a stored practice record into a "selection,answer" string.
 */
package com.midero.uplus.utils;

import android.text.TextUtils;

import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.Problem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要用来处理一个问题的用户答题结果,获取用户作答结果并把结果设置给Problem
 *
 */
public class ProblemResultHandler {

	/**
	 * 从json字符串获取一道题的结果
	 * @param pd
	 * @param jsonStr
	 */
	public static void fetchResultFromStr(Problem pd, String jsonStr) {
		// A null string leaves the Problem unchanged; if parsing fails after "result" has been
		// read, the state is set but the content is not.
		if (jsonStr != null) {
			try {
				JSONObject jso = new JSONObject(jsonStr);
				pd.setAnswerSate(jso.getInt("result"));
				pd.setAnswerContent(jso.getString("answerContent"));
			} catch (JSONException e) {
				DataCollectionHelper.saveException("12");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取本地练习的一道题目的结果
	 * @param mode
	 */
	public static String getResultInfo(String mode) {
		if (TextUtils.isEmpty(mode) || mode.trim().length() == 0) {
			return null;
		} 
		String result = "";
		String select = "";
		try {
			JSONObject jso = new JSONObject(mode);
			result = jso.getString("answer");
			// A JSON array text holding one empty string counts as no answer: it becomes "0" here
			// and an empty selection below, so an untouched question yields ",0".
			if ("[\"\"]".equals(result)) {
				result = "0";
			}
			select = jso.getString("userSelectedIndex");
			if ("[\"\"]".equals(select)) {
				select = "";
			}
		} catch (JSONException e)
		{
			// On a parse error the fields keep the values they had, so a record that cannot be
			// parsed at all yields ",".
			e.printStackTrace();
		}
		String info = select + "," +result;
		return info;
	}
}
