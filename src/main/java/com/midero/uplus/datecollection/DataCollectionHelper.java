/*
 * Turns activity lifecycle callbacks and app actions into EventInfo records and hands them to
 * DataCollectter, which queues them on a background thread. The action-event methods also report
 * to Baidu StatService. Every record is built by getCommonEventInfo, which stamps it with a tag, a
 * name and the current user id. onStart and onStop share a counter, so the first start logs a
 * return to the app, and the last stop logs leaving and then closes collection.
 */
package com.midero.uplus.datecollection;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ProblemResultHandler;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class DataCollectionHelper {

    /**
     * Counts activities between onStart and onStop. If A starts (1) and then B starts (2), A's
     * stop brings the count to 1 and sends nothing; only B's stop reaches 0 and logs leaving.
     */
    static private int activityStartCount = 0;

    public static void onResume(Context context) {
        String pageName = UplusUtils.getActivityName(context);
        EventInfo info = getCommonEventInfo(EventInfo.ACTIVITY_RESUME, pageName);
        DataCollectter.onEvent(info);
    }

    public static void onStart() {
        activityStartCount++;
        if(activityStartCount == 1){
            onBackApp();
        }
    }

    public static void onStop() {
        activityStartCount--;
        if(activityStartCount == 0){
            onBackHome();
        }
    }

    public static void onPause(Context context) {

        String pageName = UplusUtils.getActivityName(context);
        EventInfo info = getCommonEventInfo(EventInfo.ACTIVITY_PAUSE, pageName);
        DataCollectter.onEvent(info);
    }

    /**
     * Params keep argument order, so callers depend on position. The id becomes the EventInfo name
     * under tag "ev1", while desc and value go only to StatService. args is null only when a
     * caller passes null explicitly.
     */
    public static void onEvent(String id,String desc,String value,String...args){
        EventInfo info = getCommonEventInfo("ev1", id);
        if(null != args){
            for(String arg:args){
                info.addParam(arg);
            }
        }
        DataCollectter.onEvent(info);

        StatService.onEvent(AppContext.context, desc, value);
    }

    public static void beginProblemSet(ProblemSet set) {
        if (set != null) {
            EventInfo info = getCommonEventInfo("ev1", DataCollectionEventIdRelation.E_PAPER_START);
            info.setProblemSetId(set.getId());
            info.setProblemSetVersion(set.getVersion());
            DataCollectter.onEvent(info);
            StatService.onEvent(AppContext.context, "e_paper_start", "");
        }

    }

    /**
     * The result is each problem's answer state joined in list order: states 1, 0 and 1 give
     * "101". An empty list sends "", and a null set or list sends nothing.
     */
    public static void commitProblemSet(ProblemSet set, List<Problem> problems) {
        if (set != null && problems != null) {
            EventInfo info = getCommonEventInfo("ev1", DataCollectionEventIdRelation.E_PAPER_END);
            String result = "";
            for (Problem problem : problems) {
                result += problem.getAnswerSate();
            }
            info.setProblemSetId(set.getId());
            info.setProblemSetVersion(set.getVersion());
            info.setResult(result);
            DataCollectter.onEvent(info);
            StatService.onEvent(AppContext.context, "e_paper_end", "");
        }

    }

    /**
     * Sends one event per problem whose parsed result is non-null and skips the rest. Params are
     * the problem id, the result, then "0" when studying and "1" otherwise.
     */
    public static void saveProblemSelected(List<Problem> problems, boolean isStudy) {
        if (problems != null && !problems.isEmpty()) {
            for (Problem problem : problems) {
                String content = problem.getAnswerContent();
                String result = ProblemResultHandler.getResultInfo(content);
                if (result != null) {
                    EventInfo info = getCommonEventInfo("ev1", DataCollectionEventIdRelation.E_QUESTION_RESULT);
                    info.addParam(problem.getId());
                    info.addParam(result);
                    info.addParam(isStudy ? "0" : "1");
                    DataCollectter.onEvent(info);
                    StatService.onEvent(AppContext.context, "e_question_result", "");
                }
            }
        }

    }

    //开始答第几题
    public static void showProblem(int num) {
        // num is sent as decimal text, so 3 becomes "3".
        EventInfo info = getCommonEventInfo("ev1", DataCollectionEventIdRelation.E_QUESTION_START);
        info.setProblemNum(num + "");
        DataCollectter.onEvent(info);
        StatService.onEvent(AppContext.context, "e_question_start", "");
    }

    public  static void collectProblem(Problem problem,boolean isCollect){
        if(null != problem){
            // The question id fills the first param and the second stays empty; collectEnglishWord
            // swaps these slots.
            onEvent(DataCollectionEventIdRelation.E_FAVOR_QUESTION,"e_favor_question","",problem.getId(),"",isCollect?"1":"0");
        }
    }

    public  static void collectEnglishWord(String wordId,boolean isCollect){
        onEvent(DataCollectionEventIdRelation.E_FAVOR_QUESTION,"e_favor_question","","",wordId,isCollect?"1":"0");
    }


    public static void onAppStart() {
        LogUtil.i("dataCollection", "app start  ");
        // Tag "2" with no name; this is the only event routed through DataCollectter.onAppStart,
        // which queues it with the commit flag set.
        EventInfo info = getCommonEventInfo("2", null);
        info.setNetType(NetworkStatus.getInstance(AppContext.context).getNetworkTypeWIFI2G3G());
        DataCollectter.onAppStart(info);

    }

    public static void onBackApp() {
        EventInfo info = getCommonEventInfo("0", null);
        info.setNetType(NetworkStatus.getInstance(AppContext.context).getNetworkTypeWIFI2G3G());
        DataCollectter.onEvent(info);
    }

    public static void commitData() {
        if (NetworkStatus.getInstance(AppContext.context).isNetWorkEnable()) {
            DataCommiter.commitData();
        }
    }

    public static void onBackHome() {
        LogUtil.i("dataCollection", "app exit  ");
        EventInfo info = getCommonEventInfo("1", null);
        info.setTime(UplusDateUtils.formatTime(System.currentTimeMillis()));
        DataCollectter.onEvent(info);
        // exit() queues its close task after this event on the same single thread, so the exit
        // event is handled before collection closes.
        exit();
    }

    public static void saveException(String exDesc) {
        EventInfo info = getCommonEventInfo(EventInfo.EXCEPTION, exDesc);
        DataCollectter.onEvent(info);
    }

    public static void onNetChanged() {

        String netType = NetworkStatus.getInstance(AppContext.context).getNetworkTypeWIFI2G3G();
        EventInfo info = getCommonEventInfo("net", "");
        info.setNetType(netType);
        DataCollectter.onEvent(info);
        LogUtil.i("dataCollection", "net changed : " + netType);
    }

    public static void exit() {
        LogUtil.i("dataCollection", "exit datacollection");
        DataCollectter.closeCollection();
    }

    private static EventInfo getCommonEventInfo(String tag, String name) {
        // The user id is read again for each event, so events after a user switch carry the new
        // id.
        String userId = new PreferStore(AppContext.context).getCurrentUserId();

        EventInfo info = new EventInfo();
        info.setTag(tag);
        info.setName(name);
        info.setUserId(userId);
        return info;
    }

    public static void setUploadStrategy(UploadStrategy strategy) {
        // DataCommiter.commitData reads this static field on each call, so the change applies from
        // the next commit.
        UploadStrategy.strategy = strategy;
    }

}
