/*
 * Shows a question's sub-problems as pages of a ViewPager, with one BaseWebView per sub-problem,
 * optionally followed by a result page holding a numbered answer grid and a commit button.
 * setSubProblemEntities fills it: it reads the parent Problem's stored answers into resultMap,
 * builds the page models and views, and loads the first pages. HTML for later pages is loaded
 * lazily as each page is selected. Answers come from page scripts through jsInterface, are stored
 * per page index in resultMap and written back to the Problem as JSON, and then the pager
 * advances.
 */
package com.midero.uplus.webview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.midero.JSInterface;
import com.midero.uplus.R;
import com.midero.uplus.adapter.BasePagerAdapter;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.utils.HtmlCreateUtil;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.webview.minitemplate.MTProblemModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubProblemsView extends LinearLayout {
    private final String TAG = this.getClass().getSimpleName();
    private ViewPager viewPager;
    /**
     * Pager adapter over the views from getSubProblemViews. Whenever a page becomes primary and
     * its page object is a BaseWebView, applyAfterMoveFix is run on it.
     */
    private BasePagerAdapter basePagerAdapter = new BasePagerAdapter() {

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            super.setPrimaryItem(container, position, object);
            LogUtil.i(TAG, "setPrimaryItem : " + position);
            if (object instanceof BaseWebView) {
                ((BaseWebView)object).applyAfterMoveFix();;
            }
        }
        
    };
    /**
     * The same list object handed to setSubProblemEntities is kept, so clearCache also empties the
     * caller's list.
     */
    private List<ProblemEntity> problemEntities;
    /**
     * Page models parallel to problemEntities: model i backs web page i. The list is null until
     * setSubProblemEntities runs.
     */
    private List<MTProblemModel> mtProblemModels;
    private Button commitView;

    /**
     * entitiesToMTProblemModels overwrites this with true only while the problem is unanswered, so
     * a value set earlier through setAddResultView is replaced on the next setSubProblemEntities.
     */
    public boolean addResultView = true;

    /** 关于resultMap: Map<Integer, String>存储 当前小题（从0开始）为key，值为用户所选的answerContent组成的json数据 */
    private Map<Integer, String> resultMap = new HashMap<Integer, String>();
    /**
     * Null while no result page is built; updateResultView and onThemeTypeChanged skip it then.
     */
    private View resultView;
    /**
     * Per-position load state of the web pages: the theme each page was loaded with and whether
     * HTML was already handed to it.
     */
    private SparseArray<SubViewStat> loadStatArray = new SparseArray<SubViewStat>();

    public SubProblemsView(Context context) {
        super(context);
        init();
    }

    public SubProblemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns the live map, but setAnswersResultStr replaces the map object, so a reference
     * obtained earlier can go stale.
     */
    public Map<Integer, String> getResultMap() {
        return resultMap;
    }

    /**
     * Parses JSON in the form getAnswersResultStr writes (page index keys, answer JSON values). An
     * empty string keeps the current map, and a parse failure is only printed, which also keeps
     * the old map.
     */
    private void setAnswersResultStr(String resultStr) {
        LogUtil.i(TAG, "setAnswersResultStr : " + resultStr);
        if (!TextUtils.isEmpty(resultStr)) {
            try {
                resultMap = JsonUtility.readValue(resultStr,
                        new TypeReference<HashMap<Integer, String>>() {
                        });
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JSON object keys are written as strings; setAnswersResultStr turns them back into integers
     * through its TypeReference.
     */
    public String getAnswersResultStr() {
        return JsonUtility.objectToString(resultMap);
    }

    public boolean isAddResultView() {
        return addResultView;
    }

    public void setAddResultView(boolean addResultView) {
        this.addResultView = addResultView;
    }

    /**
     * Counts the result page too: 3 sub-problems plus a result page give 4, while
     * getSubProblemsCount gives 3.
     */
    public int getCount() {
        return basePagerAdapter.getCount();
    }

    public int getSubProblemsCount() {
        return problemEntities == null ? 0 : problemEntities.size();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, true);
    }

    /**
     * mtProblemModels is still null during construction, so the pager starts with an empty page
     * list and gets its pages only from setSubProblemEntities. Setup is skipped in the layout
     * editor.
     */
    private void init() {
        if (isInEditMode())
            return;
        removeAllViews();
        viewPager = new ViewPager(getContext());
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        basePagerAdapter.setViewList(getSubProblemViews());
        viewPager.setAdapter(basePagerAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        addView(viewPager);
    }

    // 前置加载后续一个题目的内容, 刷选和缓存
    private void loadContent(int pos) {
        // Also loads the next sub-problem page, so a forward swipe usually finds its HTML ready;
        // on the last sub-problem only that page is loaded.
        cacheWebContent(pos);
        if (pos + 1 < getSubProblemsCount()) {
            cacheWebContent(pos + 1);
        }
    }

    /** 缓存问题内容 */
    private void cacheWebContent(int pos) {

        // Needs mtProblemModels set and pos to be a valid sub-problem index, or get throws.
        SubViewStat stat = loadStatArray.get(pos);
        MTProblemModel mtProblemModel = mtProblemModels.get(pos);
        if (mtProblemModel != null) {
            // The model always takes the current theme, so HTML generated below matches it.
            mtProblemModel.styleModel = BgThemeManager.getInstance().getType();

            if (stat == null) {
                stat = new SubViewStat();
                stat.bgType = mtProblemModel.styleModel;
                loadStatArray.put(pos, stat);
            }

            // A theme change since the last visit is recorded. If the page already holds HTML, the
            // new style_mode is sent through javaCallJs, which goes to the page currently shown.
            if (!BgThemeManager.getInstance().getType().equals(stat.bgType)) {
                stat.bgType = BgThemeManager.getInstance().getType();
                if (stat.haveLoadContent) {
                    // 做个换模式的修改
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("style_mode", stat.bgType);
                    javaCallJs("client_msg_style_mode", map);
                }
            }
            // HTML is loaded once per position. haveLoadContent is set only when there was HTML
            // and a web view, so an empty result or a missing view is retried on the next visit.
            if (!stat.haveLoadContent) {
                // 没有内容，需要加载
                QueryProblemBusiness queryProblemBusiness = new QueryProblemBusiness();
                String baseUrl = queryProblemBusiness.getProblemBaseUrl();
                String data = HtmlCreateUtil
                        .getProblemHtmlContent(mtProblemModel);
                BaseWebView view = getWebViewByIndex(pos);
                if (!TextUtils.isEmpty(data) && view != null) {
                    stat.haveLoadContent = true;
                    view.loadDataWithBaseURL(baseUrl, data, "text/html",
                            "utf-8", null);
                }
            }
        } // end if
    }

    /**
     * Every page model gets its own transparent BaseWebView wired to the shared jsInterface, and
     * the result page is appended when addResultView is set. With no models the list stays empty
     * and no result page is added.
     */
    private List<View> getSubProblemViews() {
        List<View> views = new ArrayList<View>();
        if (mtProblemModels != null) {
            for (MTProblemModel mtProblemModel : mtProblemModels) {
                BaseWebView view = new BaseWebView(getContext());
                view.setBackgroundColor(Color.TRANSPARENT);
                view.addJavascriptInterface(jsInterface);
                views.add(view);
            }
            if (addResultView) {
                resultView = getSubResultView();
                views.add(resultView);
            }
        }
        return views;
    }

    /**
     * Grid cells and sub-problem pages share indices, so tapping cell n jumps to page n.
     */
    private View getSubResultView() {
        View resultView = LayoutInflater.from(getContext()).inflate(
                R.layout.subproblem_commit_layout, this, false);
        commitView = (Button)resultView.findViewById(R.id.commit_btn);
        commitView.setOnClickListener(onClickListener);
        GridView gridView = (GridView)resultView.findViewById(R.id.grid_view);
        gridView.setAdapter(baseItemsAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                viewPager.setCurrentItem(position, true);
            }
        });
        return resultView;
    }

    /**
     * Forwards commit button clicks to the callback, if one is set.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == commitView && callback != null) {
                callback.onCommitBtnClick();
            }
        }
    };

    private JSInterface jsInterface = new JSInterface() {
        public void jsCallJava(String method, Object data) {
            super.jsCallJava(method, data);
        }

        // Stores the answer under the page shown when the call arrives and writes the whole map
        // back into the Problem's answer content. It then tells the callback and advances one
        // page. The advance is posted and rechecks the bound: with 3 sub-problems and a result
        // page (count 4), answering page 2 moves to page 3, the result page; without one (count 3)
        // it stays.
        public void onUserAnswered(String answersResult) {
            LogUtil.i(TAG, "onUserAnswered");
            resultMap.put(getCurrentItem(), answersResult);
            problem.setAnswerContent(getAnswersResultStr());
            if (callback != null) {
                callback.onUserSelectedAnswer(getCurrentItem());
            }
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    int currItem = getCurrentItem();
                    if ((currItem + 1) < basePagerAdapter.getCount()) {
                        viewPager.setCurrentItem(getCurrentItem() + 1);
                    }
                }
            });
        }
    };

    /**
     * Does nothing while the result page is shown, since it is not a web view.
     */
    public void javaCallJs(String key, Object data) {
        BaseWebView view = getCurrentWebView();
        if (view != null) {
            jsInterface.javaCallJs(view, key, data);
        }
    }

    /**
     * Pushes the current theme to every sub-problem web view at once and recolors the result page.
     * loadStatArray is left as is, so cacheWebContent may send the same style_mode again on a
     * later visit.
     */
    public void onThemeTypeChanged() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("style_mode", BgThemeManager.getInstance().getType());
        for (int i = 0; i < getSubProblemsCount(); i++) {
            BaseWebView view = getWebViewByIndex(i);
            if (view != null) {
                jsInterface.javaCallJs(view, "client_msg_style_mode", map);
            }
        }
        if (resultView != null) {
            updateResultView();
        }
    }

    public BaseWebView getCurrentWebView() {
        return getWebViewByIndex(getCurrentItem());
    }

    /**
     * Returns null when the view at index is not a BaseWebView, such as the result page.
     */
    private BaseWebView getWebViewByIndex(int index) {
        View view = basePagerAdapter.getViewByPosition(index);
        view = view instanceof BaseWebView ? (BaseWebView)view : null;
        return (BaseWebView)view;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        private int lastState;

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtil.i(TAG, "onPageScrollStateChanged " + state);
            // A drag that goes straight to idle without settling means the pager did not move. On
            // the last page with no result page, this swipe past the end is reported as
            // onLastScrollToRight.
            if (lastState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE
                    && getCurrentItem() == basePagerAdapter.getCount() - 1
                    && callback != null && !isAddResultView()) {
                callback.onLastScrollToRight();
            }
            lastState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.i(TAG, "onPageSelected " + position);
            // The last position is the result page only when addResultView is set; with 3
            // sub-problems that is position 3.
            if (isAddResultView()
                    && position == SubProblemsView.this.getCount() - 1) {
                updateResultView();
                if (callback != null) {
                    callback.onResultViewShow();
                }
            }
            else {
                // On a sub-problem page: reset scroll to the top, clear touch highlighting in the
                // page script, and make sure this page and the next have HTML.
                BaseWebView currentView = getCurrentWebView();
                if (currentView != null) {
                    currentView.scrollTo(0, 0);
                    javaCallJs("client_msg_clear_touch_active", null);
                }
                loadContent(position);
                if (callback != null) {
                    callback.onProblemShow(position);
                }
            }
        }
    };
    private OnSubProblemsOperationCallback callback;

    public void setOnSubProblemsOperationCallback(
            OnSubProblemsOperationCallback callback) {
        this.callback = callback;
    }

    public interface OnSubProblemsOperationCallback {
        /** 点击提交按钮 */
        void onCommitBtnClick();

        /** 用户选择答案 */
        void onUserSelectedAnswer(int pos);

        /** 提交答案后的结果显示 */
        void onResultViewShow();

        /** 当前题目显示到用户面前 */
        void onProblemShow(int pos);

        /**
         * last problem scroll to right
         * only called when no result view is added
         */
        void onLastScrollToRight();
    }

    /**
     * Needs both a Problem and a result page. Once the answer state is not ANSWER_EMTPY, the
     * commit label is switched, and nothing here switches it back. The grid is redrawn so its
     * circles follow resultMap.
     */
    public void updateResultView() {
        if (problem != null && resultView != null) {
            resultView.setBackgroundColor(UplusUtils.getColorFromTheme(
                    this.getContext(), R.attr.bgColor));
            if (problem.getAnswerSate() != Constant.ANSWER_EMTPY) {
                commitView.setText(R.string.do_next_cloze_or_read);
            }
            baseItemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One numbered circle per sub-problem; the item and the id are both the index.
     */
    private BaseAdapter baseItemsAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return SubProblemsView.this.getSubProblemsCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // convertView is ignored, so a fresh 26dp square cell is built on every call, labelled
            // index + 1.
            int stat = getAnswerStat(position);
            TextView view = new TextView(getContext());
            int unit = UplusUtils.dip2px(getContext(), 26);
            view.setLayoutParams(new GridView.LayoutParams(unit, unit));
            view.setText("" + (position + 1));
            view.setClickable(false);
            view.setGravity(Gravity.CENTER);

            // Gray when the stored result equals ANSWER_EMTPY, blue with white text for any other
            // value.
            if (stat == Constant.ANSWER_EMTPY) {
                view.setBackgroundResource(R.drawable.gray_circle);
                view.setTextColor(getResources().getColor(R.color.text_color2));
            }
            else {
                view.setBackgroundResource(R.drawable.circle_blue);
                view.setTextColor(Color.WHITE);
            }
            return view;
        }
    };

    /**
     * Order matters. problem and resultMap must be set before conversion, because
     * entityToMTProblemModel reads both, and conversion sets addResultView before
     * getSubProblemViews decides on the result page. problem must not be null. Pages 0 and 1 are
     * then loaded and the result page refreshed.
     */
    public void setSubProblemEntities(List<ProblemEntity> problemEntities,
            Problem problem) {
        this.problemEntities = problemEntities;
        this.problem = problem;
        setAnswersResultStr(problem.getAnswerContent());
        this.mtProblemModels = entitiesToMTProblemModels(problemEntities,
                problem.getAnswerSate() != Constant.ANSWER_EMTPY);
        if (basePagerAdapter != null) {
            basePagerAdapter.setViewList(getSubProblemViews());
            basePagerAdapter.notifyDataSetChanged();
        }
        loadContent(0);
        updateResultView();
    }

    private Problem problem;

    /**
     * Returns null for a null list. isAnalyse, true once the problem has an answer state, removes
     * the result page and marks every model for analysis. topicIndex is 1-based.
     */
    private List<MTProblemModel> entitiesToMTProblemModels(
            List<ProblemEntity> problemEntities, boolean isAnalyse) {
        List<MTProblemModel> entitys = null;
        if (problemEntities != null) {
            entitys = new ArrayList<MTProblemModel>();
        }
        else {
            return entitys;
        }
        addResultView = !isAnalyse;
        for (int index = 0; index < problemEntities.size(); index++) {
            ProblemEntity problemEntity = problemEntities.get(index);
            MTProblemModel mew = entityToMTProblemModel(problemEntity, index);
            mew.topicIndex = index + 1;
            mew.isAnalyse = isAnalyse;
            entitys.add(mew);
        }
        return entitys;
    }

    /**
     * The model is built from a throwaway Problem that carries the parent's type and this index's
     * stored answer. The entity passed in is changed too: its problem type is overwritten with the
     * parent's.
     */
    private MTProblemModel entityToMTProblemModel(ProblemEntity problemEntity,
            int index) {
        MTProblemModel problemModel = new MTProblemModel();
        Problem tempProblem = new Problem();
        tempProblem.setProblemType(problem.getProblemType());
        tempProblem.setAnswerContent(getAnswerContent(index));
        problemEntity.setProblemType(problem.getProblemType());
        problemModel.setProblemEntity(tempProblem, problemEntity);
        problemModel.examType = 1;
        problemModel.hideDegree = true;
        problemModel.showFavorBtn = false;
        return problemModel;
    }

    /**
     * Returns an empty string when no answer is stored for index or its JSON fails to parse.
     */
    private String getAnswerContent(int index) {
        String json = resultMap.get(index);
        String answerContent = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                answerContent = JsonUtility.jsonNodeToStr(JsonUtility.getObjectMapper().readTree(json).get("answerContent"));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return answerContent;
    }

    /**
     * Returns -1 when no answer is stored for index or its JSON fails to parse.
     */
    public int getAnswerStat(int index) {
        String json = resultMap.get(index);
        int stat = -1;
        if (!TextUtils.isEmpty(json)) {
            try {
                stat = JsonUtility.jsonNodeToInt(JsonUtility.getObjectMapper().readTree(json).get("result"));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stat;
    }

    /**
     * Checks only that every sub-problem index has an entry, whatever its result; true with zero
     * sub-problems.
     */
    public boolean isAllAnswered() {
        boolean allAnswered = true;
        for (int i = 0; i < getSubProblemsCount(); i++) {
            String json = resultMap.get(i);
            if (json == null) {
                allAnswered = false;
                break;
            }
        }
        return allAnswered;
    }

    /**
     * True only when getAnswerStat for each index equals ANSWER_CORRECT; also true with zero
     * sub-problems.
     */
    public boolean isAllRight() {
        boolean allRight = true;
        for (int i = 0; i < getSubProblemsCount(); i++) {
            int stat = getAnswerStat(i);
            if (stat != Constant.ANSWER_CORRECT) {
                allRight = false;
                break;
            }
        }
        return allRight;
    }

    /**
     * Entries that are missing or fail to parse are skipped, not counted.
     */
    public int getRightCount() {
        int rightCount = 0;
        for (int i = 0; i < getSubProblemsCount(); i++) {
            String json = resultMap.get(i);
            if (json != null) {
                try {
                    int stat = JsonUtility.jsonNodeToInt(JsonUtility.getObjectMapper().readTree(json).get("result"));
                    if (stat == Constant.ANSWER_CORRECT) {
                        rightCount++;
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rightCount;
    }

    /** 清除缓存的一些数据 */
    public void clearCache() {
        // The pager pages are not rebuilt here, and mtProblemModels is emptied in place.
        resultMap.clear();
        loadStatArray.clear();
        if (null != problemEntities) {
            problemEntities.clear();
        }
        if (null != mtProblemModels) {
            mtProblemModels.clear();
        }
    }
    /**
     * Load state of one page: the theme last applied and whether HTML was loaded.
     */
    private class SubViewStat {
        String bgType;
        boolean haveLoadContent = false;
    }
}
