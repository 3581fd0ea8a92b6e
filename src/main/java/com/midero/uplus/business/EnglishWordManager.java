/*
 * Fetches a word-drill paper from the network service and turns each word topic into a
 * multiple-choice Problem inside a ProblemSet. It also keeps in-memory lists of favourite and
 * wrong words that mirror the local word DAO, keyed by the current user's study phase.
 * getEnglishWordTopic sends the request, getContentFromJson parses the topics, flags favourites
 * and stores the words, and topic2Entity builds the problem entities. The favourite and error
 * lists are loaded from the DAO on first access and then edited in place, with each add or delete
 * also written to the DAO. One shared instance comes from getInstance, and the topic-type toggle
 * lives in a static field.
 */
package com.midero.uplus.business;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.midero.IManager;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.model.EnglishWord;
import com.midero.uplus.model.EnglishWordTopic;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.model.ProblemIndex;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.TimeUtils;
import com.midero.uplus.utils.UplusUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishWordManager implements IManager {
	private static final String TAG = EnglishWordManager.class
			.getSimpleName();
	private static EnglishWordManager instance;
	private static final int DEFAULT_TOPIC_TYPE = 0;
	/**
	 * Static, so it keeps its value across destroy and a new instance; only
	 * changeEnglishhWordTopicType and resetStatus change it.
	 */
	private static int currentTopicType = DEFAULT_TOPIC_TYPE;
	/**
	 * Null until the first getAllFavorWord call loads it from the DAO; after that the same list
	 * object is edited in place and never reloaded.
	 */
	private List<EnglishWord> mFavorWords;
	private List<EnglishWord> mErrorWords;
	/**
	 * Guards the lazy load and the snapshot in getAllFavorWordCopy; mErrorWordsLock plays the same
	 * role for mErrorWords.
	 */
	private Object mFavorWordsLock = new Object();
	private Object mErrorWordsLock=new Object();
	/**
	 * Set from outside through setPackageId and stamped onto every ProblemSet that
	 * getEnglishWordTopic builds.
	 */
	private String packageId;

	private EnglishWordManager() {
	}

	public static synchronized EnglishWordManager getInstance() {
		if (instance == null) {
			instance = new EnglishWordManager();
		}
		return instance;
	}

	/**
	 * Clears only the static reference, so the next getInstance builds a manager with empty caches
	 * while currentTopicType keeps its value.
	 */
	public synchronized void destroy() {
		instance = null;
	}
	/**
	 * Toggles the shared type: 1 becomes 0 and any other value becomes 1, so starting from the
	 * default 0 the calls give 1, 0, 1.
	 */
	public void changeEnglishhWordTopicType(){
		if(currentTopicType==1){
			currentTopicType=0;
		}else{
			currentTopicType=1;
		}
	}
	public int getCurrentWordType(){
		return currentTopicType;
	}
	/**
	 * Sends section_id and shift wrapped in a ParamEntity under serviceId englishWordTopic, then
	 * parses the content and stamps parent id, exercise category, packageId and study phase. Parse
	 * failures propagate as the declared exceptions.
	 */
	public ProblemSet getEnglishWordTopic(String sectionId,
			int topicType) throws JsondataException, NetworkException,
			NetworkConnectException, JSONException, JsonParseException,
			JsonMappingException, IOException {
		ProblemSet problemSet = null;

		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("section_id", sectionId);
		paramters.put("shift", topicType);

		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);

		String paramStr = UplusUtils.paramEntity2String(param);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("serviceId", "englishWordTopic");
		paramsMap.put("param", paramStr);

		NetworkService workService = new NetworkService(AppContext.context);
		String resultStr = workService.getResult(paramsMap);

		// A null or empty response returns null, so callers must check for null.
		if (!TextUtils.isEmpty(resultStr)) {
			String content = UplusUtils.getContentJson(resultStr);
			problemSet = getContentFromJson(content);
			problemSet.setParentId(sectionId);
			problemSet
					.setCategoryType(PackageCategoryType.EXERCISE_PACKAGE);
			int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
					.getStudyPhase();
			problemSet.setPackageId(packageId);
			problemSet.setStudyPhase(phaseId);
			LogUtil.d(TAG,"packageId = " + packageId);
		}
		return problemSet;
	}

	/**
	 * Expects paper_id and a topics array; each topic's choices, phonetics and definitions are
	 * themselves JSON strings that Jackson parses a second time. A missing key throws before any
	 * word is stored.
	 */
	private static ProblemSet getContentFromJson(String jsonStr)
			throws JSONException, JsonParseException, JsonMappingException,
			IOException {
		JSONObject jsObject = new JSONObject(jsonStr);
		JSONArray jsResult = jsObject.getJSONArray("topics");
		String problemSetId = jsObject.getString("paper_id");
		List<EnglishWordTopic> result = new ArrayList<EnglishWordTopic>(
				jsResult.length());
		List<EnglishWord> words=new ArrayList<EnglishWord>(jsResult.length());
		// result and words grow in lockstep, so index i in both belongs to the same topic.
		for (int i = 0; i < jsResult.length(); ++i) {
			EnglishWordTopic wordTopic = new EnglishWordTopic();
			result.add(wordTopic);
			JSONObject item = jsResult.getJSONObject(i);
			wordTopic.setId(item.getString("id"));
			wordTopic.setTitle(item.getString("title"));
			wordTopic.setAnswerIndex(item.getInt("choiceIndex"));
			String choicesString = item.getString("choices");
			List<String> problemChoices = JsonUtility.getObjectMapper()
					.readValue(choicesString,
							new TypeReference<List<String>>() {
							});
			wordTopic.setProblemChoices(problemChoices);
			EnglishWord word = new EnglishWord();
			wordTopic.setWord(word);
			word.setWord(item.getString("item"));
			String poneticString = item.getString("phonetics");
			Map<String, String> phonetic = JsonUtility.getObjectMapper()
					.readValue(poneticString,
							new TypeReference<HashMap<String, String>>() {
							});
			word.setPhonetic(phonetic);
			String meaningString = item.getString("definitions");
			List<Map<String, String>> meaning = JsonUtility.getObjectMapper()
					.readValue(meaningString,
							new TypeReference<List<HashMap<String, String>>>() {
							});
			word.setMeaning(meaning);
			
			String markString=item.getString("mark");
			word.setMark(markString);
			words.add(word);
		}
		// Favourite flags are set on the shared EnglishWord objects before they are stored and
		// before the entities are built, so the topics already carry them.
		EnglishWordManager.getInstance().initIsFavorWord(words);
		DaoManager.getInstance().getEnglishWordDao().insert(words);
		List<ProblemEntity> englishWordEntitys = topic2Entity(result);
		ProblemSet problemSet = new ProblemSet();
		problemSet.setState(UPlusNodeState.NODE_ANSWERING);
		problemSet.setId(problemSetId);
		problemSet.setEnglishWordsProblemset(true);
		List<Problem> problems = new ArrayList<Problem>();
		// topic2Entity returns one entity per topic in the same order, so entity i is paired with
		// the id of topic i. For example, 3 topics give 3 problems and a full mark of 3.
		for (int i = 0; i < englishWordEntitys.size(); ++i) {
			Problem problem = new Problem();
			problem.setState(-1);
			problem.setId(result.get(i).getId());
			problem.setProblemType(Constant.ProblemType.WORD_TYPE);
			problem.setProblemEntity(englishWordEntitys.get(i));
			problems.add(problem);
		}
		problemSet.setProblemList(problems);
		problemSet.setFullMark(problems == null ? 0 : problems.size());
		return problemSet;
	}

	/**
	 * Returns null for null input; otherwise one English entity per topic, with one ProblemIndex
	 * per choice. The choices list must be non-null.
	 */
	public static List<ProblemEntity> topic2Entity(List<EnglishWordTopic> wordTopics) {
		List<ProblemEntity> result = null;
		if (wordTopics != null) {
			result = new ArrayList<ProblemEntity>();
			for (EnglishWordTopic topic : wordTopics) {
				ProblemEntity entity = new ProblemEntity();
				entity.setSubjectId(Constant.SubjectId.ENGLISH);
				result.add(entity);
				entity.setContent(topic.getTitle());
				int answerIndex = topic.getAnswerIndex();
				List<String> choices = topic.getProblemChoices();
				ProblemIndex[] problemIndexs = new ProblemIndex[choices.size()];
				entity.setIndexs(problemIndexs);
				for (int i = 0; i < choices.size(); ++i) {
					ProblemIndex problemIndex = new ProblemIndex();
					problemIndexs[i] = problemIndex;
					problemIndex.setContent(choices.get(i));
					// Only the choice at answerIndex is marked as the model answer. With choices
					// [a, b, c, d] and answerIndex 2, only c is marked; an out-of-range index
					// marks none.
					problemIndex.setModelAnswer(i == answerIndex);
				}
				EnglishWord word = topic.getWord();
				entity.setProblemType(Constant.ProblemType.WORD_TYPE);
				// The entity is already in the result, so if serialisation fails it stays there
				// without analysis text and without its word.
				try {
					Map<String,Object> jsAnalyseMap=new HashMap<String,Object>();
					jsAnalyseMap.put("word", word.getWord());
					jsAnalyseMap.put("phonetics", word.getPhonetic());
					jsAnalyseMap.put("definitions", word.getMeaning());
					String jsAnalyseStr=JsonUtility.getObjectMapper().writeValueAsString(jsAnalyseMap);
					entity.setEnglishWordAnalyse(jsAnalyseStr);
					entity.setWord(word);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtil.d(TAG,"topic2Entity " + result);
		return result;
	}

	/**
	 * 获取所有收藏单词
	 */
	public List<EnglishWord> getAllFavorWord() {
		// The first caller loads the current phase's favourites; later calls return the cached
		// list even if the study phase has since changed.
		if (mFavorWords == null) {
			synchronized (mFavorWordsLock) {
				mFavorWords = getAllFavorWordFromDb();
			}
		}
		return mFavorWords;
	}

	/**
	 * Reads the cache without loading it, so before any getAllFavorWord call it does not reflect
	 * the DAO.
	 */
	public int getAllFavorWordCount() {
		return UplusUtils.getListSize(mFavorWords);
	}

	public int getAllErrorWordCount() {
		return UplusUtils.getListSize(mErrorWords);
	}

	/**
	 * The copy is taken under the lock so callers can iterate it while other threads add or remove
	 * words; an empty cache yields an immutable empty list.
	 */
	public List<EnglishWord> getAllFavorWordCopy() {
		List<EnglishWord> mFavorWords = getAllFavorWord();
		synchronized (mFavorWordsLock) {
			List<EnglishWord> words;
			if (UplusUtils.isEmpty(mFavorWords)) {
				words = Collections.emptyList();
			} else {
				words = new ArrayList<EnglishWord>(mFavorWords);
			}
			return words;
		}
	}

	/**
	 * Every word from the favourite table is flagged as favourite, and the list is wrapped so
	 * single add, remove and contains calls on the shared cache are synchronized.
	 */
	public List<EnglishWord> getAllFavorWordFromDb() {
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		List<EnglishWord> words = DaoManager.getInstance()
				.getEnglishWordDao().getFavorWord(phaseId);
		for (EnglishWord word : words) {
			word.setFavor(true);
		}
		return Collections.synchronizedList(words);
	}

	// 判断是否在收藏中
	public void initIsFavorWord(List<EnglishWord> words) {
		// Membership relies on EnglishWord.equals. If either list is empty, no flag is changed, so
		// flags already set stay as they are.
		List<EnglishWord> mFavorWords = getAllFavorWord();
		if (!UplusUtils.isEmpty(mFavorWords) && !UplusUtils.isEmpty(words)) {
			for (EnglishWord word : words) {
				word.setFavor(mFavorWords.contains(word));
			}
		}
	}

	/**
	 * Applies the single-word check to each entity's word.
	 */
	public void initIsFavorWordFromProblmeEntities(
			List<ProblemEntity> problemEntities) {
		if (!UplusUtils.isEmpty(problemEntities)) {
			for (ProblemEntity entity : problemEntities) {
				initIsFavorWord(entity.getWord());
			}
		}
	}

	public void initIsFavorWord(EnglishWord word) {
		List<EnglishWord> mFavorWords = getAllFavorWord();
		if (!UplusUtils.isEmpty(mFavorWords)) {
			word.setFavor(mFavorWords.contains(word));
		}
	}

	/**
	 * The collection event and the has-favourite preference are recorded before the duplicate
	 * check, so they happen even for a word that is already a favourite. A new word goes to the
	 * front of the cache, and the DAO is written only when the word was absent.
	 */
	public void addFavorWord(EnglishWord word) {
		LogUtil.d(TAG,"addFavorWord word:" + word);
		DataCollectionHelper
				.collectEnglishWord(word.getWord(), true);
		PreferStoreManager.getInstance().setHasFavorTopic(true);
		word.setFavor(true);
		List<EnglishWord> mWords = getAllFavorWord();
		boolean isContain = mWords.contains(word);
		if (!isContain) {
			mWords.add(0, word);
			int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
					.getStudyPhase();
			DaoManager.getInstance()
					.getEnglishWordDao().addFavorWord(word, phaseId);
		}
	}

	/**
	 * The cache and DAO are updated only when the word was cached, but the flag and collection
	 * event always change.
	 */
	public void deleteFavorWord(EnglishWord word) {
		DataCollectionHelper
				.collectEnglishWord(word.getWord(), false);
		word.setFavor(false);
		List<EnglishWord> mWords = getAllFavorWord();
		boolean isContain = mWords.contains(word);
		if (isContain) {
			mWords.remove(word);
			int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
					.getStudyPhase();
			DaoManager.getInstance()
					.getEnglishWordDao().deleteFavorWord(word, phaseId);
		}
	}
	
	/**
	 * No favourite flags are set here; getAllErrorWordCopy sets them on its copy.
	 */
	public List<EnglishWord> getAllErrorWordFromDb() {
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		List<EnglishWord> words = DaoManager.getInstance()
				.getEnglishWordDao().getErrorWord(phaseId);
		return Collections.synchronizedList(words);
	}
	/**
	 * 获取所有错误单词
	 */
	public List<EnglishWord> getAllErrorWord() {
		if (mErrorWords == null) {
			synchronized (mErrorWordsLock) {
				mErrorWords = getAllErrorWordFromDb();
			}
		}
		return mErrorWords;
	}
	
	public List<EnglishWord> getAllErrorWordCopy() {
		List<EnglishWord> mErrorWords = getAllErrorWord();
		synchronized (mErrorWordsLock) {
			List<EnglishWord> words;
			if (UplusUtils.isEmpty(mErrorWords)) {
				words = Collections.emptyList();
			} else {
				words = new ArrayList<EnglishWord>(mErrorWords);
				// The copy is shallow, so setting flags here also changes the word objects held in
				// the cache.
				initIsFavorWord(words);
			}
			return words;
		}
	}
	
	/**
	 * Removing and then inserting at index 0 moves an existing word to the front, keeping the
	 * cache newest-first without duplicates. The DAO write always happens.
	 */
	public void addErrorWord(EnglishWord word) {
		List<EnglishWord> mWords = getAllErrorWord();
		mWords.remove(word);
		mWords.add(0, word);
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		DaoManager.getInstance()
				.getEnglishWordDao().addErrorWord(word, phaseId);
	}
	/**
	 * Moves the given words to the front in their given order. With cache [x, y] and words [y, z],
	 * the result is [y, z, x].
	 */
	public void addErrorWord(List<EnglishWord> words) {
		TimeUtils.startTime("addErrorWord");
		List<EnglishWord> mWords = getAllErrorWord();
		mWords.removeAll(words);
		mWords.addAll(0, words);
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		DaoManager.getInstance()
				.getEnglishWordDao().addErrorWord(words, phaseId);
		TimeUtils.stopTime("addErrorWord");
	}
	
	/**
	 * The DAO delete runs only when the word was in the cache.
	 */
	public void deletErrorWord(EnglishWord word) {
		List<EnglishWord> mWords = getAllErrorWord();
		boolean isContain = mWords.contains(word);
		if (isContain) {
			mWords.remove(word);
			int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
					.getStudyPhase();
			DaoManager.getInstance()
					.getEnglishWordDao().deleteErrorWord(word, phaseId);
		}
	}
	
	/**
	 * Correct words go only to the DAO; no in-memory list is kept for them.
	 */
	public void addRightWord(EnglishWord word) {
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		DaoManager.getInstance()
				.getEnglishWordDao().addRightWord(word, phaseId);
	}
	public void addRightWord(List<EnglishWord> words) {
		TimeUtils.startTime("addRightWord");
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		DaoManager.getInstance()
				.getEnglishWordDao().addRightWord(words, phaseId);
		TimeUtils.stopTime("addRightWord");
	}
	/**
	 * Counted by the DAO on each call for the current study phase.
	 */
	public int getRightWordCount(){
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		return DaoManager.getInstance()
				.getEnglishWordDao().getRightWordCount(phaseId);
	}

	/**
	 * Words starting with a to g in either case go to the favourite table and all others to the
	 * error table, bypassing both caches: "Apple" goes to favourites and "house" to errors.
	 */
	private void tesAddtWord(EnglishWord word){
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		char startChar=word.getWord().charAt(0);
		if((startChar>='a'&&startChar<='g')||(startChar>='A'&&startChar<='G')){
			DaoManager.getInstance()
					.getEnglishWordDao().addFavorWord(word, phaseId);
		}else{
			DaoManager.getInstance()
					.getEnglishWordDao().addErrorWord(word, phaseId);
		}
	}

	public String getPackageId() {
		return packageId;
	}
	public void setPackageId(String packageId){
		this.packageId = packageId;
	}
	/**
	 * Puts the shared topic type back to the default 0.
	 */
	public static void resetStatus(){
		currentTopicType=DEFAULT_TOPIC_TYPE;
	}

}
