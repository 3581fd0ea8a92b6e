/*
 * Stores English words and per-word practice data in SQLite through one caller-supplied database
 * handle. Words go into english_word, with the phonetic map and meaning list written as JSON text
 * by getContentValues and parsed back by getValue. Favorites live in english_word_favor and right
 * and wrong answer counts in english_word_exercise_record, both keyed by word and phase_id and
 * joined back to english_word when listed. The list forms of insert, addErrorWord and addRightWord
 * wrap the single-item calls in one transaction, so an exception on any item rolls back the whole
 * batch.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.midero.uplus.model.EnglishWord;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ServerTimeUtils;
import com.midero.uplus.utils.UplusUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EnglishWordDao {
	private static final String TAG = EnglishWordDao.class.getSimpleName();
	private SQLiteDatabase db;

	public EnglishWordDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Uses SQLite INSERT OR REPLACE, so a row that clashes with a unique or primary key of
	 * english_word is replaced rather than raising an error.
	 */
	public void insert(EnglishWord englishWord) {
		db.replace("english_word",
				null, getContentValues(englishWord));
	}

	public void insert(List<EnglishWord> englishWords) {
		if (!UplusUtils.isEmpty(englishWords)) {
			// Any exception in the loop is caught and printed. setTransactionSuccessful is then
			// skipped, so endTransaction rolls back every row written so far, and the method still
			// returns normally without signalling the failure.
			db.beginTransaction();
			try {
				for (EnglishWord englishWord : englishWords) {
					db.replace("english_word", null,
							getContentValues(englishWord));
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 获取所有的字词
	 */
	public List<EnglishWord> getAllWord() {
		String sql = "select * from english_word ORDER BY word";
		Cursor cursor = db.rawQuery(sql, null);
		// An empty result returns the shared immutable empty list, so callers must not add to it.
		// A non-empty result gets a fresh ArrayList sized to the row count.
		List<EnglishWord> englishWords = Collections.emptyList();
		if (cursor != null && cursor.getCount() > 0) {
			englishWords = new ArrayList<EnglishWord>(cursor.getCount());
			while (cursor.moveToNext()) {
				englishWords.add(getValue(cursor));
			}
			cursor.close();
		}
		LogUtil.d(TAG, "getAllWord words : " + englishWords);
		return englishWords;

	}

	/**
	 * A phaseId of -1 fails the phaseId > 0 test in getFavorWord, so favorites from every phase
	 * are returned.
	 */
	public List<EnglishWord> getAllFavorWord() {
		return getFavorWord(-1);
	}
	
	public List<EnglishWord> getFavorWord(int phaseId) {
		String sql = "select * from english_word a," +
				"english_word_favor" +
				" b WHERE a.word = b.word";
		// Only a positive phase id narrows the join. phaseId is an int, so concatenating it into
		// the SQL can only add a number.
		if (phaseId > 0) {
			sql += " AND phase_id = " + phaseId;
		}
		sql += " ORDER BY update_time DESC ";
		Cursor cursor = db.rawQuery(sql, null);
		List<EnglishWord> englishWords = Collections.emptyList();
		if (cursor != null && cursor.getCount() > 0) {
			englishWords = new ArrayList<EnglishWord>(cursor.getCount());
			while (cursor.moveToNext()) {
				englishWords.add(getValue(cursor));
			}
			cursor.close();
		} else {
			// Unlike getAllWord, an empty result here returns a new mutable list.
			englishWords = new ArrayList<EnglishWord>();
		}
		LogUtil.d(TAG, "getAllFavorWord words : " + englishWords);
		return englishWords;
	}

	/**
	 * The phonetic column is parsed as a JSON object into a map and meaning as a JSON array of
	 * objects. If either parse throws, neither setter runs, so the word comes back with only word
	 * and mark filled.
	 */
	private static EnglishWord getValue(Cursor cursor) {

		EnglishWord word = new EnglishWord();
		word.setWord(cursor.getString(cursor
				.getColumnIndex("word")));
		word.setMark(cursor.getString(cursor
				.getColumnIndex("mark")));

		String poneticString = cursor.getString(cursor
				.getColumnIndex("phonetic"));
		String meaningString = cursor.getString(cursor
				.getColumnIndex("meaning"));
		try {
			Map<String, String> phonetic = JsonUtility.getObjectMapper().readValue(
					poneticString, Map.class);
			List<Map<String, String>> meanings = JsonUtility.getObjectMapper()
					.readValue(meaningString, List.class);
			word.setPhonetic(phonetic);
			word.setMeaning(meanings);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return word;
	}

	/**
	 * If serialization throws, any string not yet produced stays empty and is still written to the
	 * row.
	 */
	private ContentValues getContentValues(EnglishWord englishWord) {
		ContentValues values = new ContentValues();
		values.put("word", englishWord.getWord());
		values.put("mark", englishWord.getMark());

		String poneticString = "";
		String meaningString = "";

		try {
			poneticString = JsonUtility.getObjectMapper().writeValueAsString(
					englishWord.getPhonetic());
			meaningString = JsonUtility.getObjectMapper().writeValueAsString(
					englishWord.getMeaning());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		values.put("phonetic", poneticString);
		values.put("meaning", meaningString);
		return values;
	}

	/**
	 * Stamps the favorite with the current server time in seconds; getFavorWord sorts on that
	 * time.
	 */
	public void addFavorWord(EnglishWord englishWord, int phaseId) {
		db.replace("english_word_favor",
				null, getFavorContentValues(englishWord, phaseId));
	}
	
	/**
	 * Removes only this word's favorite entry for the given phase; the word itself stays in
	 * english_word.
	 */
	public void deleteFavorWord(EnglishWord englishWord, int phaseId) {
		String whereClause = "word = ? AND phase_id = ?";
		String[] whereArgs = new String[] {englishWord.getWord(), phaseId + ""};
		db.delete("english_word_favor", 
				whereClause, whereArgs);
	}
	private ContentValues getFavorContentValues(EnglishWord englishWord, int phaseId) {
		int time = ServerTimeUtils.getServerTimeInSecond();
		ContentValues values = new ContentValues();
		values.put("word", englishWord.getWord());
		values.put("update_time", time);
		values.put("phase_id", phaseId);		
		return values;
	}
	
	/**
	 * Base row for english_word_exercise_record holding word, phase_id and the current server
	 * time. addRightWord also uses it for a new right-answer row.
	 */
	private ContentValues getErrorContentValues(EnglishWord englishWord, int phaseId) {
		int time = ServerTimeUtils.getServerTimeInSecond();
		ContentValues values = new ContentValues();
		values.put("word", englishWord.getWord());
		values.put("update_time", time);
		values.put("phase_id", phaseId);
		return values;
	}
	
	/**
	 * Read-then-write counter: getErrorCount returns -1 when no row matches, which selects the
	 * insert branch; otherwise the stored count is incremented and update_time refreshed. Example:
	 * the first call for a word in phase 3 finds no row and writes error_count 1, and the second
	 * call reads 1 and updates it to 2.
	 */
	public void addErrorWord(EnglishWord englishWord, int phaseId) {
		int count = getErrorCount(englishWord.getWord(), phaseId);
		if (count < 0) {
			//无记录，增加
			count = 1;
			ContentValues values = getErrorContentValues(englishWord, phaseId);
			values.put("error_count", count);
			db.replace("english_word_exercise_record",
					null, values);
		} else {
			//已存在，更新
			count += 1;
			int time = ServerTimeUtils.getServerTimeInSecond();
			ContentValues values = new ContentValues();
			values.put("error_count", count);
			values.put("update_time", time);
			String whereClause = "word = ? AND phase_id = ?";
			String[] whereArgs = new String[] {englishWord.getWord(), phaseId + ""};
			db.update("english_word_exercise_record", 
					values, whereClause, whereArgs);
		}
		Log.d(TAG, "addErrorWord count = " + count);
	}
	
	/**
	 * Runs every per-word update inside one transaction, so either all the counts change or, if
	 * any call throws, none do.
	 */
	public void addErrorWord(List<EnglishWord> englishWords, int phaseId) {
		if (!UplusUtils.isEmpty(englishWords)) {
			db.beginTransaction();
			try {
				for (EnglishWord englishWord : englishWords) {
					addErrorWord(englishWord, phaseId);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Lets the database detect an existing row. Android's insert returns -1 instead of throwing
	 * when the row cannot be added, and only then is the count raised in SQL with error_count+1,
	 * so no separate read comes first. The getErrorCount call that follows feeds only the log
	 * lines.
	 */
	public void addErrorWord1(EnglishWord englishWord, int phaseId) {
		ContentValues values = getErrorContentValues(englishWord, phaseId);
		values.put("error_count", 1);
		long rowId = db.insert("english_word_exercise_record",
				null, values);
		if (rowId < 0) {
			// insert failed because the record exists: increment it instead
			String sql= "UPDATE english_word_exercise_record" + 
					" SET error_count" + 
					"= error_count+1,update_time = ? " + 
					" WHERE word = ? AND phase_id = ?;";
			String word = englishWord.getWord();
			int time = ServerTimeUtils.getServerTimeInSecond();
			Object[] bindings = new Object[]{time, word, phaseId};
			db.execSQL(sql, bindings);
			
		}
		int count = getErrorCount(englishWord.getWord(), phaseId);
		Log.d(TAG, "addErrorWord word = " + englishWord);
		Log.d(TAG, "addErrorWord rowId = " + rowId);
		Log.d(TAG, "addErrorWord count = " + count);
		
	}
	
	/**
	 * Sets error_count to zero rather than deleting the row, so right_count is kept. getErrorWord
	 * then stops listing the word because it requires error_count > 0.
	 */
	public void deleteErrorWord(EnglishWord englishWord, int phaseId) {
		String whereClause = "word = ? AND phase_id = ?";
		String[] whereArgs = new String[] {englishWord.getWord(), phaseId + ""};
		ContentValues values = new ContentValues();
		values.put("error_count", 0);
		db.update("english_word_exercise_record", 
				values, whereClause, whereArgs);
	}
	
    /**
     * Returns error_count of the first matching row, or -1 when no row exists; callers treat -1 as
     * no record. A phaseId of 0 or below drops the phase filter and matches the word in any phase.
     */
    private int getErrorCount(String word, int phaseId) {
    	String sql = "select * from english_word_exercise_record" +
				" b WHERE word = ? ";
		if (phaseId > 0) {
			sql += " AND phase_id = " + phaseId;
		}
		Cursor cursor = db.rawQuery(sql, new String[]{word});
		int count = -1;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("error_count"));
		}
		cursor.close();
		return count;
    }
    
    /**
     * Same lookup as getErrorCount, but reads right_count; -1 again means no row.
     */
    private int getRightCount(EnglishWord englishWord, int phaseId) {
    	String sql = "select * from english_word_exercise_record" +
				" b WHERE word = ? ";
		if (phaseId > 0) {
			sql += " AND phase_id = " + phaseId;
		}
		Cursor cursor = db.rawQuery(sql, new String[]{englishWord.getWord()});
		int count = -1;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("right_count"));
		}
		cursor.close();
		return count;
    	
    }
	
	/**
	 * Counts right answers the same way addErrorWord counts wrong ones, but the update branch
	 * changes only right_count and leaves update_time as it was.
	 */
	public void addRightWord(EnglishWord englishWord, int phaseId) {
		int count = getRightCount(englishWord, phaseId);
		if (count < 0) {
			//无记录，增加
			count = 1;
			ContentValues values = getErrorContentValues(englishWord, phaseId);
			values.put("right_count", count);
			db.replace("english_word_exercise_record",
					null, values);
		} else {
			//已存在，更新
			count += 1;
			ContentValues values = new ContentValues();
			values.put("right_count", count);
			String whereClause = "word = ? AND phase_id = ?";
			String[] whereArgs = new String[] {englishWord.getWord(), phaseId + ""};
			db.update("english_word_exercise_record", 
					values, whereClause, whereArgs);
		}
		Log.d(TAG, "addErrorWord count = " + count);
	}
	
	public void addRightWord(List<EnglishWord> englishWords, int phaseId) {
		if (!UplusUtils.isEmpty(englishWords)) {
			db.beginTransaction();
			try {
				for (EnglishWord englishWord : englishWords) {
					addRightWord(englishWord, phaseId);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Sets right_count to zero, which drops the row from getRightWordCount's tally and leaves
	 * error_count unchanged.
	 */
	public void deleteRightWord(EnglishWord englishWord, int phaseId) {
		String whereClause = "word = ? AND phase_id = ?";
		String[] whereArgs = new String[] {englishWord.getWord(), phaseId + ""};
		ContentValues values = new ContentValues();
		values.put("right_count", 0);
		db.update("english_word_exercise_record", 
				values, whereClause, whereArgs);
	}
	
	/**
	 * Counts rows whose right_count is above zero, across all phases when phaseId is not positive.
	 * Returns 0 if the query yields no row.
	 */
	public int getRightWordCount(int phaseId) {
		String sql = "select count(*) from english_word_exercise_record" +
			" b WHERE right_count > 0 ";
	    if (phaseId > 0) {
		    sql += " AND phase_id = " + phaseId;
	    }
	    Cursor cursor = db.rawQuery(sql, null);
	    int count = 0;
	    if (cursor.moveToNext()) {
	        count = cursor.getInt(0);
        }
	    cursor.close();
	    return count;
	}
	
	/**
	 * Lists words with a wrong-answer count, joined with their english_word data, newest
	 * update_time first. Rows that deleteErrorWord has set to zero are excluded by error_count >
	 * 0.
	 */
	public List<EnglishWord> getErrorWord(int phaseId) {
		String sql = "select * from english_word a," +
				"english_word_exercise_record" +
				" b WHERE a.word = b.word" + 
				" AND error_count > 0 ";
		if (phaseId > 0) {
			sql += " AND phase_id = " + phaseId;
		}
		sql += " ORDER BY update_time DESC ";
		Cursor cursor = db.rawQuery(sql, null);
		List<EnglishWord> englishWords = Collections.emptyList();
		if (cursor != null && cursor.getCount() > 0) {
			englishWords = new ArrayList<EnglishWord>(cursor.getCount());
			while (cursor.moveToNext()) {
				englishWords.add(getValue(cursor));
			}
			cursor.close();
		} else {
			englishWords = new ArrayList<EnglishWord>();
		}
		LogUtil.d(TAG, "getErrorWord words : " + englishWords);
		return englishWords;
		
	}

}
