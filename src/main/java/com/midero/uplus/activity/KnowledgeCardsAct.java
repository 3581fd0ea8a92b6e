/*
 * Shows a swipeable set of knowledge cards, one per exam point passed in the launching intent,
 * with a title strip fragment that marks the selected point and each point's mastery state.
 * onCreate builds one KnowledgeCardView per exam point and keys it by id in cardViewsMap. onStart
 * hands each card its id and starts two background tasks, whose results are routed back to cards
 * by that id. Page changes refresh the counter title and the selected title, and move the near-top
 * scroll listener to the current card, which shows or hides the title strip. The menu button sends
 * error feedback for the current point.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.BasePagerAdapter;
import com.midero.uplus.asynctask.GetUserMasteriesTask;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.ProblemFeedback;
import com.midero.uplus.operation.FeedBackOperation;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.webview.UplusWebView;
import com.midero.uplus.widget.ProblemMenuPopWindow;
import com.midero.uplus.widget.knowledgecard.KnowledgeCardTittleView;
import com.midero.uplus.widget.knowledgecard.KnowledgeCardView;
import com.midero.uplus.widget.knowledgecard.KnowledgeTittleFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KnowledgeCardsAct extends BaseActivity {
    private String userId;
    private ViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private View backView;
    private View menuView;
    private View tittleView;
    private FeedBackOperation feedBackOperation;
    private GetProblemsOperation getProblemsOperation;
    private KnowledgeTittleFragment tittleFragment;
    private TextView tittleText;
    private List<ExamPointInfo> examPointInfos;
    /**
     * Exam point id to its card, rebuilt by getInfoViewList, so id lookups only reach cards in the
     * current adapter list; a duplicate id keeps only the last card.
     */
    private Map<String, KnowledgeCardView> cardViewsMap = new HashMap<String, KnowledgeCardView>();
    /**
     * Forwards a card's state change to the title strip, so the marker for that id follows the
     * card.
     */
    private KnowledgeCardView.OnKnowledgeStateListener knoledgeStateListener = new KnowledgeCardView.OnKnowledgeStateListener() {
        @Override
        public void onKnowledgeStateChange(String id, int state) {
            if (tittleFragment != null) {
                tittleFragment.updateState(id, state);
            }
        }
    };

    /**
     * Shared by all cards, but updateOnTopListener leaves it only on the current card, so
     * scrolling an off-screen card cannot show or hide the title strip.
     */
    private UplusWebView.OnTopingListener onTopListener = new UplusWebView.OnTopingListener() {
        @Override
        public void onScrollCloseToTop() {
            showTittleFragment();
        }

        @Override
        public void onScrollAwayFromTop() {
            hideTittleFragment();
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Every page change is recorded as a move event before the views are refreshed.
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_MOVE_KNOWLEDGE_CARD, "e_move_knowledge_card", "");
            updateView();
            KnowledgeCardView cardView = getCardViewByPosition(position);
            if (cardView != null) {
                cardView.setSelected();
                // The newly selected card starts at its top, which matches the title strip being
                // shown near the top.
                cardView.scrollTo(0, 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Title positions match pager positions because the titles and the cards are both built from
     * examPointInfos in the same order.
     */
    private KnowledgeCardTittleView.KnowledgeTittleSelectListener tittleListener = new KnowledgeCardTittleView.KnowledgeTittleSelectListener() {
        @Override
        public void onTittleSelect(int position) {
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }
    };

    /**
     * Only commit-error is acted on; the other menu items are left empty here.
     */
    private ProblemMenuPopWindow.OnMenuItemClickCallBack onMenuItemClickCallBack = new ProblemMenuPopWindow.OnMenuItemClickCallBack() {
        @Override
        public void onCommitErrorClick() {
            doFeedBack();
        }

        @Override
        public void onShareClick() {
        }

        @Override
        public void onFavorClick() {
        }

        @Override
        public void onDeleteClick() {
        }

        @Override
        public void onBgTypeChangedClick() {
        }

        @Override
        public void onDoNextClick() {
        }

        @Override
        public void onRedoClcik() {
        }

        @Override
        public void onEnglishWordChangeTypeClick() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_cards_layout);
        // initData must run first: initView builds titles and cards from examPointInfos, userId,
        // packageId and sectionId. initView must run before updateView, which uses tittleFragment
        // without a null check.
        initData();
        initView();
        updateView();
        showTittleFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so ids are reassigned and both tasks restart.
        // Each task method cancels its earlier run first.
        loadAllKnowledge();
        // This is null when there are no exam points, and that null is passed to both tasks.
        String[] knowledgeIds = getKnowledgeIds();
        getUserMasteries(knowledgeIds);
        getMasteriesCount(knowledgeIds);
    }


    private void initData() {
        examPointInfos = new ArrayList<ExamPointInfo>();
        Intent intent = getIntent();
        Serializable obj = intent.getSerializableExtra("examPoints");
        PreferStore store = new PreferStore(this);
        userId = store.getCurrentUserId();
        if (obj != null) {
            // Unchecked cast: the extra must hold a List of ExamPointInfo. Without the extra the
            // list stays empty, so every size helper returns 0.
            examPointInfos = (List<ExamPointInfo>) obj;
        }
        packageId = intent.getStringExtra(SYNC_PACKAGE_ID);
        sectionId = intent.getStringExtra(SYNC_SECTION_ID);
    }

    private void initView() {
        addTittleFragment();
        tittleText = (TextView) findViewById(R.id.title_txt);
        tittleView = findViewById(R.id.tittle_content);
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new BasePagerAdapter();
        // One card per exam point, in list order, so a pager position is also an index into
        // examPointInfos.
        pagerAdapter.setViewList(getInfoViewList());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        menuView = findViewById(R.id.menu_btn);
        menuView.setOnClickListener(this);
    }

    private void updateView() {
        updateTittle();
        updateExamPointTittles();
        updateOnTopListener();
    }

    private void updateTittle() {
        // For example, current item 2 with 5 points gives "3/5", filled into the knowledge_tittle
        // string.
        String numInfo = (viewPager.getCurrentItem() + 1) + "/" + getExamPointSize();
        tittleText.setText(getString(R.string.knowledge_tittle, numInfo));
    }

    // Only the card on the current page reacts to scrolling near the top
    private void updateOnTopListener() {
        int currentPosition = viewPager.getCurrentItem();
        for (int i = 0; i < examPointInfos.size(); i++) {
            KnowledgeCardView cardView = cardViewsMap.get(examPointInfos.get(i).getExamPointId());
            if (cardView != null) {
                if (currentPosition == i) {
                    cardView.setOnTopingListener(onTopListener);
                } else {
                    cardView.setOnTopingListener(null);
                }
            }
        }
    }

    private int getExamPointSize() {
        return examPointInfos == null ? 0 : examPointInfos.size();
    }

    private void updateExamPointTittles() {
        // Keeps the title strip's selection on the same index as the pager.
        tittleFragment.setSelectPosition(viewPager.getCurrentItem());
    }

    private void updateContentView() {
        viewPager.setAdapter(null);
        pagerAdapter.setViewList(getInfoViewList());
        viewPager.setAdapter(pagerAdapter);
    }

    private List<KnowledgeCardView> getInfoViewList() {
        // Cleared first so ids from an earlier build do not point at cards that are no longer in
        // the adapter.
        cardViewsMap.clear();
        List<KnowledgeCardView> views = new ArrayList<KnowledgeCardView>();
        for (int i = 0; i < getPointInfosSize(); i++) {
            KnowledgeCardView view = getBaseExamPointView();
            views.add(view);
            cardViewsMap.put(examPointInfos.get(i).getExamPointId(), view);
        }
        return views;
    }

    private KnowledgeCardView getCardViewByPosition(int position) {
        String id = getIdByPosition(position);
        // An empty or missing id returns null without touching the map.
        return TextUtils.isEmpty(id) ? null : getCardViewById(id);
    }

    private String getIdByPosition(int position) {
        // Positions at or past the end give null; negative positions are not checked.
        return examPointInfos == null ? null : (examPointInfos.size() <= position ? null : examPointInfos.get(position).getExamPointId());
    }

    private KnowledgeCardView getCardViewById(String id) {
        return (cardViewsMap == null || cardViewsMap.isEmpty()) ? null : cardViewsMap.get(id);
    }

    private int getPointInfosSize() {
        return examPointInfos == null ? 0 : examPointInfos.size();
    }

    private KnowledgeCardView getBaseExamPointView() {
        KnowledgeCardView cardView = new KnowledgeCardView(this);
        // Every new card gets the top listener; updateOnTopListener, called from updateView after
        // initView, then removes it from all but the current card.
        cardView.setOnTopingListener(onTopListener);
        cardView.setUserId(userId);
        cardView.setOnKownledgeStateListener(knoledgeStateListener);
        cardView.setShowPracBtn(true);
        cardView.setPackageId(packageId);
        cardView.setSectionId(sectionId);
        return cardView;
    }

    private void loadAllKnowledge() {
        // Does nothing when there are no points; ids without a card in the map are skipped.
        if (examPointInfos == null || examPointInfos.isEmpty()) {
            return;
        }
        for (int i = 0; i < examPointInfos.size(); i++) {
            String examPointId = examPointInfos.get(i).getExamPointId();
            KnowledgeCardView view = getCardViewById(examPointId);
            if (view != null) {
                view.setKnowledgeId(examPointId);
            }
        }
    }

    private GetUserMasteriesTask getUserMasteriesTask;

    private void getUserMasteries(String[] knowledgeIds) {
        if (getUserMasteriesTask != null) {
            // Cancels any earlier task before starting a new one; only the latest task is
            // referenced.
            getUserMasteriesTask.cancel(true);
            getUserMasteriesTask = null;
        }
        getUserMasteriesTask = new GetUserMasteriesTask(new GetUserMasteriesTask.OnGetUserMasteriesListener() {
            @Override
            public void onGetUserMasteriesSuccess(Map<String, Integer> masteriesMap) {
                updateUserMasteriesState(masteriesMap);
            }
        }, userId, knowledgeIds);
        getUserMasteriesTask.execute();
    }

    private void updateUserMasteriesState(Map<String, Integer> masteriesMap) {
        if (masteriesMap != null) {
            if (tittleFragment != null) {
                // The title strip gets the whole id-to-mastery map, and each card gets its own
                // value below.
                tittleFragment.setStateMap(masteriesMap);
            }
            Set<String> keys = masteriesMap.keySet();
            for (String key : keys) {
                KnowledgeCardView cardView = getCardViewById(key);
                // Each key is used to find its card through cardViewsMap, and the Integer value is
                // unboxed to an int count.
                int count = masteriesMap.get(key);
                cardView.setUserMasteries(count);
            }
        }
    }

    private GetAllMasteriesTask getAllMasteriesTask;

    private void getMasteriesCount(String[] knowledgeIds) {
        if (getAllMasteriesTask != null) {
            // Same cancel-then-replace pattern as getUserMasteries, so only the newest count task
            // is referenced.
            getAllMasteriesTask.cancel(true);
            getAllMasteriesTask = null;
        }
        getAllMasteriesTask = new GetAllMasteriesTask(new GetAllMasteriesTask.GetAllMasteriesListener() {
            @Override
            public void getAllMasteriesSuccess(Map<String, Pair<Integer, Integer>> resultMap) {
                updateCardViewState(resultMap);
            }
        }, knowledgeIds);
        getAllMasteriesTask.execute();
    }

    private void updateCardViewState(Map<String, Pair<Integer, Integer>> resultMap) {
        if (resultMap != null) {
            Set<String> keys = resultMap.keySet();
            for (String key : keys) {
                KnowledgeCardView view = getCardViewById(key);
                Pair<Integer, Integer> pair = resultMap.get(key);
                if (view != null) {
                    // The two parts of the pair are passed in order as the card's two counts; ids
                    // with no card are skipped.
                    view.setMasteriesCount(pair.first, pair.second);
                }
            }
        }
    }

    private String[] getKnowledgeIds() {
        if (examPointInfos == null || examPointInfos.isEmpty()) {
            return null;
        }
        // Ids are in pager order, so index i matches card i.
        String[] ids = new String[examPointInfos.size()];
        for (int i = 0; i < examPointInfos.size(); i++) {
            ids[i] = examPointInfos.get(i).getExamPointId();
        }
        return ids;
    }

    /**
     * Intent extra keys read in initData and passed to every card.
     */
    public static final String SYNC_PACKAGE_ID = "SYNC_PACKAGE_ID";
    public static final String SYNC_SECTION_ID = "SYNC_SECTION_ID";
    private String packageId;
    private String sectionId;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backView) {
            onBackPressed();
        } else if (v == menuView) {
            // The callback is set before the menu is shown so that commit-error reaches
            // doFeedBack; the popup is released in onDestroy.
            ProblemMenuPopWindow.getInstance(this).setCallBack(onMenuItemClickCallBack);
            ProblemMenuPopWindow.getInstance(this).showKnowledgeCardMenu();
            ProblemMenuPopWindow.getInstance(this).showAsDropDown(menuView);
        }
    }

    private void addTittleFragment() {
        if (tittleFragment == null) {
            // Reuses an existing fragment instance and only creates one the first time.
            tittleFragment = new KnowledgeTittleFragment();
        }
        tittleFragment.setTittleSelectListener(tittleListener);
        // Titles come from the same list as the cards, starting with position 0 selected.
        tittleFragment.setTittles(examPointInfos, 0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
        ft.replace(R.id.tittle_content, tittleFragment);
        // commitAllowingStateLoss lets the swap run even after the activity state has been saved,
        // at the cost of losing it if that state is restored.
        ft.commitAllowingStateLoss();
    }

    private void showTittleFragment() {
        // The container becomes visible on every call, but a show transaction is only committed
        // when the fragment is actually hidden, so repeated near-top events do not stack
        // transactions.
        tittleView.setVisibility(View.VISIBLE);
        if (tittleFragment == null) {
            addTittleFragment();
        }
        if (tittleFragment.isHidden()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
            ft.show(tittleFragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void hideTittleFragment() {
        // The container is hidden on every call. The card is only told when the fragment really
        // goes from shown to hidden.
        tittleView.setVisibility(View.GONE);
        if (tittleFragment != null && !tittleFragment.isHidden()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(tittleFragment);
            ft.commitAllowingStateLoss();
            KnowledgeCardView view = getCardViewByPosition(viewPager.getCurrentItem());
            if (view != null) {
                // Read after setting GONE, the measured height still holds the value from the last
                // layout pass, which is what the card gets for the height the strip gave up.
                view.onTittleHide(tittleView.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the popup obtained through getInstance(this) for this activity.
        ProblemMenuPopWindow.release(this);
    }

    private void doFeedBack() {
        // Nothing is sent when no point is at the current position.
        ExamPointInfo info = getCurrentExamPoint();
        if (info == null) {
            return;
        }
        if (feedBackOperation == null) {
            // Created on first use and reused for later feedback from this screen.
            feedBackOperation = new FeedBackOperation(this);
        }
        ProblemFeedback feedback = new ProblemFeedback();
        // Sent as knowledge-type feedback, with the point id as problem id and the point text as
        // title.
        feedback.setType(Constant.FeedBackType.KNOWLEDGE_TYPE);
        feedback.setProblemId(info.getExamPointId());
        feedback.setTitle(info.getExamPoint());
        feedBackOperation.operation(feedback);
    }

    private ExamPointInfo getCurrentExamPoint() {
        int size = UplusUtils.getListSize(examPointInfos);
        // A current item at or past the list size gives null instead of an out-of-range get.
        return viewPager.getCurrentItem() >= size ? null : examPointInfos.get(viewPager.getCurrentItem());
    }
}
