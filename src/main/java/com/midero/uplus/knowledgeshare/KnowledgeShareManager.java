/*
 * Wraps a remote service for a knowledge-sharing feed of topics, comments, praise, favorites and
 * reports. Each operation puts its arguments in a map, serializes it through ParamEntity into a
 * "param" string next to a "serviceId", and sends it on the calling thread through NetworkService;
 * each *Async twin runs the same call in a NetAsyncTask and hands the NetResponse to a listener.
 * On response code 110 with a "content" string, the JSON becomes topic or comment objects with
 * decoded text, prefixed image paths and local city and grade names, stored under "result". The
 * singleton also keeps filter state, the study phase, cached topic lists and display helpers.
 */
package com.midero.uplus.knowledgeshare;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.midero.IManager;
import com.midero.uplus.R;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.event.PhaseChangeEvent;
import com.midero.uplus.httpservice.NetAsyncTask;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.OnResponseListener;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.model.Area;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.Base64Coder;
import com.midero.uplus.utils.BitmapUtils;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeShareManager implements IManager {
    private static final String TAG = KnowledgeShareManager.class.getSimpleName();
    /**
     * Sent as "limit" for both the topic comment list and the unread reply list, so both pages
     * hold at most 20 entries.
     */
    public static final int SHARE_COMMENT_LIST_DEFAULT_COUNT = 20;
    /**
     * Sent as "limit" on every topic list request.
     */
    public static final int SHARE_TOPIC_LIST_DEFAULT_COUNT = 20;
    /**
     * Captured once when the singleton is built and used only to load the string arrays below.
     */
    private Context mContext = AppContext.context;
    /**
     * Loaded lazily from resources by the first call to getContentTypeNames or getContentTypeName,
     * then reused.
     */
    private String[] contentTypeNames;
    /**
     * Loaded lazily by getCategoryTypeNames or getCategoryTypeName, then reused.
     */
    private String[] categoryTypeNames;
    /**
     * Filter state that starts at ALL; in this class it is only read and written through the
     * accessors and is not added to any request.
     */
    private int contentType = KnowledgeShareTopic.ContentType.ALL;
    private int catgoryType = KnowledgeShareTopic.CategoryType.ALL;
    /**
     * Read from the current user when the singleton is built and refreshed on each
     * PhaseChangeEvent; it is the first part of every cache key from getTopicListKey.
     */
    private int phaseId = UserInfoManager.getInstance().getCurrentUserInfo().getStudyPhase();
    // 按 getTopicListKey 缓存的话题列表
    private Map<String, List<KnowledgeShareTopic>> allTopicMap = Collections
            .synchronizedMap(new HashMap<String, List<KnowledgeShareTopic>>());

    /**
     * Sent as "direction" next to a "timestamp" to pick entries on one side of that time.
     */
    public static interface TimeDirection {
        public static final int LESS = 1;
        public static final int GREATER = 2;
    }

    /**
     * Sent as "opt_type" by optPraise and optFavor: ADD when the flag is true, DELETE when it is
     * false.
     */
    public static interface OptType {
        public static final int ADD = 1;
        public static final int DELETE = 2;
    }

    private static KnowledgeShareManager instance = null;

    /**
     * Lazily creates the single instance under the class lock and registers it on the default
     * EventBus just once, at creation, so onEventMainThread gets phase changes for as long as the
     * instance lives.
     */
    public static synchronized KnowledgeShareManager getInstance() {
        if (instance == null) {
            instance = new KnowledgeShareManager();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    private KnowledgeShareManager() {
    }

    /**
     * Unregisters the current instance from the EventBus and clears the static reference; the next
     * getInstance builds a new manager with an empty topic cache and a freshly read phase.
     */
    @Override
    public synchronized void destroy() {
        if (instance != null) {
            EventBus.getDefault().unregister(instance);
        }
        instance = null;
    }

    /**
     * Same teardown as destroy, but static, so it can run without first getting the instance.
     */
    public static synchronized void destroySelf() {
        if (instance != null) {
            EventBus.getDefault().unregister(instance);
        }
        instance = null;
    }

    /**
     * Builds a math NOTE topic with three bitmaps decoded from app drawables and posts it through
     * the blocking addKnowledgeShareTopic, so the network call runs on whatever thread calls this.
     */
    public void testAddKnowledgeShareTopic() {
        KnowledgeShareTopic topic = new KnowledgeShareTopic();
        topic.setSubjectId(Constant.SubjectId.MATH);
        topic.setContentText("test add message");
        topic.setContentType(KnowledgeShareTopic.ContentType.NOTE);
        List<Bitmap> cBitmaps = new ArrayList<Bitmap>();
        Resources res = AppContext.context.getResources();
        cBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.app_icon));
        cBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.app_share_icon));
        cBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.gold_medal6));
        topic.setContentImageBitmaps(cBitmaps);
        addKnowledgeShareTopic(topic);
    }

    /**
     * Requests the first page of math topics across all content and category types; the new
     * topic's time is sent as "timestamp" only if it is positive.
     */
    public void testGetKnowledgeShareTopicList() {
        KnowledgeShareTopic topic = new KnowledgeShareTopic();
        topic.setSubjectId(Constant.SubjectId.MATH);
        topic.setContentType(KnowledgeShareTopic.ContentType.ALL);
        topic.setCategoryType(KnowledgeShareTopic.CategoryType.ALL);
        getKnowledgeShareTopicList(topic, TimeDirection.LESS);
    }

    /**
     * Reports the given topic with a fixed report type and a fixed description, on the calling
     * thread.
     */
    public void testAddInform(KnowledgeShareTopic topic) {
        KnowledgeShareInform inform = new KnowledgeShareInform();
        inform.setTopicId(topic.getId());
        inform.setType(10015);
        inform.setDesc("没意思");
        addInform(inform);
    }

    /**
     * Delegates to the three-argument list method with TimeDirection.LESS.
     */
    public AsyncTask<Object, Object, NetResponse> getKnowledgeShareTopicListNew(OnResponseListener listener,
            KnowledgeShareTopic topic) {
        return getKnowledgeShareTopicList(listener, topic, TimeDirection.LESS);
    }

    /**
     * Also delegates with TimeDirection.LESS; the topic's time decides where the page starts.
     */
    public AsyncTask<Object, Object, NetResponse> getKnowledgeShareTopicListOld(OnResponseListener listener,
            KnowledgeShareTopic topic) {
        return getKnowledgeShareTopicList(listener, topic, TimeDirection.LESS);
    }

    /**
     * The topic and the boxed direction travel as execute arguments and come back in
     * doInBackground as params[0] and params[1], so their order must stay matched on both sides.
     */
    public AsyncTask<Object, Object, NetResponse> getKnowledgeShareTopicList(OnResponseListener listener,
            KnowledgeShareTopic topic, int direction) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                KnowledgeShareTopic topic = (KnowledgeShareTopic) params[0];
                // Unboxes the Integer passed to execute; a different type in that slot would throw
                // ClassCastException on the worker thread.
                int direction = (Integer) params[1];
                NetResponse response = getKnowledgeShareTopicList(topic, direction);
                return response;
            }

        };

        return asyncTask.execute(topic, Integer.valueOf(direction));
    }

    /**
     * Uses a new topic's default time; if that is not positive, the request carries only the limit
     * and no timestamp or direction.
     */
    public void testGetReplyUnReadList() {
        KnowledgeShareTopic topic = new KnowledgeShareTopic();
        getUnReadReplyList(topic.getTime(), TimeDirection.LESS);
    }

    /**
     * Posts a new topic with its text Base64-encoded and its bitmaps sent as file streams. On code
     * 110 the returned "user_message" is parsed with no prefix argument, so image paths are
     * prefixed only if that object holds its own "image_prefix". Any exception is printed and the
     * response obtained so far is returned, which is null if the failure came before the network
     * call finished.
     */
    public NetResponse addKnowledgeShareTopic(KnowledgeShareTopic paramTopic) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("subject_id", paramTopic.getSubjectId());
        paramters.put("knowledge_ids", paramTopic.getKnowledgeIds());
        // Base64 encoding here is matched by the decoding in jsonToKnowledgeShareTopic when topics
        // come back.
        String contentText = Base64Coder.encodeString(paramTopic.getContentText());
        paramters.put("content", contentText);
        paramters.put("type_id", paramTopic.getContentType());
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            // Each bitmap becomes one input stream in list order; a null or empty bitmap list
            // sends the request with no files.
            List<InputStream> files = new ArrayList<InputStream>();
            List<Bitmap> bitmaps = paramTopic.getContentImageBitmaps();
            if (!UplusUtils.isEmpty(bitmaps)) {
                for (Bitmap bm : bitmaps) {
                    files.add(BitmapUtils.bitmap2InputStream(bm));
                }
            }
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_add");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            // The overload with a file list carries the image streams; the other services in this
            // class use the map-only overload.
            response = workService.getResponseResult(paramsMap, files);
            // Only code 110 is parsed; any other code is returned as is, with no "result" entry.
            if (response.getCode() == 110) {
                String content = response.getDataString("content");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsObject = new JSONObject(content);
                    // getJSONObject throws when "user_message" is missing; the catch below then
                    // returns the response without "result".
                    jsObject = jsObject.getJSONObject("user_message");
                    KnowledgeShareTopic topic = jsonToKnowledgeShareTopic(jsObject);
                    // Fills the city and grade names, which the server object does not carry as
                    // text.
                    initTopicInfo(topic);
                    response.putData("result", topic);
                    LogUtil.d(TAG, "addKnowledgeShareTopic topic:" + topic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The topic is captured as a final field of the task, so execute is called with no arguments.
     */
    public AsyncTask<Object, Object, NetResponse> addKnowledgeShareTopicAsync(OnResponseListener listener,
            final KnowledgeShareTopic topic) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = addKnowledgeShareTopic(topic);
                return response;
            }
        };

        return asyncTask.execute();
    }

    /**
     * Sends only the topic id and returns the raw response; nothing is parsed and no cached list
     * is changed.
     */
    public NetResponse deleteKnowledgeShareTopic(KnowledgeShareTopic paramTopic) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("id", paramTopic.getId());
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_del");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public AsyncTask<Object, Object, NetResponse> deleteKnowledgeShareTopicAsync(OnResponseListener listener,
            final KnowledgeShareTopic topic) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = deleteKnowledgeShareTopic(topic);
                return response;
            }
        };

        return asyncTask.execute();
    }

    /**
     * Runs getTopicDetail on a NetAsyncTask and passes the response to the listener.
     */
    public AsyncTask<Object, Object, NetResponse> getTopicDetailAsync(OnResponseListener listener, final String topicId) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = getTopicDetail(topicId);
                return response;
            }

        };

        return asyncTask.execute();
    }

    /**
     * Fetches one topic by id. The top-level "image_prefix" of the content is passed to the
     * parser, and the topic is read from the nested "user_message".
     */
    public NetResponse getTopicDetail(String topicId) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("id", topicId);
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_get");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
            if (response.getCode() == 110) {
                String content = response.getDataString("content");
                if (!TextUtils.isEmpty(content)) {
                    // A non-empty top-level prefix wins; if it is empty, the parser falls back to
                    // the nested object's own "image_prefix".
                    String imagePrefix = new JSONObject(content).optString("image_prefix");
                    JSONObject jsObject = new JSONObject(content);
                    jsObject = jsObject.getJSONObject("user_message");
                    KnowledgeShareTopic topic = jsonToKnowledgeShareTopic(jsObject, imagePrefix);
                    initTopicInfo(topic);
                    response.putData("result", topic);
                    LogUtil.d(TAG, "topic:" + topic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Builds one page of topics. The filter values and direction are always sent, and the
     * timestamp only when the topic's time is positive, so a time of 0 asks for a page with no
     * anchor time. For example time 0 with direction LESS sends type_id, group_id, subject_id,
     * direction and a limit of 20.
     */
    public NetResponse getKnowledgeShareTopicList(KnowledgeShareTopic paramTopic, int direction) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("type_id", paramTopic.getContentType());
        paramters.put("group_id", paramTopic.getCategoryType());
        paramters.put("subject_id", paramTopic.getSubjectId());
        if (paramTopic.getTime() > 0) {
            paramters.put("timestamp", paramTopic.getTime());
        }
        paramters.put("direction", direction);
        paramters.put("limit", SHARE_TOPIC_LIST_DEFAULT_COUNT);
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_list");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
            if (response.getCode() == 110) {
                String content = response.getDataString("content");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsObject = new JSONObject(content);
                    // One prefix from the list envelope is shared by every topic in the page.
                    String imagePrefix = jsObject.optString("image_prefix");
                    JSONArray jsArray = jsObject.getJSONArray("user_message_list");
                    int count = jsArray.length();
                    List<KnowledgeShareTopic> topicList = new ArrayList<KnowledgeShareTopic>(count);
                    for (int i = 0; i < count; i++) {
                        jsObject = jsArray.getJSONObject(i);
                        KnowledgeShareTopic topic = jsonToKnowledgeShareTopic(jsObject, imagePrefix);
                        // An entry whose parse failed before the topic was built comes back null
                        // and is dropped, so the list can be shorter than the JSON array.
                        if (topic != null) {
                            topicList.add(topic);
                        }
                    }
                    // City and grade names for the whole page are filled with a single area
                    // lookup.
                    initTopicInfo(topicList);
                    response.putData("result", topicList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Parses with no prefix argument, so only the object's own "image_prefix" can be applied.
     */
    private KnowledgeShareTopic jsonToKnowledgeShareTopic(JSONObject jsObject) {
        return jsonToKnowledgeShareTopic(jsObject, null);
    }

    /**
     * Reads the "message" object into a topic and the "user" object into its author, then
     * Base64-decodes the text. Any exception is printed: before the topic is built it returns
     * null, and after that it returns the topic as filled so far, such as with undecoded text or
     * unprefixed paths.
     */
    private KnowledgeShareTopic jsonToKnowledgeShareTopic(JSONObject jsObject, String imagePrefix) {
        KnowledgeShareTopic topic = null;
        try {
            String messageStr = jsObject.getJSONObject("message").toString();
            String userStr = jsObject.getJSONObject("user").toString();
            topic = JsonUtility.stringToObject(messageStr, KnowledgeShareTopic.class);
            String contentText = Base64Coder.decodeString(topic.getContentText());
            topic.setContentText(contentText);
            UserInfoMini userInfo = JsonUtility.readValue(userStr, UserInfoMini.class);
            topic.setUserInfo(userInfo);

            // Falls back to a prefix inside this object when the caller passed none or an empty
            // one.
            if (TextUtils.isEmpty(imagePrefix)) {
                imagePrefix = jsObject.optString("image_prefix");
            }
            // The prefix is joined in front of the author logo, each non-empty content image path
            // and each non-empty praise-user logo, in place; with prefix "img/" a path "a.jpg"
            // becomes "img/a.jpg". Empty entries stay empty.
            if (!TextUtils.isEmpty(imagePrefix)) {
                if (!TextUtils.isEmpty(userInfo.getLogoUrl())) {
                    userInfo.setLogoUrl(imagePrefix + userInfo.getLogoUrl());
                }
                List<String> contentImageUrls = topic.getContentImageUrls();
                if (!UplusUtils.isEmpty(contentImageUrls)) {
                    for (int i = 0; i < contentImageUrls.size(); i++) {
                        if (!TextUtils.isEmpty(contentImageUrls.get(i))) {
                            // set replaces the entry inside the topic's own list, so the topic now
                            // holds the full path and nothing else has to be written back.
                            contentImageUrls.set(i, imagePrefix + contentImageUrls.get(i));
                        }
                    }
                }
                List<String> praiseUserLogos = topic.getPraiseUserLogos();
                if (!UplusUtils.isEmpty(praiseUserLogos)) {
                    for (int i = 0; i < praiseUserLogos.size(); i++) {
                        if (!TextUtils.isEmpty(praiseUserLogos.get(i))) {
                            praiseUserLogos.set(i, imagePrefix + praiseUserLogos.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topic;
    }

    /**
     * Same shape as the topic parser, but reads the "comment" object and also prefixes the logo of
     * the user the comment is addressed to, when that user is present.
     */
    private KnowledgeShareComment jsonToKnowledgeShareCommont(JSONObject jsObject, String imagePrefix) {
        KnowledgeShareComment comment = null;
        try {
            String messageStr = jsObject.getJSONObject("comment").toString();
            String userStr = jsObject.getJSONObject("user").toString();
            comment = JsonUtility.readValue(messageStr, KnowledgeShareComment.class);
            String contentText = Base64Coder.decodeString(comment.getContentText());
            comment.setContentText(contentText);
            UserInfoMini userInfo = JsonUtility.readValue(userStr, UserInfoMini.class);
            comment.setUserInfo(userInfo);
            if (TextUtils.isEmpty(imagePrefix)) {
                imagePrefix = jsObject.optString("image_prefix");
            }
            if (!TextUtils.isEmpty(imagePrefix)) {
                if (!TextUtils.isEmpty(userInfo.getLogoUrl())) {
                    userInfo.setLogoUrl(imagePrefix + userInfo.getLogoUrl());
                }
                UserInfoMini toUserInfo = comment.getToUserInfo();
                // The addressed user can be absent, so it is null-checked before its logo is
                // prefixed.
                if (toUserInfo != null && !TextUtils.isEmpty(toUserInfo.getLogoUrl())) {
                    toUserInfo.setLogoUrl(imagePrefix + toUserInfo.getLogoUrl());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * Fetches a page of comments for a topic. isNew true sends no timestamp; false pages toward
     * older entries from the topic's earliest loaded comment time with TimeDirection.LESS. For
     * example isNew false with an earliest time of 5000 sends timestamp 5000 and direction 1,
     * while an earliest time of 0 sends neither.
     */
    public NetResponse getCommentList(KnowledgeShareTopic paramTopic, boolean isNew) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("id", paramTopic.getId());
        LogUtil.d(TAG, "getCommentList isNew : " + isNew);
        // When isNew is true, time is forced to 0, which skips the timestamp and direction below.
        long time = isNew ? 0 : paramTopic.getCommentEarliestTime();
        if (time > 0) {
            paramters.put("timestamp", time);
            paramters.put("direction", TimeDirection.LESS);
        }
        LogUtil.d(TAG, "getCommentList getCommentEarliestTime = " + time);

        paramters.put("limit", SHARE_COMMENT_LIST_DEFAULT_COUNT);
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_comment_list");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
            if (response.getCode() == 110) {
                String content = response.getDataString("content");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsObject = new JSONObject(content);
                    String imagePrefix = jsObject.optString("image_prefix");
                    JSONArray jsArray = jsObject.getJSONArray("comment_list");
                    int count = jsArray.length();
                    List<KnowledgeShareComment> commentList = new ArrayList<KnowledgeShareComment>(count);
                    for (int i = 0; i < count; i++) {
                        jsObject = jsArray.getJSONObject(i);
                        KnowledgeShareComment comment = jsonToKnowledgeShareCommont(jsObject, imagePrefix);
                        if (comment != null) {
                            commentList.add(comment);
                        }
                    }
                    // One area lookup fills city and grade names for every comment in the page.
                    initCommentInfo(commentList);
                    response.putData("result", commentList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public AsyncTask<Object, Object, NetResponse> getCommentListAsync(OnResponseListener listener,
            final KnowledgeShareTopic topic, final boolean isNew) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = getCommentList(topic, isNew);
                return response;
            }
        };
        return asyncTask.execute();
    }

    /**
     * Posts a comment with Base64-encoded text. A non-empty comment id is sent as "id" in
     * preference to the topic id; the response is returned without parsing.
     */
    public NetResponse addComment(KnowledgeShareComment paramComment) {
        String id = paramComment.getCommentId();
        if (TextUtils.isEmpty(id)) {
            id = paramComment.getTopicId();
        }
        String content = paramComment.getContentText();
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("id", id);
        content = Base64Coder.encodeString(content);
        paramters.put("comment", content);
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_comment_add");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public AsyncTask<Object, Object, NetResponse> addCommentAsync(OnResponseListener listener,
            final KnowledgeShareComment paramComment) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = addComment(paramComment);
                return response;
            }

        };
        return asyncTask.execute();
    }

    public AsyncTask<Object, Object, NetResponse> optPraiseAsync(OnResponseListener listener,
            final KnowledgeShareTopic paramTopic, final boolean praise) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = optPraise(paramTopic, praise);
                return response;
            }
        };
        return asyncTask.execute();
    }

    /**
     * Sends a praise toggle for the topic: true maps to OptType.ADD (1) and false to
     * OptType.DELETE (2). The raw response is returned.
     */
    public NetResponse optPraise(KnowledgeShareTopic paramTopic, boolean praise) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("id", paramTopic.getId());
        int optType;
        if (praise) {
            optType = OptType.ADD;
        } else {
            optType = OptType.DELETE;
        }
        paramters.put("opt_type", optType);
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_praise_opt");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public AsyncTask<Object, Object, NetResponse> optFavorAsync(OnResponseListener listener,
            final KnowledgeShareTopic paramTopic, final boolean praise) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = optFavor(paramTopic, praise);
                return response;
            }
        };
        return asyncTask.execute();
    }

    /**
     * Same add or delete mapping as optPraise, but sent to the collect service; the flag, though
     * named praise, chooses whether the favorite is added or removed.
     */
    public NetResponse optFavor(KnowledgeShareTopic paramTopic, boolean praise) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("id", paramTopic.getId());
        int optType;
        if (praise) {
            optType = OptType.ADD;
        } else {
            optType = OptType.DELETE;
        }
        paramters.put("opt_type", optType);
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_collect_opt");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reports a topic with a report type; the description is Base64-encoded and sent only when it
     * is non-empty, so an empty one leaves "inform_desc" out.
     */
    public NetResponse addInform(KnowledgeShareInform inform) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        paramters.put("id", inform.getTopicId());
        paramters.put("inform_type", inform.getType());
        String desc = inform.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            desc = Base64Coder.encodeString(desc);
            paramters.put("inform_desc", desc);
        }
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_inform_opt");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public AsyncTask<Object, Object, NetResponse> addInformAsync(OnResponseListener listener,
            final KnowledgeShareInform inform) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {

            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = addInform(inform);
                return response;
            }
        };

        return asyncTask.execute();
    }

    /**
     * Fetches unread replies. The timestamp and direction are sent together only when time is
     * positive; otherwise the request carries only the limit of 20. Parsing, prefixing and name
     * filling match getCommentList.
     */
    public NetResponse getUnReadReplyList(long time, int direction) {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        if (time > 0) {
            paramters.put("timestamp", time);
            paramters.put("direction", direction);
        }
        LogUtil.d(TAG, "getCommentList getCommentEarliestTime = " + time);

        paramters.put("limit", SHARE_COMMENT_LIST_DEFAULT_COUNT);
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_unread_comment_list");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
            if (response.getCode() == 110) {
                String content = response.getDataString("content");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsObject = new JSONObject(content);
                    String imagePrefix = jsObject.optString("image_prefix");
                    JSONArray jsArray = jsObject.getJSONArray("unread_comment_list");
                    int count = jsArray.length();
                    List<KnowledgeShareComment> commentList = new ArrayList<KnowledgeShareComment>(count);
                    for (int i = 0; i < count; i++) {
                        jsObject = jsArray.getJSONObject(i);
                        KnowledgeShareComment comment = jsonToKnowledgeShareCommont(jsObject, imagePrefix);
                        commentList.add(comment);
                    }
                    initCommentInfo(commentList);
                    response.putData("result", commentList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Always pages with TimeDirection.LESS from the given time; a time of 0 or less sends no
     * anchor.
     */
    public AsyncTask<Object, Object, NetResponse> getUnReadReplyListAsync(OnResponseListener listener, final long time) {
        NetAsyncTask<Object, Object> asyncTask = new NetAsyncTask<Object, Object>(listener) {
            @Override
            protected NetResponse doInBackground(Object... params) {
                NetResponse response = getUnReadReplyList(time, TimeDirection.LESS);
                return response;
            }
        };
        return asyncTask.execute();
    }

    /**
     * Runs its request on the calling thread with an empty parameter map, and on code 110 stores
     * the int "comment_unread_count" under "result".
     */
    public NetResponse getUnReadReplyCountAsync() {
        NetResponse response = null;
        Map<String, Object> paramters = new HashMap<String, Object>();
        ParamEntity param = new ParamEntity();
        param.setParamters(paramters);
        try {
            String paramStr = UplusUtils.paramEntity2String(param);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("serviceId", "user_message_unread_comment_count");
            paramsMap.put("param", paramStr);
            NetworkService workService = new NetworkService(AppContext.context);
            response = workService.getResponseResult(paramsMap);
            if (response.getCode() == 110) {
                String content = response.getDataString("content");
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsObject = new JSONObject(content);
                    // getInt throws when the field is missing or not numeric; the catch returns
                    // the response without a count.
                    int count = jsObject.getInt("comment_unread_count");
                    response.putData("result", count);
                    LogUtil.d(TAG, "getUnReadReplyCount count:" + count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns the cached array after the first load; callers share that array, so changing it
     * changes later lookups.
     */
    public String[] getContentTypeNames() {
        if (contentTypeNames == null) {
            initContentTypeNames();
        }
        return contentTypeNames;
    }

    private void initContentTypeNames() {
        contentTypeNames = mContext.getResources().getStringArray(R.array.knowledge_share_content_type);
    }

    /**
     * Maps a content type to a fixed slot in the resource array, such as NOTE to index 2 and
     * ASK_PROBLEM to index 4. A value that matches none of the four cases, or a slot past the
     * array's end, gives an empty string.
     */
    public String getContentTypeName(int contentType) {
        String name = "";
        if (contentTypeNames == null) {
            initContentTypeNames();
        }
        int index = -1;
        switch (contentType) {
        case KnowledgeShareTopic.ContentType.ASK_PROBLEM:
            index = 4;
            break;
        case KnowledgeShareTopic.ContentType.NOTE:
            index = 2;
            break;
        case KnowledgeShareTopic.ContentType.GOOD:
            index = 1;
            break;
        case KnowledgeShareTopic.ContentType.EXPERIENCE:
            index = 3;
            break;
        }
        if (index >= 0 && index < contentTypeNames.length) {
            name = contentTypeNames[index];
        }
        return name;
    }

    /**
     * Picks a color resource id, not a color value; any type that matches none of the four cases
     * gets the GOOD background.
     */
    public int getContentTypeBgColor(int contentType) {
        int colorId = R.color.knowledge_share_content_type_text_bg_goode;
        switch (contentType) {
        case KnowledgeShareTopic.ContentType.ASK_PROBLEM:
            colorId = R.color.knowledge_share_content_type_text_bg_ask_problem;
            break;
        case KnowledgeShareTopic.ContentType.NOTE:
            colorId = R.color.knowledge_share_content_type_text_bg_note;
            break;
        case KnowledgeShareTopic.ContentType.GOOD:
            colorId = R.color.knowledge_share_content_type_text_bg_goode;
            break;
        case KnowledgeShareTopic.ContentType.EXPERIENCE:
            colorId = R.color.knowledge_share_content_type_text_bg_experience;
            break;
        }
        return colorId;
    }

    public String[] getCategoryTypeNames() {
        if (categoryTypeNames == null) {
            initCategoryTypeNames();
        }
        return categoryTypeNames;
    }

    private void initCategoryTypeNames() {
        categoryTypeNames = mContext.getResources().getStringArray(R.array.knowledge_share_cateory_type);
    }

    /**
     * Maps a category type to slots 0 to 3 of its resource array; unlike getContentTypeName, a
     * value matching no case or a slot past the array's end gives null, not an empty string.
     */
    public String getCategoryTypeName(int categoryType) {
        String name = null;
        if (categoryTypeNames == null) {
            initCategoryTypeNames();
        }
        int index = -1;
        switch (categoryType) {
        case KnowledgeShareTopic.CategoryType.ALL:
            index = 0;
            break;
        case KnowledgeShareTopic.CategoryType.HOT:
            index = 1;
            break;
        case KnowledgeShareTopic.CategoryType.OWN:
            index = 2;
            break;
        case KnowledgeShareTopic.CategoryType.FAVOR:
            index = 3;
            break;
        }
        if (index >= 0 && index < categoryTypeNames.length) {
            name = categoryTypeNames[index];
        }
        return name;
    }

    /**
     * Joins exam points as "#name#" with two spaces between them, and binds each segment to a
     * click span holding that point and the listener at the same index. listeners needs at least
     * as many entries as examPointInfos, or get throws. For points A and B the text is "#A#  #B#"
     * with spans over [0,3) and [5,8).
     */
    public CharSequence getKnowledgeTextByExamPoint(List<ExamPointInfo> examPointInfos,
            List<DataBinderClickSpan.SpanClickListener<ExamPointInfo>> listeners) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!UplusUtils.isEmpty(examPointInfos)) {
            for (int i = 0; i < examPointInfos.size(); i++) {
                ExamPointInfo point = examPointInfos.get(i);
                if (i != 0) {
                    sb.append("  ");
                }
                int start = sb.length();
                sb.append("#");
                sb.append(point.getExamPoint());
                sb.append("#");
                int end = sb.length();
                DataBinderClickSpan<ExamPointInfo> clickSpan = new DataBinderClickSpan<ExamPointInfo>(point,
                        listeners.get(i));
                // SPAN_INCLUSIVE_EXCLUSIVE grows the span for text inserted at its start but not
                // at its end, so the two-space separator added next stays outside it.
                sb.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /**
     * Same "#name#" layout as the exam point text, but plain, with no click spans.
     */
    public CharSequence getKnowledgeText(KnowledgeShareTopic topic) {
        return getKnowledgeText(topic.getKnowledgeNames());
    }

    /**
     * An empty or null list gives an empty builder, never null.
     */
    private CharSequence getKnowledgeText(List<String> knowledgeNames) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!UplusUtils.isEmpty(knowledgeNames)) {
            for (int i = 0; i < knowledgeNames.size(); i++) {
                if (i != 0) {
                    sb.append("  ");
                }
                sb.append("#");
                sb.append(knowledgeNames.get(i));
                sb.append("#");
            }
        }
        return sb;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Only stores the value; cached topic lists are not affected, since getTopicListKey reads the
     * filters from the topic it is given.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getCatgoryType() {
        return catgoryType;
    }

    public void setCatgoryType(int catgoryType) {
        this.catgoryType = catgoryType;
    }

    public int getPhaseId() {
        return phaseId;
    }

    /**
     * Changing the phase changes every later cache key, so lists stored under the old phase are no
     * longer found through the topic-based lookups.
     */
    public void setPhaseId(int phaseId) {
        this.phaseId = phaseId;
    }

    /**
     * EventBus calls this on the main thread because the singleton registered itself in
     * getInstance; the phase is read again from the current user, not from the event.
     */
    public void onEventMainThread(PhaseChangeEvent event) {
        LogUtil.i(TAG, "onEvent PhaseChangeEvent");
        phaseId = UserInfoManager.getInstance().getCurrentUserInfo().getStudyPhase();
    }

    /**
     * Builds the cache key from phase, subject, content type and category type; phase 3, subject
     * 2, content 0 and category 1 give "3_2_0_1". A null topic gives a null key, which the backing
     * HashMap accepts as an ordinary key.
     */
    private String getTopicListKey(KnowledgeShareTopic topic) {
        String key = null;
        if (topic != null) {
            key = phaseId + "_" + topic.getSubjectId() + "_" + topic.getContentType() + "_" + topic.getCategoryType();
        }
        return key;
    }

    /**
     * Uses a key the caller already holds, such as one saved from an earlier lookup.
     */
    public List<KnowledgeShareTopic> getTopicList(String key) {
        return allTopicMap.get(key);
    }

    /**
     * Returns the list that was stored under the key before, or null if there was none.
     */
    public List<KnowledgeShareTopic> putTopicList(String key, List<KnowledgeShareTopic> value) {
        return allTopicMap.put(key, value);
    }

    /**
     * The key includes the current phase, so the same topic filters can map to different entries
     * after a phase change.
     */
    public List<KnowledgeShareTopic> getTopicList(KnowledgeShareTopic topic) {
        String key = getTopicListKey(topic);
        return allTopicMap.get(key);
    }

    public List<KnowledgeShareTopic> putTopicList(KnowledgeShareTopic topic, List<KnowledgeShareTopic> value) {
        String key = getTopicListKey(topic);
        return allTopicMap.put(key, value);
    }

    /**
     * Collects the distinct city ids of the topics as strings, resolves them with one area query,
     * then sets each topic's city name from that map and its grade name from its grade id. For
     * cities 10, 10 and 20 only "10" and "20" are queried, and a city with no area row gets a null
     * name.
     */
    private void initTopicInfo(List<KnowledgeShareTopic> topicList) {
        if (!UplusUtils.isEmpty(topicList)) {
            Set<String> idSet = new HashSet<String>();
            Map<Integer, String> areaMap = new HashMap<Integer, String>();
            for (KnowledgeShareTopic topic : topicList) {
                if (topic != null) {
                    idSet.add(topic.getCityId() + "");
                }
            }
            String[] ids = idSet.toArray(new String[0]);
            List<Area> areas = DaoManager.getInstance().getAreaDao().getAreaListById(ids);
            for (Area area : areas) {
                areaMap.put(area.getAreaId(), area.getAreaName());
            }
            for (int i = 0; i < topicList.size(); i++) {
                KnowledgeShareTopic topic = topicList.get(i);
                topic.setCityName(areaMap.get(topic.getCityId()));
                topic.setGradeName(UplusUtils.getGradeName(topic.getGradeId()));
            }
        }
    }

    /**
     * Wraps a single topic in a one-item list so it goes through the same lookup; a null topic is
     * skipped.
     */
    private void initTopicInfo(KnowledgeShareTopic topic) {
        if (topic != null) {
            List<KnowledgeShareTopic> topicList = new ArrayList<KnowledgeShareTopic>(1);
            topicList.add(topic);
            initTopicInfo(topicList);
        }
    }

    /**
     * Same batch lookup as initTopicInfo, applied to comments: distinct city ids, one area query,
     * then city and grade names set on each comment.
     */
    private void initCommentInfo(List<KnowledgeShareComment> commentList) {
        if (!UplusUtils.isEmpty(commentList)) {
            Set<String> idSet = new HashSet<String>();
            for (KnowledgeShareComment comment : commentList) {
                if (comment != null) {
                    idSet.add(comment.getCityId() + "");
                }
            }
            Map<Integer, String> areaMap = new HashMap<Integer, String>();

            String[] ids = idSet.toArray(new String[0]);
            List<Area> areas = DaoManager.getInstance().getAreaDao().getAreaListById(ids);
            for (Area area : areas) {
                areaMap.put(area.getAreaId(), area.getAreaName());
            }
            for (int i = 0; i < commentList.size(); i++) {
                KnowledgeShareComment comment = commentList.get(i);
                comment.setCityName(areaMap.get(comment.getCityId()));
                comment.setGradeName(UplusUtils.getGradeName(comment.getGradeId()));
            }
        }
    }

}
