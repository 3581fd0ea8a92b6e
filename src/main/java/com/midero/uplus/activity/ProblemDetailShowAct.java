/*
 * Runs one problem set as a screen that shows its problems one at a time, takes answers and sends
 * the user to a result screen at the end. initData loads the set and its problem list from saved
 * state or the launching intent, and trims ordinary sets to five problems. The other steps then
 * build numbered flags and show the problem at currentIndex through fragments kept by
 * ProblemShowManager. Answers arrive from fragment callbacks, the score radio group or a forward
 * swipe; they update the Problem's state and counters, play a short animation and repaint the
 * flags. currentIndex, problemList, problemSet and allAnswered are shared by nearly every method,
 * and commitData saves them on pause, on leaving and on opening results. The top menu adds share,
 * redo, next set, theme switching, feedback and favorite, alongside a draft board and a knowledge
 * card overlay.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midero.JSInterface;
import com.midero.share.ShareHandler;
import com.midero.uplus.R;
import com.midero.uplus.asynctask.GetEnglishWordsTask;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.business.CommentMsgBusiness;
import com.midero.uplus.business.CommitDataBusiness;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.KnowledgeBusiness;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.business.TipManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.fragment.BaseFragment;
import com.midero.uplus.fragment.problem.BaseProblemFrag;
import com.midero.uplus.fragment.problem.MultProblemFrag;
import com.midero.uplus.fragment.problem.ProblemConetntFragment;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemFeedback;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.operation.FeedBackOperation;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.service.ProblemShowManager;
import com.midero.uplus.service.SyncTestManager;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ProblemResultHandler;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.utils.bitmap.UplusAnimationDrawable;
import com.midero.uplus.webview.ProblemShowView;
import com.midero.uplus.widget.ProblemMenuPopWindow;
import com.midero.uplus.widget.ShareDialog;
import com.midero.uplus.widget.blackboard.BlackBoardFragment;
import com.midero.uplus.widget.knowledgecard.KnowledgeCardFragment;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * class desc: 展示单个问题
 */
public class ProblemDetailShowAct extends BaseActivity implements View.OnTouchListener, ProblemMenuPopWindow.OnMenuItemClickCallBack, BlackBoardFragment.BlackBoardListener {
    /**
     * Key under which the problem set travels in both the intent extras and the saved instance
     * state.
     */
    public final static String PROBLEM_SET = "problemSet";
    /**
     * Values for type, read from the intent or saved state; they pick the result activity, the
     * share request suffix and whether commitData runs synchronously.
     */
    public static final int SYNC_PRACTICE = 0;
    public static final int KNOWLEDGE_ANALYSE = 1;
    public static final int KNOWLEDGE_CARD = 2;
    /**
     * Message code the comment-count worker thread sends once counts are stored in
     * problemShowManager.
     */
    private final int GET_NUM_SUCCESS_MSG = 17;
    /**
     * Static and shared by every instance; UNDO, CORRECT and ERROR map to flag background
     * drawables, while FOCUS only has an entry in colorMap.
     */
    public static Map<String, Integer> itemBgMap = new HashMap<String, Integer>();
    public static Map<String, Integer> colorMap = new HashMap<String, Integer>();

    /**
     * These strings are only used as map keys, so they just have to stay distinct from each other.
     */
    public static String UNDO = "undo";
    public static String CORRECT = "crrect";
    public static String ERROR = "errror";
    public static String FOCUS = "focus";

    static {
        colorMap.put(UNDO, Color.parseColor("#2ac99a"));
        colorMap.put(CORRECT, Color.parseColor("#ffffff"));
        colorMap.put(ERROR, Color.parseColor("#ffffff"));
        colorMap.put(FOCUS, Color.parseColor("#2ac99a"));

        itemBgMap.put(UNDO, R.drawable.circle_undo);
        itemBgMap.put(CORRECT, R.drawable.circle_green);
        itemBgMap.put(ERROR, R.drawable.circle_orange);
    }

    /**
     * Only created for cloze or reading sets, and updateAllItemFlag only touches it in those two
     * cases.
     */
    private TextView titleTextView;

    private LinearLayout itemFlagParent;
    private View headBack;
    private RadioButton problemWrongBtn;
    private RadioButton problemRightBtn;
    private RadioGroup problemScore;
    private View problemScoreLayout;
    private ImageView menuBtn;
    private ImageView draftBtn;

    /**
     * Problem id to its numbered flag view; if two problems shared an id, the later flag would
     * replace the earlier one here.
     */
    private Map<String, TextView> itmeFlagMap = new HashMap<String, TextView>();
    private FrameLayout problemContent;
    /**
     * Index into problemList of the problem on screen; restored from the set's last answer index
     * for ordinary sets and reset to 0 by setTestAgainState.
     */
    private int currentIndex = 0;
    private ProblemSet problemSet;
    /**
     * Guard that keeps showProblemResult from launching the result screen twice; cleared again by
     * setTestAgainState.
     */
    private boolean goingToResultActivity = false;
    private ProblemShowManager problemShowManager;
    private List<Problem> problemList;
    /**
     * True while the draft board fragment is showing; back and the head back button close it
     * before anything else.
     */
    private boolean draftShow = false;
    private BlackBoardFragment blackFrag;
    private ShareHandler shareHandler;
    private View animLayout;
    /**
     * Review mode flag: true when the set is already in answered state or has no problems, which
     * hides score buttons, switches the menu to analysis items and makes commits save only the
     * review position.
     */
    private boolean allAnswered = false;
    private ImageView animImg;
    private RadioGroup.OnCheckedChangeListener scoreOnCheckedChangeListener;
    private CommitDataBusiness dataBusiness = new CommitDataBusiness();
    private QueryProblemSetBusiness queryProblemSetBusiness = new QueryProblemSetBusiness();
    private QueryProblemBusiness queryProblemBusiness = new QueryProblemBusiness();
    private GetProblemsOperation getProblemsOperation;
    /**
     * Filled by the fetch callbacks just before the success handler swaps it in as the current
     * set.
     */
    private ProblemSet nextProblemSet;
    /**
     * When true at creation, all answers are wiped before the first problem appears.
     */
    private boolean testAgain = false;
    private FeedBackOperation feedBackOperation;

    private KnowledgeBusiness knowledgeBusiness = new KnowledgeBusiness();
    private int type = SYNC_PRACTICE;
    private KnowledgeCardFragment knowledgeCardFragment;
    /**
     * Draft bitmaps cached per problem index; soft references let the VM reclaim them under memory
     * pressure, so a lookup can yield null.
     */
    SparseArray<SoftReference<Bitmap>> catchDrawArray = new SparseArray<SoftReference<Bitmap>>();
    private String chapterId;
    private GetEnglishWordsTask getEnglishWordsTask;
    private Thread getCommentNumThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem_detail_show_layout);
        // initData fails when there is no set or an ordinary set has no problems; returning right
        // after finish keeps the rest of onCreate from touching views or data.
        if (!initData(savedInstanceState)) {
            UplusUtils.showToast(ProblemDetailShowAct.this, getString(R.string.no_problemset), Gravity.CENTER);
            finish();
            return;
        }
        initViewAndBindLstener();
        // Clearing answers before the flags are built makes them start in the unanswered style.
        if (testAgain) {
            setTestAgainState();
        }
        addViewByProblemCount();
        updateAllItemFlag();
        // The argument is the animation type, not an index; 0 means no slide, and the problem
        // shown is the one at currentIndex.
        showProblem(0);
        setViewsColor();
    }

    /**
     * Fetches reply counts for the set's problem ids on a worker thread, only when the network is
     * up and no earlier fetch is still alive. The result map is read from the "num_map" entry; if
     * it is null nothing is stored or posted.
     */
    private void startGetCommentNumThread() {
        if (NetworkStatus.getInstance(this).isNetWorkEnable()) {
            if (getCommentNumThread == null || !getCommentNumThread.isAlive()) {
                getCommentNumThread = new Thread() {
                    @Override
                    public void run() {
                        CommentMsgBusiness commentMsgBusiness = new CommentMsgBusiness();

                        Object obj = commentMsgBusiness.getReplyNum(problemSet.getProblemIds()).get("num_map");
                        if (obj != null) {
                            problemShowManager.setCommentNumMap((Map<String, Integer>) obj);
                            // The worker thread posts a message instead of touching the fragment
                            // itself, leaving UI updates to handleMessage.
                            handler.sendEmptyMessage(GET_NUM_SUCCESS_MSG);
                        }
                    }
                };
                getCommentNumThread.start();
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case GET_NUM_SUCCESS_MSG:
                // Uses currentIndex at the time the message is handled, so if the user has moved
                // on, the counts go to the problem now on screen.
                BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(currentIndex);
                if (frag != null) {
                    frag.setCommentNum(UplusUtils.getNumStr(problemShowManager.getCommentNumOfIndex(currentIndex), 4));
                }
                break;
        }

    }

    private void stopGetCommentNumThread() {
        if (getCommentNumThread != null && getCommentNumThread.isAlive()) {
            // Interrupt only sets the thread's interrupt flag; the run body does not check it.
            getCommentNumThread.interrupt();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startGetCommentNumThread();
        // The comment-count fetch runs on every start, so counts refresh when the user returns to
        // the screen.
        DataCollectionHelper.beginProblemSet(problemSet);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Commits synchronously with the set's current state whenever the screen leaves the
        // foreground; in review mode commitData only saves the review position.
        commitData(problemSet.getState(), false);
    }
    /*--------------------------------Data Process-------------------------------------*/
    private void isAllAnalyse() {
        // Example: a set in NODE_ANSWERED state with problems gives true; any other state gives
        // false; a null or empty list counts as fully answered.
        if (problemList != null && !problemList.isEmpty()) {
            if (problemSet.getState() == UPlusNodeState.NODE_ANSWERED) {
                allAnswered = true;
            } else {
                allAnswered = false;
            }
        } else {
            allAnswered = true;
        }
    }

    /**
     * Two sources: a saved bundle restores the set, list, flags, chapterId and SyncTestManager
     * state, while a fresh start reads the intent. In the intent case ordinary sets query their
     * problems by set and chapterId, and English words sets bring their own list.
     */
    private boolean initData(Bundle savedInstanceState) {
        boolean result = true;
        if (savedInstanceState != null) {
            Serializable obj = savedInstanceState.getSerializable(PROBLEM_SET);
            if (obj != null) {
                problemSet = (ProblemSet) obj;
            }
            Serializable listObj = savedInstanceState.getSerializable("problemList");

            if (listObj != null) {
                problemList = (List<Problem>) listObj;
            }
            testAgain = savedInstanceState.getBoolean("testAgain");
            type = savedInstanceState.getInt("type", SYNC_PRACTICE);
            String tmpChapterId = savedInstanceState.getString("chapterId");
            if (!TextUtils.isEmpty(tmpChapterId)) {
                chapterId = tmpChapterId;
            }
            SyncTestManager.initInstanceState(savedInstanceState);

        } else {
            type = getIntent().getIntExtra("type", SYNC_PRACTICE);
            problemSet = (ProblemSet) getIntent().getSerializableExtra(PROBLEM_SET);
            if (problemSet == null)
                return false;
            testAgain = getIntent().getBooleanExtra("testAgain", false);
            chapterId = getIntent().getStringExtra("chapterId");
            if (!problemSet.isEnglishWordsProblemset()) {
                problemList = queryProblemBusiness.getSyncProblems(problemSet, chapterId);
            } else {
                problemList = problemSet.getProblemList();
            }

        }

        // Covers the restore path, where the bundle may lack the set.
        if (problemSet == null)
            return false;
        // English words sets skip trimming and favorite setup; ordinary sets go through
        // initNormalProblemData, which fails on an empty list.
        if (problemSet.isEnglishWordsProblemset()) {
            result = true;
        } else {
            result = initNormalProblemData();
        }
        if (!result) {
            return result;
        }
        isAllAnalyse();
        problemShowManager = new ProblemShowManager(this, problemList, problemSet);
        // The section type comes from the first problem only: cloze sets get SECTION_TYPE_CLOZE,
        // reading sets SECTION_TYPE_READ, and other types leave it as loaded. This step reads
        // element 0, so it runs only after the list has been checked or supplied.
        if (problemList.get(0).getProblemType() == Constant.ProblemType.CLOZE_TEST_TYPE) {
            problemSet.setSectionType(UPlusNode.SECTION_TYPE_CLOZE);
        } else if (problemList.get(0).getProblemType() == Constant.ProblemType.READING_COMPREHENSION_TYPE) {
            problemSet.setSectionType(UPlusNode.SECTION_TYPE_READ);
        }
        // Theme colors can only be read once the activity exists, so the static maps are refreshed
        // here.
        initColorMap();
        return result;
    }

    /**
     * Replaces the static map entries with values from the current theme's attributes;
     * updateViewTheme calls it again after a theme switch so the flags repaint in the new theme.
     */
    private void initColorMap() {
        colorMap.put(UNDO, getColorFromTheme(R.attr.sync_umdo_text_color));
        colorMap.put(CORRECT, getColorFromTheme(R.attr.sync_correct_text_color));
        colorMap.put(ERROR, getColorFromTheme(R.attr.sync_error_text_color));
        colorMap.put(FOCUS, getColorFromTheme(R.attr.sync_focus_text_color));

        itemBgMap.put(UNDO, getResIdFromTheme(R.attr.sync_undo_bg));
        itemBgMap.put(CORRECT, getResIdFromTheme(R.attr.sync_correct_bg));
        itemBgMap.put(ERROR, getResIdFromTheme(R.attr.sync_error_bg));
    }

    /**
     * Returns false for a null or empty list after deleting the stored set by its id, so the
     * caller can show a toast and finish.
     */
    private boolean initNormalProblemData() {
        boolean result = true;
        if (problemList != null && !problemList.isEmpty()) {
            // keep at most 5 problems
            if (problemList.size() > 5) {
                int size = problemList.size();
                // Removing from the end keeps the indices still to be removed from shifting; with
                // 8 problems it removes 7, 6 and 5, leaving 0 to 4.
                for (int i = size - 1; i >= 5; i--) {
                    problemList.remove(i);
                }
            }

            ProblemManager.getInstance().initIsFavorteProblem(problemList);
            // Resumes where the user last stopped answering this set.
            currentIndex = problemSet.getLastAnswerIndex();
        } else {
            queryProblemSetBusiness.delete(problemSet.getId());
            result = false;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (problemSet != null && problemList != null) {
            // The current position is written into the set before serializing it, so a restore
            // resumes on the same problem.
            problemSet.setLastAnswerIndex(currentIndex);
            outState.putSerializable(PROBLEM_SET, problemSet);
            // Stored as false so a restore after a retest resumes the answers in progress instead
            // of wiping them again.
            outState.putBoolean("testAgain", false);
            outState.putString("chapterId", chapterId);
            outState.putInt("type", type);
            outState.putSerializable("problemList", (Serializable) problemList);
            SyncTestManager.onSaveInstanceState(outState);
            super.onSaveInstanceState(outState);
        }

    }

    /*--------------------------------View Process-------------------------------------*/

    private void initViewAndBindLstener() {
        itemFlagParent = (LinearLayout) findViewById(R.id.problem_item_flag);
        animLayout = findViewById(R.id.answer_anim_layout);
        // An empty click listener makes the overlay consume taps while an answer animation plays,
        // so the controls beneath it cannot be hit.
        animLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        animLayout.setVisibility(View.GONE);
        animImg = (ImageView) findViewById(R.id.answer_anim_img);
        headBack = findViewById(R.id.head_back_btn);
        draftBtn = (ImageView) findViewById(R.id.draft_btn);

        // Draft, menu and head back buttons all share this activity as their listener; onClick
        // tells them apart by id or reference.
        draftBtn.setOnClickListener(this);
        menuBtn = (ImageView) findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(this);
        headBack.setOnClickListener(this);
        problemContent = (FrameLayout) findViewById(R.id.problem_content);
        problemContent.setOnTouchListener(this);
        initProblemScoreBtn();
    }

    private void initProblemScoreBtn() {
        problemWrongBtn = (RadioButton) findViewById(R.id.problem_wrong);
        problemRightBtn = (RadioButton) findViewById(R.id.problem_right);
        problemScoreLayout = findViewById(R.id.score_layout);

        problemScore = (RadioGroup) findViewById(R.id.score_radio_group);
        // The listener is kept in a field rather than attached here; resetProblemScoreBtnStatus
        // attaches it only after setting the check state in code.
        scoreOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports an id of -1, which is ignored here.
                if (checkedId <= 0) {
                    return;
                }
                Problem problem = problemShowManager.getProblemOfIndex(currentIndex);

                // The first grading of an unanswered long answer problem counts as an attempt and
                // reveals its analysis.
                if (problem.getAnswerSate() == Constant.ANSWER_EMTPY) {
                    int repeatCount = problem.getRepeatCount();
                    problem.setRepeatCount(repeatCount + 1);
                    problemShowManager.getProblemFragOfIndex(currentIndex).showAnalysis();
                }
                if (checkedId == R.id.problem_right) {
                    // Switching from wrong to right takes the earlier failure back, e.g. a failed
                    // count of 2 becomes 1; marking wrong again when already wrong leaves the
                    // count unchanged.
                    if (problem.getAnswerSate() == Constant.ANSWER_ERROR) {
                        problem.setFailedCount(problem.getFailedCount() - 1);
                    }
                    problem.setAnswerSate(Constant.ANSWER_CORRECT);
                } else {
                    if (problem.getAnswerSate() != Constant.ANSWER_ERROR) {
                        problem.setFailedCount(problem.getFailedCount() + 1);
                    }
                    problem.setAnswerSate(Constant.ANSWER_ERROR);
                }
                LogUtil.d(TAG, "problem.getAnswerSate():" + problem.getAnswerSate());
                // A non-empty placeholder makes showNextProblem treat the problem as answered and
                // move on instead of marking it unanswered.
                problem.setAnswerContent(" ");
                showAnswerResultPic(problem.getAnswerSate());

                updateAllItemFlag();
            }
        };

    }

    /**
     * Score buttons appear only for long answer problems outside review mode. The listener is
     * detached while check or clearCheck restores the saved state, so that restoring does not
     * grade the problem again. Both buttons are enabled only while the problem is unanswered,
     * which stops a graded problem from being regraded here.
     */
    private void resetProblemScoreBtnStatus() {
        Problem problem = problemShowManager.getProblemOfIndex(currentIndex);
        if (allAnswered || problem == null || problem.getProblemType() != Constant.ProblemType.LONG_ANSWER_TYPE) {
            problemScoreLayout.setVisibility(View.GONE);
            return;
        }

        problemScore.setOnCheckedChangeListener(null);
        problemWrongBtn.setEnabled(true);
        problemRightBtn.setEnabled(true);
        LogUtil.d(TAG, "resetProblemScoreBtnStatus currentIndex = " + currentIndex);
        LogUtil.d(TAG, "resetProblemScoreBtnStatus problem.getAnswerSate():" + problem.getAnswerSate());
        if (problem.getAnswerSate() != Constant.ANSWER_EMTPY) {
            if (problem.getAnswerSate() == Constant.ANSWER_CORRECT) {
                problemScore.check(R.id.problem_right);
            } else {
                problemScore.check(R.id.problem_wrong);
            }
        } else {
            problemScore.clearCheck();
        }
        problemScoreLayout.setVisibility(View.VISIBLE);
        problemWrongBtn.setEnabled(problem.getAnswerSate() == Constant.ANSWER_EMTPY ? true : false);
        problemRightBtn.setEnabled(problem.getAnswerSate() == Constant.ANSWER_EMTPY ? true : false);
        // Text and icon are chosen from the check state, so they must be rebuilt after the check
        // state is set.
        updateProblemScoreBtn(problemWrongBtn);
        updateProblemScoreBtn(problemRightBtn);
        problemScore.setOnCheckedChangeListener(scoreOnCheckedChangeListener);
    }

    /**
     * A checked button gets the white icon and an unchecked one the green or red icon; the label
     * and icon are combined into one spannable for the button text.
     */
    private void updateProblemScoreBtn(CompoundButton buttonView) {
        boolean isChecked = buttonView.isChecked();
        int drawableId;
        String rightText;
        if (buttonView.getId() == R.id.problem_right) {
            drawableId = isChecked ? R.drawable.icon_right_white : R.drawable.icon_right_green;
            rightText = ResourceUtil.getString(R.string.problem_right);
        } else {
            drawableId = isChecked ? R.drawable.icon_wrong_white : R.drawable.icon_wrong_red;
            rightText = ResourceUtil.getString(R.string.problem_wrong);
        }
        Drawable drawable = ResourceUtil.getDrawable(drawableId);
        SpannableStringBuilder stateSb = UplusUtils.getImageText(rightText, drawable);
        buttonView.setText(stateSb);
    }

    private void setViewsColor() {

    }

    /**
     * Cloze and reading sets show one title instead of flags; every other set gets one TextView
     * per problem labelled 1 to n and keyed by problem id. All flags start with the same params
     * object, and updateAllItemFlag later assigns the normal or big params to each.
     */
    private void addViewByProblemCount() {
        int problemCount = problemList.size();
        itemFlagParent.removeAllViews();
        itmeFlagMap.clear();
        LinearLayout.LayoutParams params = null;
        // The current problem's type decides the header layout for the whole set.
        Problem problem = getCurrentProblem();
        if (problem.getProblemType() == Constant.ProblemType.CLOZE_TEST_TYPE) {
            titleTextView = getTitleText();
            titleTextView.setText(R.string.english_cloze);
            itemFlagParent.addView(titleTextView);
        } else if (problem.getProblemType() == Constant.ProblemType.READING_COMPREHENSION_TYPE) {
            titleTextView = getTitleText();
            titleTextView.setText(R.string.english_read);
            itemFlagParent.addView(titleTextView);
        } else {
            int itemSize = getResources().getDimensionPixelSize(R.dimen.sync_item_num_flag_size);
            params = getNumFlagLayoutParams(itemSize, UplusUtils.dip2px(ProblemDetailShowAct.this, 5));

            for (int i = 0; i < problemCount; i++) {
                TextView flagText = new TextView(ProblemDetailShowAct.this);
                flagText.setGravity(Gravity.CENTER);

                itemFlagParent.addView(flagText);
                flagText.setText("" + (i + 1));

                flagText.setLayoutParams(params);
                itmeFlagMap.put(problemList.get(i).getId(), flagText);
            }
        }

    }

    /**
     * Size is read in pixels from middle_text_size and color from the theme's fontColor attribute;
     * the caller adds the view to the flag row.
     */
    private TextView getTitleText() {
        TextView text = new TextView(ProblemDetailShowAct.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.middle_text_size));
        text.setTextColor(getColorFromTheme(R.attr.fontColor));
        return text;
    }

    @SuppressWarnings("deprecation")
    private void updateViewTheme() {
        findViewById(R.id.root_view).setBackgroundColor(getColorFromTheme(R.attr.bgColor));
        findViewById(R.id.tittle_layout).setBackgroundColor(getColorFromTheme(R.attr.titleBgColor));
        draftBtn.setImageResource(getResIdFromTheme(R.attr.icon_green_draft));
        menuBtn.setImageResource(getResIdFromTheme(R.attr.icon_green_menu));

        ImageView headBackBtn = (ImageView) findViewById(R.id.head_back_btn);
        headBackBtn.setImageResource(getResIdFromTheme(R.attr.icon_green_back_arrow));
        initColorMap();
        updateAllItemFlag();
    }

    /**
     * Knowledge analysis commits always run synchronously and skip the knowledge status update.
     * Other types in review mode only save the review position and return before any scoring.
     */
    private void commitData(int state, boolean async) {
        if (type == ProblemDetailShowAct.KNOWLEDGE_ANALYSE) {
            async = false;
        } else {
            if (allAnswered) {
                commitAllAnalyseData();
                return;
            }
            // Knowledge status is refreshed for each problem that has any answer state, correct or
            // wrong.
            for (Problem problem : problemList) {
                if (problem.getAnswerSate() != Constant.ANSWER_EMTPY) {
                    knowledgeBusiness.updateKnowledgeStatus(problem);
                }
            }
        }

        // The score is the count of correct problems, e.g. 3 correct out of 5 gives 3. When the
        // current fragment is a multi-problem fragment, its sub-problem counts replace both the
        // full mark and the score.
        int score = 0;
        for (Problem problem : problemList) {
            if (problem.getAnswerSate() == Constant.ANSWER_CORRECT) {
                score++;
            }
        }
        BaseFragment fragment = problemShowManager.getProblemFragOfIndex(currentIndex);
        if (fragment != null && fragment instanceof MultProblemFrag) {
            problemSet.setFullMark(((MultProblemFrag) fragment).getSubProblemSize());
            score = ((MultProblemFrag) fragment).getCorrectSubProblemSize();
        }
        problemSet.setScore(score);
        problemSet.setCorrectCount(score);
        problemSet.setState(state);
        dataBusiness.SaveProblemSetAnswerResult(problemSet, problemList, async, true);
        // Tells the exercise list to reload when it is shown again.
        SyncExerciseAct.need_refresh = true;

    }

    private void updateAllItemFlag() {

        // Cloze and reading sets only repaint their title.
        Problem problem = getCurrentProblem();
        if (problem.getProblemType() == Constant.ProblemType.CLOZE_TEST_TYPE) {
            titleTextView.setTextColor(getColorFromTheme(R.attr.fontColor));
            titleTextView.setText(R.string.english_cloze);
        } else if (problem.getProblemType() == Constant.ProblemType.READING_COMPREHENSION_TYPE) {
            titleTextView.setTextColor(getColorFromTheme(R.attr.fontColor));
            titleTextView.setText(R.string.english_read);
        } else {
            // Flags are shown in pages of five; with currentIndex 3, page is 0 and flags 0 to 4
            // stay visible.
            int page = currentIndex / 5;

            showLight(page * 5, page * 5 + 4);
            int normalNumItemSize = getResources().getDimensionPixelSize(R.dimen.sync_item_num_flag_size);
            LinearLayout.LayoutParams params = getNumFlagLayoutParams(normalNumItemSize, UplusUtils.dip2px(ProblemDetailShowAct.this, 3));
            int bigNumItemSize = getResources().getDimensionPixelSize(R.dimen.sync_item_num_flag_big_size);
            LinearLayout.LayoutParams itemFlagParams = getNumFlagLayoutParams(bigNumItemSize, UplusUtils.dip2px(ProblemDetailShowAct.this, 1));
            int normalItemSize = getResources().getDimensionPixelSize(R.dimen.more_small_text_size);
            int bigItemSize = getResources().getDimensionPixelSize(R.dimen.small_text_size);
            for (int i = 0; i < problemList.size(); i++) {
                Problem itemProblem = problemList.get(i);
                TextView currentItem = itmeFlagMap.get(itemProblem.getId());

                if (itemProblem.getAnswerSate() == Constant.ANSWER_EMTPY) {
                    // Unanswered flags are transparent unless current, where they get the undo
                    // background; correct and wrong flags always keep their colored background.
                    // The current flag also gets the larger size and text.
                    currentItem.setBackgroundResource(i != currentIndex ? R.color.transparent : itemBgMap.get(UNDO));
                    currentItem.setTextColor(colorMap.get(UNDO));
                } else if (itemProblem.getAnswerSate() == Constant.ANSWER_CORRECT) {
                    currentItem.setBackgroundResource(itemBgMap.get(CORRECT));
                    currentItem.setTextColor(colorMap.get(CORRECT));
                } else {
                    currentItem.setBackgroundResource(itemBgMap.get(ERROR));
                    currentItem.setTextColor(colorMap.get(ERROR));
                }
                currentItem.setLayoutParams(i == currentIndex ? itemFlagParams : params);
                currentItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == currentIndex ? bigItemSize : normalItemSize);
            }
        }

    }

    /**
     * Both bounds are inclusive; flags outside the range are set to GONE so they take no space.
     */
    private void showLight(int from, int to) {
        for (int i = 0; i < problemList.size(); i++) {
            if (i >= from && i <= to) {
                itmeFlagMap.get(problemList.get(i).getId()).setVisibility(View.VISIBLE);
            } else {
                itmeFlagMap.get(problemList.get(i).getId()).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Square flag of itemSize pixels with equal left and right margins and no vertical margin.
     */
    private LinearLayout.LayoutParams getNumFlagLayoutParams(int itemSize, int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.setMargins(margin, 0, margin, 0);
        return params;
    }

    @Override
    public void onClick(View v) {
        // Back order: close the draft board first, then hide the knowledge card, and only then
        // leave the screen.
        if (v.getId() == R.id.head_back_btn) {
            if (draftShow) {
                closeBlackBoard();
            } else if (knowledgeCardFragment != null && !knowledgeCardFragment.isHidden()) {
                hideKnowledgeFragment();
            } else {
                SyncExerciseAct.need_refresh = true;
                SyncExerciseAct.need_location = true;
                // Review mode saves just the review position; otherwise the index and an
                // in-progress state are committed synchronously before finish, so progress is
                // saved before the activity goes away.
                if (allAnswered) {
                    commitAllAnalyseData();
                    finish();
                } else {
                    problemSet.setLastAnswerIndex(currentIndex);
                    commitData(UPlusNodeState.NODE_ANSWERING, false);
                    finish();
                }

            }
        } else if (v == draftBtn) {
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SCRATCH, "c_scratch", "");
            showDraftFragment();
        } else if (v == menuBtn) {
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXER_TOP_RIGHT_MENU, "c_exer_top_right_menu", "");
            // The popup is one shared instance per activity; it is released in onDestroy. Favor
            // state is set before showing, and the visible items are picked after it is shown.
            ProblemMenuPopWindow menuPopWindow = ProblemMenuPopWindow.getInstance(this);
            menuPopWindow.setCallBack(this);
            Problem currentProblem = getCurrentProblem();
            boolean isFaovr = ProblemManager.getInstance().isFavor(currentProblem);
            menuPopWindow.setFavor(isFaovr);
            menuPopWindow.showAsDropDown(menuBtn);
            showPopMenuIcons();
        }
    }

    /**
     * English words sets load a new word set, knowledge card practice fetches by relation ids, and
     * everything else fetches the parent section's problems.
     */
    private void doNext() {
        DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_EXPLAIN_MORE, "c_exercise_explain_more", "");
        if (problemSet.isEnglishWordsProblemset()) {
            getNewYYDCProblems();
        } else {
            if (type == KNOWLEDGE_CARD) {
                startToGetProblemsByKnowdgeIds();
            } else {
                startToGetProblems(problemSet.getParentId());
            }
        }

    }

    private void getNewYYDCProblems() {
        showProgressDialog(getString(R.string.data_loading));
        // Any running word task is cancelled before a new one starts; the progress dialog is
        // dismissed in both callbacks.
        if(getEnglishWordsTask != null && !getEnglishWordsTask.isCancelled()){
            getEnglishWordsTask.cancel(true);
            getEnglishWordsTask = null;
        }
        getEnglishWordsTask = new GetEnglishWordsTask();
        getEnglishWordsTask.setTaskParams(problemSet.getParentId(), EnglishWordManager.getInstance().getCurrentWordType());
        getEnglishWordsTask.setCallback(new GetEnglishWordsTask.OnGetEnglishWordsCallback() {
            @Override
            public void onSuccess(ProblemSet problemSet) {
                // The callback parameter shadows the field, so the qualified reference copies the
                // current set's name onto the new one.
                problemSet.setName(ProblemDetailShowAct.this.problemSet.getName());
                nextProblemSet = problemSet;
                dismissProgressDialog();
                doGetNextYYDCSuccess();
            }

            @Override
            public void onError() {
                dismissProgressDialog();
                UplusUtils.showToast(ProblemDetailShowAct.this, getString(R.string.data_loaded_failed), Gravity.CENTER);
            }
        });
        getEnglishWordsTask.execute();
    }

    private void startToGetProblems(String... sectionId) {

        // The operation is built once and reused; its listener is replaced on every call. The
        // failure callback does nothing.
        if (getProblemsOperation == null) {
            getProblemsOperation = new GetProblemsOperation(ProblemDetailShowAct.this, problemSet.getPackageId(), problemSet.getStudyPhase(),
                    GetProblemsOperation.GET_SECTIONS_PROBLEMS);
        }
        getProblemsOperation.loadNew(true);
        getProblemsOperation.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {
            @Override
            public void onStartGetProblems() {
            }

            @Override
            public void getProblemsSucess(ProblemSet problemSet) {
                if (problemSet != null) {
                    nextProblemSet = problemSet;
                    doDownloadNextProblemSuccess();
                }
            }

            @Override
            public void getProblemsFalse() {
            }
        });
        getProblemsOperation.operation(sectionId);
    }

    private void startToGetProblemsByKnowdgeIds() {
        int phaseType;
        // Built once with its listener; the study phase comes from the current user rather than
        // from the set.
        if (getProblemsOperation == null) {
            UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
            phaseType = userInfo.getStudyPhase();
            getProblemsOperation = new GetProblemsOperation(ProblemDetailShowAct.this, problemSet.getPackageId(), phaseType,
                    GetProblemsOperation.GET_KNOWLEDGE_PROBLEMS);
            getProblemsOperation.setSectionId(problemSet.getParentId());
            getProblemsOperation.setKnowledgeType(GetProblemsOperation.KNOWLEDGE_CARD);
            getProblemsOperation.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {
                @Override
                public void onStartGetProblems() {
                }

                @Override
                public void getProblemsSucess(ProblemSet problemSet) {
                    if (problemSet != null) {
                        nextProblemSet = problemSet;
                        doDownloadNextProblemSuccess();
                    }
                }

                @Override
                public void getProblemsFalse() {
                }
            });
        }
        List<String> relationIds = problemSet.getRelationIds();
        // With no relation ids the request is never sent and nothing on screen changes.
        if (!UplusUtils.isEmpty(relationIds)) {
            getProblemsOperation.operation(relationIds.toArray());
        }

    }

    private void loadProblemsFalse() {
        UplusUtils.showToast(ProblemDetailShowAct.this, getString(R.string.get_problems_failed), Gravity.CENTER);
    }

    private void doDownloadNextProblemSuccess() {
        // The new set's problems are queried locally. On success the section type carries over
        // from the old set and the list is trimmed to five; the manager gets the new list, the
        // flags are rebuilt, and toTestAgain shows the first problem with cleared answers. An
        // empty result deletes the new set's stored record and shows a failure toast.
        List<Problem> newProblemList = queryProblemBusiness.getSyncProblems(nextProblemSet, chapterId);

        if (newProblemList != null && !newProblemList.isEmpty()) {
            problemList = newProblemList;
            currentIndex = 0;
            nextProblemSet.setSectionType(problemSet.getSectionType());
            problemSet = nextProblemSet;
            if (problemList.size() > 5) {
                int size = problemList.size();
                for (int i = size - 1; i >= 5; i--) {
                    problemList.remove(i);
                }
            }
            problemShowManager.setProblemList(problemList);
            addViewByProblemCount();
            toTestAgain();
        } else {
            queryProblemSetBusiness.delete(nextProblemSet.getId());
            loadProblemsFalse();
        }
    }

    private void doGetNextYYDCSuccess() {
        // The outgoing set is committed first because problemSet and problemList are replaced on
        // the next lines.
        commitData(-1, false);
        problemSet = nextProblemSet;
        problemList = problemSet.getProblemList();
        currentIndex = 0;
        problemShowManager.setProblemSet(problemSet);
        problemShowManager.setProblemList(problemList);
        addViewByProblemCount();
        toTestAgain();
    }


    /**
     * A new board is created each time and seeded with the cached drawing for the current problem;
     * commitAllowingStateLoss avoids the exception that a plain commit throws after the state has
     * been saved.
     */
    private void showDraftFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        blackFrag = new BlackBoardFragment();
        blackFrag.setBlackBoardListener(this);
        blackFrag.setCatchDraw(getCurrentDraftDraw());
        ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        ft.replace(R.id.draft_view, blackFrag);
        ft.commitAllowingStateLoss();
        draftShow = true;
    }

    private Bitmap getCurrentDraftDraw() {
        SoftReference<Bitmap> bitmapRef = catchDrawArray.get(currentIndex, null);
        return bitmapRef != null ? bitmapRef.get() : null;
    }

    @Override
    public void closeBlackBoard() {
        if (blackFrag != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            ft.remove(blackFrag);
            // The old cached bitmap is recycled before the board's latest drawing replaces it
            // under the same problem index.
            Bitmap bitmap = getCurrentDraftDraw();
            if (bitmap != null) {
                bitmap.recycle();
            }
            catchDrawArray.put(currentIndex, new SoftReference<Bitmap>(blackFrag.getCatchDraw()));
            ft.commitAllowingStateLoss();
            draftShow = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the problem fragments, clears the flag map, stops the comment thread and
        // releases the shared popup before the base teardown.
        if (problemShowManager != null) {
            problemShowManager.destroy();
        }
        itmeFlagMap.clear();
        stopGetCommentNumThread();
        ProblemMenuPopWindow.release(this);
        super.onDestroy();
    }

    /**
     * Clears answer content and state for each problem and returns to index 0, with the set reset
     * to in-progress and score 0. Review mode is left and the result screen can be opened again;
     * repeat and failure counts are kept.
     */
    private void setTestAgainState() {
        for (Problem problem : problemList) {
            problem.setAnswerContent(null);
            problem.setAnswerSate(Constant.ANSWER_EMTPY);

        }
        currentIndex = 0;
        problemSet.setState(UPlusNodeState.NODE_ANSWERING);
        problemSet.setScore(0);
        allAnswered = false;
        goingToResultActivity = false;
    }

    private void toTestAgain() {
        setTestAgainState();
        // Cached fragments are dropped so each problem renders fresh without its old answer.
        problemShowManager.clearAllCache();
        showProblem(0);
        updateAllItemFlag();
    }

    private void showPopMenuIcons() {
        if (problemSet.isEnglishWordsProblemset()) {
            if (allAnswered) {
                ProblemMenuPopWindow.getInstance(this).showEnglishWordAnalysisMenu();
            } else {
                ProblemMenuPopWindow.getInstance(this).showEnglishWordMenu();
            }

        } else if (problemSet.getSectionType() == 5 || problemSet.getSectionType() == 4) {
            if (allAnswered) {
                ProblemMenuPopWindow.getInstance(this).showClozeOrReadAnalysis();
            } else {
                ProblemMenuPopWindow.getInstance(this).showClozeOrReadMenu();
            }
        } else {
            if (allAnswered && type != KNOWLEDGE_ANALYSE) {
                ProblemMenuPopWindow.getInstance(this).showNormalAnalysis();
            } else {
                ProblemMenuPopWindow.getInstance(this).showNormalMenu();
            }
        }
    }

    private void showProblemResult() {
        Intent intent;
        // Returns at once if a result launch is already under way.
        if (goingToResultActivity) {
            return;
        }
        goingToResultActivity = true;
        // The next visit to this set starts from the first problem.
        problemSet.setLastAnswerIndex(0);
        intent = new Intent();

        // Knowledge analysis opens the practice result; knowledge card practice, or a current long
        // answer problem, opens the card result; all others open the sync test result.
        if (type == KNOWLEDGE_ANALYSE) {
            intent.setClass(this, KnowledgePracticeResultAct.class);
        } else if (type == KNOWLEDGE_CARD) {
            intent.setClass(this, KnowledgeCardResultAct.class);
        } else {
            Problem problem = getCurrentProblem();
            LogUtil.d(TAG, "showProblemResult getCurrentProblem:" + problem);

            if (problem != null && problem.getProblemType() == Constant.ProblemType.LONG_ANSWER_TYPE) {
                intent.setClass(this, KnowledgeCardResultAct.class);
            } else {
                intent.setClass(this, SyncTestResultShowAct.class);
            }
        }
        // Review mode commits synchronously with showType 1; a finished attempt commits
        // asynchronously with showType 0 so the result screen can open at once.
        if (allAnswered) {
            commitData(UPlusNodeState.NODE_ANSWERED, false);
            intent.putExtra("showType", 1);
        } else {
            commitData(UPlusNodeState.NODE_ANSWERED, true);
            intent.putExtra("showType", 0);
        }
        if (problemSet.isEnglishWordsProblemset()) {
            // English words sets get their state and correct count set on the in-memory set after
            // the commit, so the set passed in the intent carries them.
            problemSet.setState(UPlusNodeState.NODE_ANSWERED);
            problemSet.setScore(getCorrectCount());
        }

        intent.putExtra("problemList", (Serializable) problemList);
        intent.putExtra("problemCount", getProblemCount());
        intent.putExtra("problemSet", problemSet);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("type", type);
        startActivity(intent);
        finish();
    }

    private int getProblemCount() {
        int result = 0;
        // Section types 5 and 4 count the multi-problem fragment's sub-problems, and return 0 if
        // the current fragment is not one; other sets count list entries, or 0 for a null list.
        if (problemSet.getSectionType() == 5 || problemSet.getSectionType() == 4) {
            BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(currentIndex);
            if (frag != null && frag instanceof MultProblemFrag) {
                result = ((MultProblemFrag) frag).getSubProblemSize();
            }
        } else {
            if (problemList != null) {
                result = problemList.size();
            }
        }
        return result;
    }

    private int getCorrectCount() {
        // Example: states correct, wrong and unanswered give 1.
        int result = 0;
        if (problemList != null && !problemList.isEmpty()) {
            for (Problem problem : problemList) {
                if (problem.getAnswerSate() == Constant.ANSWER_CORRECT) {
                    result++;
                }
            }
        } else {
            result = 0;
        }
        return result;
    }

    private void showPreProblem() {
        // Going back stops at the first problem; -1 picks the backward slide animation.
        if (currentIndex > 0) {
            currentIndex--;
            showProblem(-1);
            updateAllItemFlag();
        }
    }

    private void showNextProblem() {
        Problem problem = problemShowManager.getProblemOfIndex(currentIndex);
        int problemSize = problemShowManager.getProblemListSize();
        // A forward swipe on a problem with no answer content does not advance. It reveals the
        // analysis and shows the comment help tip once for non-English sets. It then reads the
        // answer held by the page, counts an attempt and a failure, marks the problem wrong and
        // plays the no-answer animation.
        if (TextUtils.isEmpty(problem.getAnswerContent())) {
            problemShowManager.getProblemFragOfIndex(currentIndex).showAnalysis();
            PreferStore ps = PreferStoreManager.getInstance().getPreferStore();
            if (problemSet == null || problemSet.isEnglishWordsProblemset()) {
                // 英语词汇不显示提示
            } else {
                if (PreferStoreManager.getInstance().shouldShowCommentHelp()) {
                    problemShowManager.getProblemFragOfIndex(currentIndex).showCommentHelp();
                    ps.saveFirstToAnalyse(false);
                }
            }
            fetchAnswer(problem);
            problem.setRepeatCount(problem.getRepeatCount() + 1);
            problem.setFailedCount(problem.getFailedCount() + 1);
            problem.setAnswerSate(Constant.ANSWER_ERROR);
            showNoAnswerPic();
        } else {
            // With content present the swipe moves forward, or opens the results from the last
            // problem.
            if (currentIndex < problemSize - 1) {
                currentIndex++;
                showProblem(1);
            } else if (currentIndex == problemSize - 1) {
                showProblemResult();
            }
        }
        updateAllItemFlag();

    }

    private void onUserSelectAnswer(String rsultStr) {
        // The attempt is counted before the result string sets the answer state.
        Problem problem = problemShowManager.getProblemOfIndex(currentIndex);
        problem.setRepeatCount(problem.getRepeatCount() + 1);
        ProblemResultHandler.fetchResultFromStr(problem, rsultStr);
        LogUtil.d(TAG, "onUserSelectAnswer result:" + rsultStr);
        LogUtil.d(TAG, "problem.getAnswerSate():" + problem.getAnswerSate());
        if (problem.getAnswerSate() == Constant.ANSWER_CORRECT) {
            // In knowledge analysis a correct answer marks the problem's knowledge as mastered
            // (status 1) and records the problem as handled; any other outcome counts a failure.
            if (type == KNOWLEDGE_ANALYSE) {
                // 更新在线知识掌握状态
                knowledgeBusiness.insertOrUpdateStatus(SyncTestManager.getKnowledgeIdByProblemId(problem.getId()), 1);
                SyncTestManager.addHandleProblem(problem.getId());
            }
        } else {
            problem.setFailedCount(problem.getFailedCount() + 1);
        }
        showAnswerResultPic(problem.getAnswerSate());
        updateAllItemFlag();

    }

    private void showAnswerResultPic(int state) {
        // Any state outside the three known ones is treated as wrong.
        switch (state) {
            case Constant.ANSWER_EMTPY:
                showNoAnswerPic();
                break;
            case Constant.ANSWER_CORRECT:
                showAnswerCorrectPic();
                break;
            case Constant.ANSWER_ERROR:
                showAnswerWrongPic();
                break;
            default:
                showAnswerWrongPic();
                break;
        }
    }

    private void showAnswerCorrectPic() {
        // nextInt(2) is 0 or 1, so the id is answer_correct_1 or the resource id right after it;
        // correct answers always advance after the animation.
        int id = R.drawable.answer_correct_1 + new Random().nextInt(2);
        showAnim(id, true);
    }

    private void showAnswerWrongPic() {
        int id = R.drawable.answer_wrong_1 + new Random().nextInt(2);
        Problem problem = problemList.get(currentIndex);
        boolean toNext = false;
        // Only long answer problems move on after the wrong animation; other types stay so the
        // user can review the answer.
        if (problem.getProblemType() == Constant.ProblemType.LONG_ANSWER_TYPE) {
            toNext = true;
        }
        showAnim(id, toNext);
    }

    private void showNoAnswerPic() {
        // The no-answer animation never advances.
        showAnim(R.drawable.no_answer_anim, false);
    }

    private void showAnim(int resourceId, final boolean toNext) {
        // Score buttons are refreshed first so they reflect the state just set.
        resetProblemScoreBtnStatus();
        // English words sets skip the animation and advance at once when asked to.
        if (problemSet.isEnglishWordsProblemset()) {
            if (toNext) {
                doAnimEnd();
            }

        } else {
            animLayout.setVisibility(View.VISIBLE);
            animImg.setImageResource(resourceId);
            // The image resource must be an AnimationDrawable for this cast; the wrapper's end
            // callback hides the overlay and advances when toNext is set.
            UplusAnimationDrawable animDrawable = new UplusAnimationDrawable((AnimationDrawable) animImg.getDrawable(), animImg) {
                @Override
                protected void onAnimationEnd() {
                    animLayout.setVisibility(View.GONE);
                    if (toNext) {
                        doAnimEnd();
                    }
                }
            };
            animDrawable.start();
        }

    }

    private void doAnimEnd() {
        // With 5 problems, indices 0 to 3 move forward and index 4 opens the results.
        int problemSize = problemList.size();
        if (currentIndex < problemSize - 1) {
            currentIndex++;
            showProblem(1);
            updateAllItemFlag();
        } else if (currentIndex == problemSize - 1) {
            showProblemResult();
        }
    }

    /**
     * animType 1 slides forward, -1 slides backward, and any other value replaces the fragment
     * without a custom animation. The fragment comes from the manager, flagged for knowledge
     * analysis, and has its listeners wired again on each show. setIndex takes the 1-based number.
     */
    private void showProblem(int animType) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(currentIndex, type == KNOWLEDGE_ANALYSE);
        if (frag instanceof ProblemConetntFragment) {
            ((ProblemConetntFragment) frag).setOnKnowledgeClickListener(knowledgeClickListener);
            ((ProblemConetntFragment) frag).setOnUserAnsweredListener(userAnsweredListener);
            frag.setScrollProblemCallback(onScrollProblemCallback);
            ((ProblemConetntFragment) frag).setJsListener(jsListener);
            // A cached fragment's view may still be attached to an earlier parent, and Android
            // will not add a view that already has one, so the old parent's children are removed
            // first.
            ViewGroup parent = (ViewGroup) frag.getView().getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        } else if (frag instanceof MultProblemFrag) {
            ((MultProblemFrag) frag).setOnMultProblemOperationCallback(multProblemCallback);
        }
        frag.setCurSelected(true);
        frag.setIndex(currentIndex + 1);
        frag.setCommentNum(UplusUtils.getNumStr(problemShowManager.getCommentNumOfIndex(currentIndex), 4));
        DataCollectionHelper.showProblem(currentIndex);
        if (animType == 1) {
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        } else if (animType == -1) {
            ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        ft.replace(R.id.problem_content, frag);
        ft.commitAllowingStateLoss();

        // Score buttons and theme are applied after the replace is queued, using the new
        // currentIndex.
        resetProblemScoreBtnStatus();
        frag.onThemeTypeChanged();
    }

    private void fetchAnswer(Problem problem) {
        BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(currentIndex);
        // Only content fragments expose a page answer; a multi-problem fragment leaves the problem
        // unchanged.
        if (frag instanceof ProblemConetntFragment) {
            ProblemShowView problemView = ((ProblemConetntFragment) frag).getView();
            String answerContent = problemView.getProblemAnswer();
            ProblemResultHandler.fetchResultFromStr(problem, answerContent);
        }
    }

    /*--------------------------------operation call back-------------------------------------*/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touches on the problem area continue to the normal view handling.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same order as the head back button; only the first press is acted on, not key repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (draftShow) {
                closeBlackBoard();
            } else if (knowledgeCardFragment != null && !knowledgeCardFragment.isHidden()) {
                hideKnowledgeFragment();
            } else {
                SyncExerciseAct.need_refresh = true;
                SyncExerciseAct.need_location = true;
                if (allAnswered) {
                    commitAllAnalyseData();
                    finish();
                } else {
                    problemSet.setLastAnswerIndex(currentIndex);
                    commitData(UPlusNodeState.NODE_ANSWERING, false);
                    finish();
                }
            }

        }
        // Back is always consumed so the default handling does not finish the activity a second
        // time; other keys go to the base class.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void commitAllAnalyseData() {
        // Only non-English sets save a review position; English words sets save nothing here.
        if (!problemSet.isEnglishWordsProblemset()) {
            problemSet.setLastAnswerIndex(currentIndex);
            dataBusiness.updateProlbemSetReviewPos(problemSet);
            SyncExerciseAct.need_refresh = true;
        }
    }

    private void showShareDialog() {
        // The handler is created once per activity, so its request type is fixed from the first
        // share.
        if (shareHandler == null) {
            shareHandler = new ShareHandler(getShareRequestType());
        }
        shareHandler.doShare(this, ShareDialog.PROBLEM_TYPE, getShareBundle());
    }

    private String getShareRequestType() {
        // Example: a junior set in knowledge card practice gives the base string plus
        // ".junior.knowledge_card_problem"; any phase other than junior gets ".senior".
        String requestType = "com.midero.share";
        if (problemSet.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
            requestType += ".junior";
        } else {
            requestType += ".senior";
        }
        if (type == KNOWLEDGE_ANALYSE) {
            requestType += ".knowledge_analyse_problem";
        } else if (type == KNOWLEDGE_CARD) {
            requestType += ".knowledge_card_problem";
        } else {
            requestType += ".sync_problem";
        }
        return requestType;
    }

    private Bundle getShareBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("tittle", UplusUtils.getShareProblemStr(this));
        bundle.putString("content", "");
        bundle.putParcelable("imageObj", BitmapFactory.decodeResource(getResources(), R.drawable.app_share_icon));
        // Both URLs point to the current problem's id and differ only in the boolean passed to the
        // URL builder.
        bundle.putString("targetUrl", UplusUtils.getShareProblemUrl(problemShowManager.getProblemIdOfIndex(currentIndex), false));
        bundle.putString("wxTargetUrl", UplusUtils.getShareProblemUrl(problemShowManager.getProblemIdOfIndex(currentIndex), true));
        return bundle;
    }

    @Override
    public void onShareClick() {
        DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SHARE_IN_QUESTION, "c_share_in_question", "");
        showShareDialog();
    }

    @Override
    public void onRedoClcik() {
        // Restarts the current set with cleared answers, reusing the problems already loaded.
        toTestAgain();
    }

    @Override
    public void onEnglishWordChangeTypeClick() {
        // The word topic type changes first, so the new set is fetched for the new type.
        EnglishWordManager.getInstance().changeEnglishhWordTopicType();
        getNewYYDCProblems();
    }

    @Override
    public void onBgTypeChangedClick() {
        BgThemeManager.getInstance().changeType();
        // The theme is set before updateViewTheme so the attribute reads return the new theme's
        // values.
        setTheme(BgThemeManager.getInstance().getThemeId());
        BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(currentIndex);
        updateViewTheme();
        if (frag != null) {
            frag.onThemeTypeChanged();
        }
    }

    @Override
    public void onDoNextClick() {
        doNext();
    }

    @Override
    public void onCommitErrorClick() {
        doFeedBack();
    }

    @Override
    public void onFavorClick() {
        Problem problem = getCurrentProblem();
        // Toggles the favorite state; the popup reads it again the next time it opens.
        ProblemManager.getInstance().reverseProblemFavorStatus(problem);
    }

    @Override
    public void onDeleteClick() {
    }

    private void doFeedBack() {
        Problem problem = getCurrentProblem();
        // Nothing is sent when the index is outside the list; the operation object is reused
        // across feedback reports.
        if (problem != null) {
            if (feedBackOperation == null) {
                feedBackOperation = new FeedBackOperation(this);
            }
            ProblemFeedback problemFeedback = new ProblemFeedback();
            problemFeedback.setType(Constant.FeedBackType.PROBLEM_TYPE);
            problemFeedback.setProblemId(problem.getId());
            problemFeedback.setTitle(getFeedBackTitle());
            feedBackOperation.operation(problemFeedback);
        }
    }

    private String getFeedBackTitle() {
        // Title is the set name, if any, followed by the formatted topic number, e.g. index 2 is
        // formatted as topic 3.
        String result = "";
        if (problemSet.getName() != null) {
            result += problemSet.getName();
        }
        result += getString(R.string.topic_num, currentIndex + 1);
        return result;
    }

    private Problem getCurrentProblem() {
        // Returns null for an index outside the list, including any index into an empty list.
        if (currentIndex < 0 || currentIndex >= problemList.size()) {
            return null;
        } else {
            return problemList.get(currentIndex);
        }

    }

    private void showKnowledgeFragment(String knowledgeId){

        // The first use adds the card into knowledge_view; later uses reuse it by changing its id
        // and showing it again.
        if(knowledgeCardFragment == null){
            addKnowledgeFragment(knowledgeId);
        }else{
            knowledgeCardFragment.setKnowledgeId(knowledgeId);
            FragmentTransaction ft =  getSupportFragmentManager()
                    .beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            ft.show(knowledgeCardFragment);
            ft.commitAllowingStateLoss();
        }

    }

    private void addKnowledgeFragment(String knowledgeId){
        knowledgeCardFragment = new KnowledgeCardFragment();
        knowledgeCardFragment.setFragListener(knowledgeCardListener);
        knowledgeCardFragment.setUserId(new PreferStore(AppContext.context).getCurrentUserId());
        knowledgeCardFragment.setKnowledgeId(knowledgeId);
        FragmentTransaction ft =  getSupportFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        ft.replace(R.id.knowledge_view, knowledgeCardFragment);
        ft.commitAllowingStateLoss();
    }

    private void hideKnowledgeFragment(){
        // Hidden rather than removed, so showKnowledgeFragment can reuse the same instance.
        if(knowledgeCardFragment != null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(knowledgeCardFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Tips wait for window focus so their anchor views are laid out; the long answer tip comes
        // first, and the favor tip shows only when that one did not.
        if(hasFocus){
            boolean isShow = false;
            if(problemScoreLayout.getVisibility() == View.VISIBLE){
                isShow = TipManager.getInstance().showLongAnswerProblemTip(problemScoreLayout);
            }
            if(!isShow){
                TipManager.getInstance().showFavorTip(menuBtn);
            }
        }

    }

    /**
     * Routes swipes from problem fragments to the activity's previous and next handling.
     */
    private BaseProblemFrag.OnScrollProblemCallback onScrollProblemCallback = new BaseProblemFrag.OnScrollProblemCallback() {

        @Override
        public void showPreProblem() {
            ProblemDetailShowAct.this.showPreProblem();
        }

        @Override
        public void showNextProblem() {
            ProblemDetailShowAct.this.showNextProblem();
        }
    };

    /**
     * Opens the knowledge card for a knowledge point tapped in the problem page.
     */
    private ProblemShowView.OnKnowledgeClickListener knowledgeClickListener = new ProblemShowView.OnKnowledgeClickListener() {

        @Override
        public void onKnowledgeClick(String knowledgeId) {
            ProblemDetailShowAct.this.showKnowledgeFragment(knowledgeId);

        }
    };

    private KnowledgeCardFragment.OnKnowledgeCardFragListener knowledgeCardListener = new KnowledgeCardFragment.OnKnowledgeCardFragListener() {

        @Override
        public void onCloseFragClick() {
            ProblemDetailShowAct.this.hideKnowledgeFragment();
        }
    };

    /**
     * Answers picked in the problem page are graded through onUserSelectAnswer.
     */
    private ProblemShowView.OnUserAnsweredListener userAnsweredListener = new ProblemShowView.OnUserAnsweredListener() {

        @Override
        public void onUserAnswered(String result) {
            ProblemDetailShowAct.this.onUserSelectAnswer(result);
        }
    };

    /**
     * From a multi-problem fragment, next loads a new set, while both rank and commit open the
     * result screen.
     */
    private MultProblemFrag.OnMultProblemOperationCallback multProblemCallback = new MultProblemFrag.OnMultProblemOperationCallback() {

        @Override
        public void doNextClick() {
            ProblemDetailShowAct.this.doNext();
        }

        @Override
        public void goRankResultClick() {
            ProblemDetailShowAct.this.showProblemResult();
        }

        @Override
        public void commitClick() {
            ProblemDetailShowAct.this.showProblemResult();
        }
    };
    /**
     * Calls from page scripts are accepted but nothing is done with them.
     */
    private JSInterface.JSListener jsListener = new JSInterface.JSListener() {
        @Override
        public void jsCallJava(String method, Object args) {

        }
    };
}
