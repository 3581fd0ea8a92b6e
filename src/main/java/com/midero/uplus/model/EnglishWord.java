/*
 * Holds a vocabulary word with its phonetics, its meanings, a mark and a favourite flag. Setting
 * the phonetic map or the meaning list at once rebuilds a cached display string. The string
 * getters therefore reflect the latest setter call, and they return null until that setter has
 * run. Equality, hashing and ordering depend only on the word text.
 */
package com.midero.uplus.model;

import android.text.TextUtils;

import com.midero.uplus.R;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EnglishWord implements Serializable, Comparable<EnglishWord> {
	/**
	 * Keys read from each meaning map and from the phonetic map.
	 */
	public static final String MEANING = "meaning";
	public static final String PART_OF_SPEECH = "part_of_speech";
	public static final String PHONETIC_TYPE_US = "us";
	public static final String PHONETIC_TYPE_UK = "uk";

	private String word;
	private Map<String, String> phonetic;
	/**
	 * Rebuilt only inside setPhonetic, so later changes made through the map returned by
	 * getPhonetic leave this text stale.
	 */
	private String phoneticStr = null;

	private List<Map<String, String>> meaning;
	private String meaningStr = null;

	private String mark;

	private boolean isFavor;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public Map<String, String> getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(Map<String, String> phonetic) {
		this.phonetic = phonetic;
		setPhoneticStr();
	}

	public List<Map<String, String>> getMeaning() {
		return meaning;
	}

	public void setMeaning(List<Map<String, String>> meaning) {
		this.meaning = meaning;
		setMeaningStr();
	}

	public String getMeaningStr() {
		return meaningStr;
	}

	/**
	 * Each entry is written as its part of speech and a space, then its meaning, with one entry
	 * per line and no trailing newline. For example, [{part_of_speech: n., meaning: apple},
	 * {meaning: fruit}] gives "n. apple", a newline, then "fruit". A list that UplusUtils.isEmpty
	 * treats as empty gives an empty string.
	 */
	private void setMeaningStr() {
		if (UplusUtils.isEmpty(meaning)) {
			meaningStr = "";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			for (int i = 0; i < meaning.size(); i++) {
				Map<String, String> m = meaning.get(i);
				String pos = m.get(PART_OF_SPEECH);
				if (!TextUtils.isEmpty(pos)) {
					strBuilder.append(pos);
					strBuilder.append(" ");
				}
				strBuilder.append(m.get(MEANING));
				if (i < meaning.size() - 1) {
					strBuilder.append("\n");
				}
			}
			meaningStr = strBuilder.toString();
		}
	}

	/**
	 * The UK label and value come first, then the US label and value, with four spaces between
	 * them only when both are present. A map with neither key, or one that UplusUtils.isEmpty
	 * treats as empty, yields an empty string.
	 */
	private void setPhoneticStr() {
		if (UplusUtils.isEmpty(phonetic)) {
			phoneticStr = "";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			String usphoneticStr = phonetic.get(PHONETIC_TYPE_US);
			String ukphoneticStr = phonetic.get(PHONETIC_TYPE_UK);
			if (ukphoneticStr != null) {
				strBuilder.append(ResourceUtil.getString(R.string.phonetic_uk));
				strBuilder.append(ukphoneticStr);
			}
			if (usphoneticStr != null) {
				if (strBuilder.length() > 0) {
					strBuilder.append("    ");
				}
				strBuilder.append(ResourceUtil.getString(R.string.phonetic_us));
				strBuilder.append(usphoneticStr);
			}
			phoneticStr = strBuilder.toString();
		}
	}

	public String getPhoneticStr() {
		return phoneticStr;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public boolean isFavor() {
		return isFavor;
	}

	public void setFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((word == null) ? 0 : word.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EnglishWord other = (EnglishWord) obj;
		if (word == null) {
			if (other.word != null)
				return false;
		} else if (!word.equals(other.word))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "EnglishWord [word=" + word + ", phonetic=" + phonetic + ", phoneticStr=" + phoneticStr + ", meaning="
				+ meaning + ", meaningStr=" + meaningStr + ", mark=" + mark + "]";
	}

	/**
	 * Orders words by the natural String order of their text.
	 */
	@Override
	public int compareTo(EnglishWord another) {
		int result = word.compareTo(another.word);
		return result;
	}
}
