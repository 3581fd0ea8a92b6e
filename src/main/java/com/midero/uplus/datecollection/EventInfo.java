/*
 * Models one collected usage event and flattens it into a single comma-separated line. The
 * constructor stamps the creation time, setters fill the other fields, addParam appends extra
 * values, and toString emits every non-null field in a fixed order followed by the joined params.
 * SaveInfoThread writes that line into a per-user file named from getUserId.
 */
package com.midero.uplus.datecollection;

import android.text.TextUtils;

import com.midero.uplus.utils.UplusDateUtils;

import java.util.ArrayList;
import java.util.List;

public class EventInfo {

	/**
	 * 活动进入
	 */
	public static final String ACTIVITY_RESUME = "r";

	/**
	 * 活动退出
	 */
	public static final String ACTIVITY_PAUSE = "p";

	/**
	 * 异常标记
	 */
	public static final String EXCEPTION = "ex";

	/**
	 * Created lazily by addParam, so it stays null until the first param is added; toString treats
	 * null and empty alike.
	 */
	private List<String> paramList;

	private String tag;

	private String time;

	private String name;

	private String netType;

	private String problemSetId;

	private String problemSetVersion;

	private String problemNum;

	private String result;

	private String userId;

	public EventInfo() {
		time = UplusDateUtils.formatTime(System.currentTimeMillis());
	}

	public void addParam(String param) {
		if (paramList == null) {
			paramList = new ArrayList<String>();
		}
		paramList.add(param);
	}

	public List<String> getParamList() {
		return paramList;
	}

	public String getUserId() {
		// Substitutes the literal text "null" for a null or empty id, so a caller building a file
		// name from it never gets an empty string.
		return TextUtils.isEmpty(userId) ? "null" : userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getProblemSetId() {
		return problemSetId;
	}

	public void setProblemSetId(String problemSetId) {
		this.problemSetId = problemSetId;
	}

	public String getProblemSetVersion() {
		return problemSetVersion;
	}

	public void setProblemSetVersion(String problemSetVersion) {
		this.problemSetVersion = problemSetVersion;
	}

	public String getProblemNum() {
		return problemNum;
	}

	public void setProblemNum(String problemNum) {
		this.problemNum = problemNum;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Each non-null value is added with a trailing comma, and null fields are dropped rather than
	 * left as empty slots, so positions shift when a field is missing. Example: tag "r", time T,
	 * name "Main", params a and b, all else null gives "r,T,Main,a,b" once the final comma is
	 * removed.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		appendStr(sb, getTag());
		appendStr(sb, getTime());
		appendStr(sb, getName());
		appendStr(sb, getNetType());
		appendStr(sb, getProblemSetId());
		appendStr(sb, getProblemSetVersion());
		appendStr(sb, getProblemNum());
		appendStr(sb, getResult());

		if (paramList != null && !paramList.isEmpty()) {
			appendStr(sb, TextUtils.join(",", paramList));
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	private void appendStr(StringBuilder sb, String content) {
		if (content != null) {
			sb.append(content).append(",");
		}
	}
}
