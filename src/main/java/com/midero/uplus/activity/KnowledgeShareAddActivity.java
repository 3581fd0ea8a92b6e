/*
 * Builds and posts a knowledge-share topic from up to 500 characters of text, up to three
 * pictures, a content type, a subject and, for math, up to five exam points chosen on a search
 * screen. Exam points are kept per subject in a map keyed by subjectId, so each subject keeps its
 * own list when the user switches; getCurrentExamPointInfos creates the list for the current
 * subject on first use. Pictures live in contentImageBitmaps, and refreshContentImg redraws the
 * three slots from that list. Sending builds a KnowledgeShareTopic, locks the send button behind a
 * progress dialog, and the response listener either returns RESULT_OK and finishes or shows an
 * error toast.
 */
package com.midero.uplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.TipManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.OnResponseListener;
import com.midero.uplus.knowledgeshare.DataBinderClickSpan;
import com.midero.uplus.knowledgeshare.KnowledgeShareManager;
import com.midero.uplus.knowledgeshare.KnowledgeShareTopic;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.operation.PickPictureManager;
import com.midero.uplus.utils.ActivityUtils;
import com.midero.uplus.utils.BitmapUtils;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加知识分享
 * 
 */
public class KnowledgeShareAddActivity extends BaseActivity {
    /**
     * 内容附图
     */
    private ImageView[] contentImg = new ImageView[3];
    /**
     * 删除按钮
     */
    private View[] imgDeleteBtn = new View[3];
    /**
     * 内容附图的父视图
     */
    private View[] imgParent = new View[3];
    /**
     * 内容图片
     */
    private List<Bitmap> contentImageBitmaps = new ArrayList<Bitmap>(contentImg.length);
    /**
     * 内容文字
     */
    private TextView contentText;
    /**
     * 知识点文字
     */
    private TextView knowledgetText;
    /**
     * 主题类型
     */
    private RadioGroup contentTypeGroup;
    /**
     * 科目选择
     */
    private RadioGroup subjectRadioGroup;
    /**
     * 添加知识点按钮
     */
    private View addPointBtn;
    /**
     * 发表
     */
    private View sendBtn;
    /**
     * 科目
     */
    private int subjectId = -1;
    /**
     * 内容类型
     */
    private int contentType = 0;
    /**
     * 各科目的知识点集合
     */
    private Map<Integer, List<ExamPointInfo>> allExamPointInfos = new HashMap<>();
    /**
     * 显示删除知识点的view
     */
    private View menuView;
    /**
     * 知识点布局（仅数学显示）
     */
    private View knowledgeLayout;
    /**
     * 知识点菜单的标题
     */
    private TextView menuTittle;
    /**
     * 等待对话框
     */
    private ProgressDialog cpd;
    /**
     * Anchor view passed to TipManager together with subjectTypeLayout whenever the window gains
     * focus.
     */
    private View contentTypeLayout;
    private View subjectTypeLayout;
    /**
     * 用户点击的知识点
     */
    private ExamPointInfo clickPointInfo = null;
    /**
     * Replaced each time an empty picture slot is tapped; onActivityResult offers results to the
     * latest instance first.
     */
    private PickPictureManager mPickPictureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_share_add_activity);
        // Created before initView so the dialog exists before any click listener can reach
        // sendTopic.
        cpd = new ProgressDialog(this, ProgressDialog.DIALOG_ICON);
        initView();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after the layout has been set in onCreate, so the back button view
        // can be found.
        ActivityUtils.initActivityBackBtn(this);
    }

    private void initView() {
        contentText = (TextView) findViewById(R.id.content_text);
        contentTypeLayout = findViewById(R.id.content_type_layout);
        subjectTypeLayout = findViewById(R.id.subject_type_layout);
        contentImg[0] = (ImageView) findViewById(R.id.content_img1);
        contentImg[1] = (ImageView) findViewById(R.id.content_img2);
        contentImg[2] = (ImageView) findViewById(R.id.content_img3);
        imgDeleteBtn[0] = findViewById(R.id.content_img1_delete);
        imgDeleteBtn[1] = findViewById(R.id.content_img2_delete);
        imgDeleteBtn[2] = findViewById(R.id.content_img3_delete);
        imgParent[0] = findViewById(R.id.content_img1_parent);
        imgParent[1] = findViewById(R.id.content_img2_parent);
        imgParent[2] = findViewById(R.id.content_img3_parent);
        // Side length shared by all three picture slots, so the row of three squares fills the
        // screen width between the edge margins.
        int maxWidth = getImageMaxWidth(3);
        for (int i = 0;i < contentImg.length;i++) {
            // Final copy of the loop index, captured by both listeners so each one knows which
            // slot it belongs to.
            final int index = i;
            // 主题图片
            contentImg[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A slot below the list size holds a picture and opens it large; otherwise the
                    // slot is the add slot (refreshContentImg hides every slot past it) and opens
                    // the picture picker for that index.
                    if (contentImageBitmaps.size() > index) {
                        // 大图查看
                        Bitmap bm = contentImageBitmaps.get(index);
                        if (bm != null) {
                            ActivityUtils.toLargePictureActivity(KnowledgeShareAddActivity.this, bm);
                        }
                    } else {
                        // 添加图片
                        showPickPictureManager(index);
                    }

                }
            });
            // 删除图片
            imgDeleteBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing shifts later pictures down one place. For example, removing index 0
                    // of three moves the old second picture to slot 0, and refreshContentImg then
                    // redraws every slot and turns slot 2 into the add slot.
                    if (index < contentImageBitmaps.size()) {
                        contentImageBitmaps.remove(index);
                        refreshContentImg();
                    }

                }
            });

            // Changes the existing params object in place to make each slot a maxWidth square
            // before the first layout pass.
            ViewGroup.LayoutParams params = contentImg[i].getLayoutParams();
            params.width = maxWidth;
            params.height = maxWidth;
        }
        sendBtn = findViewById(R.id.send_btn);
        // Clicks on the send and add-point buttons go to this activity's onClick switch.
        sendBtn.setOnClickListener(this);
        addPointBtn = findViewById(R.id.add_point_btn);
        addPointBtn.setOnClickListener(this);
        knowledgetText = (TextView) findViewById(R.id.knowledge_text);
        // Without LinkMovementMethod the clickable spans built in refreshKnowledgeText would not
        // receive taps.
        knowledgetText.setMovementMethod(LinkMovementMethod.getInstance());
        knowledgeLayout = findViewById(R.id.knowledge_layout);
        contentTypeGroup = (RadioGroup) findViewById(R.id.content_type_group);
        contentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed leaves contentType at its previous value, which starts at 0.
                switch (checkedId) {
                    case R.id.content_type_good:
                        contentType = KnowledgeShareTopic.ContentType.GOOD;
                        break;
                    case R.id.content_type_note:
                        contentType = KnowledgeShareTopic.ContentType.NOTE;
                        break;
                    case R.id.content_type_experience:
                        contentType = KnowledgeShareTopic.ContentType.EXPERIENCE;
                        break;
                    case R.id.content_type_ask_problem:
                        contentType = KnowledgeShareTopic.ContentType.ASK_PROBLEM;
                        break;
                }
            }
        });
        subjectRadioGroup = (RadioGroup) findViewById(R.id.subject_radio_group);
        subjectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each subject button to a subject id; the "other" button takes its value
                // from KnowledgeShareTopic rather than Constant.SubjectId. Changing subject also
                // changes which list getCurrentExamPointInfos returns.
                switch (checkedId) {
                    case R.id.radio_math:
                        subjectId = Constant.SubjectId.MATH;
                        break;
                    case R.id.radio_english:
                        subjectId = Constant.SubjectId.ENGLISH;
                        break;
                    case R.id.radio_chinese:
                        subjectId = Constant.SubjectId.CHINESE;
                        break;
                    case R.id.radio_physics:
                        subjectId = Constant.SubjectId.PHYSICS;
                        break;
                    case R.id.radio_chemistry:
                        subjectId = Constant.SubjectId.CHEMISTRY;
                        break;
                    case R.id.radio_biological:
                        subjectId = Constant.SubjectId.BIOLOGICAL;
                        break;
                    case R.id.radio_history:
                        subjectId = Constant.SubjectId.HISTORY;
                        break;
                    case R.id.radio_geography:
                        subjectId = Constant.SubjectId.GEOGRAPHY;
                        break;
                    case R.id.radio_political:
                        subjectId = Constant.SubjectId.POLITICAL;
                        break;
                    case R.id.radio_other:
                        subjectId = KnowledgeShareTopic.SubjectSpecialType.OTHER;
                        break;
                }
                // The exam-point row is shown only for math. Points picked under another subject
                // stay in allExamPointInfos under that subject's key.
                if (checkedId == R.id.radio_math) {
                    knowledgeLayout.setVisibility(View.VISIBLE);
                } else {
                    knowledgeLayout.setVisibility(View.GONE);
                }
            }
        });
        initMenuView();
        // With the picture list still empty, this shows slot 0 as the add slot and hides slots 1
        // and 2.
        refreshContentImg();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel_btn:
                onBackPressed();
                break;
            case R.id.send_btn:
                sendTopic();
                break;
            case R.id.add_point_btn:// 添加知识点
                List<ExamPointInfo> examPointInfos = getCurrentExamPointInfos();
                // Caps each subject at five points. With four chosen the search screen opens; once
                // a fifth is added, later taps only show the count tip.
                if (examPointInfos.size() < 5) {
                    toSearchActivity();
                } else {
                    UplusUtils.showToast(this, getString(R.string.knowledge_share_add_knowledge_count_tip), Gravity.CENTER);
                }
                break;
        }
    }

    /**
     * 发送知识分享主题
     */
    private void sendTopic() {
        LogUtil.d(TAG, "sendTopic");
        String content = contentText.getText().toString();
        // The limit is checked on the raw length, spaces included, before the empty check; 501
        // characters are rejected even with pictures attached.
        if (content.length() > 500) {
            UplusUtils.showToast(this, getString(R.string.max_content_length), Gravity.CENTER);
        } else {
            // The post counts as empty only when the text is blank after trimming and no picture
            // is attached, so pictures alone or text alone may be sent.
            if (UplusUtils.isTrimTextEmpty(content) && UplusUtils.isEmpty(contentImageBitmaps)) {
                UplusUtils.showToast(this, getString(R.string.knowledge_share_add_content_empty_tip), Gravity.CENTER);
                return;
            }
            // Only the current subject's points are sent, as two parallel lists whose ids and
            // names share the same order.
            List<ExamPointInfo> examPointInfos = getCurrentExamPointInfos();
            List<String> knowledgeIds = new ArrayList<String>(examPointInfos.size());
            List<String> knowledgeNames = new ArrayList<String>(examPointInfos.size());
            for (ExamPointInfo pointInfo : examPointInfos) {
                knowledgeIds.add(pointInfo.getExamPointId());
                knowledgeNames.add(pointInfo.getExamPoint());
            }
            KnowledgeShareTopic topic = new KnowledgeShareTopic();
            topic.setSubjectId(subjectId);
            topic.setContentType(contentType);
            topic.setContentText(content);
            topic.setContentImageBitmaps(contentImageBitmaps);
            topic.setKnowledgeIds(knowledgeIds);
            topic.setKnowledgeNames(knowledgeNames);
            // The dialog and the disabled button block a second submission until
            // mOnResponseListener runs.
            cpd.show();
            sendBtn.setEnabled(false);
            LogUtil.d(TAG, "sendTopic " + topic);
            KnowledgeShareManager.getInstance().addKnowledgeShareTopicAsync(mOnResponseListener, topic);
        }
    }

    private OnResponseListener mOnResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(NetResponse response) {
            // The dialog and button are restored on both outcomes; on failure the activity stays
            // open with the form intact so the user can retry.
            cpd.dismiss();
            sendBtn.setEnabled(true);
            if (UplusUtils.isResponseSucess(response)) {
                // RESULT_OK tells the screen that started this one that a topic was posted.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                String desc = NetResponse.getDesc(response, getString(R.string.knowledge_share_add_fail));
                UplusUtils.showToast(KnowledgeShareAddActivity.this, desc, Gravity.CENTER);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture manager reports whether it consumed the result; only results it did not
        // claim and that came back with RESULT_OK reach the switch below.
        boolean pickPictureManagerHandle = false;
        if (mPickPictureManager != null) {
            pickPictureManagerHandle = mPickPictureManager.onActivityResult(requestCode, resultCode, data);
        }
        if (!pickPictureManagerHandle && resultCode == RESULT_OK) {
            switch (requestCode) {
                case KnowledgeShareSearchPointActivity.REQUEST_CODE_SEARCH_KNOWLEDGE:
                    ExamPointInfo pointInfo = (ExamPointInfo) data.getSerializableExtra(KnowledgeShareSearchPointActivity.DATA_KEY_EXAM_POINT);
                    LogUtil.d(TAG, "onActivityResult pointInfo = " + pointInfo);
                    List<ExamPointInfo> examPointInfos = getCurrentExamPointInfos();
                    // Removing before adding keeps each point once and moves a re-chosen point to
                    // the end. For example, [A, B] plus a new pick of A gives [B, A]. Matching
                    // relies on ExamPointInfo.equals.
                    examPointInfos.remove(pointInfo);
                    examPointInfos.add(pointInfo);
                    refreshKnowledgeText();
                    break;
            }
        }
    }

    /**
     * 刷新图片
     */
    private void refreshContentImg() {
        LogUtil.d(TAG, "contentImageBitmaps.size() = " + contentImageBitmaps.size());
        for (int i = 0;i < contentImg.length;i++) {
            ImageView imageView = contentImg[i];
            // Slots below the list size show a picture with its delete button, the slot equal to
            // the size shows the add image without one, and later slots are hidden. With one
            // picture: slot 0 shows it, slot 1 is the add slot, slot 2 is hidden. With three
            // pictures no add slot remains.
            if (i < contentImageBitmaps.size()) {
                imageView.setImageBitmap(contentImageBitmaps.get(i));
                imgDeleteBtn[i].setVisibility(View.VISIBLE);
                imgParent[i].setVisibility(View.VISIBLE);
            } else if (i == contentImageBitmaps.size()) {
                imageView.setImageResource(R.drawable.add_picture);
                imgDeleteBtn[i].setVisibility(View.GONE);
                imgParent[i].setVisibility(View.VISIBLE);
            } else {
                imgParent[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * 计算内容图片的最大宽高
     * 
     * @param count
     *            图片个数
     * @return 内容图片的最大宽高
     */
    private int getImageMaxWidth(int count) {
        float edgeMargin = getResources().getDimension(R.dimen.general_edge_horizontal_margin);
        float childMargin = getResources().getDimension(R.dimen.general_content_left_margin_small);
        // The two edge margins and the count - 1 gaps come off the screen width before dividing,
        // and the int cast drops the fraction. For example, width 1080, edge margin 30, gap 10 and
        // count 3 give (1080 - 60 - 20) / 3 = 333.
        int maxWidth = (int) ((UplusConfig.SCREEN_WIDTH - 2 * edgeMargin - (count - 1) * childMargin) / count);
        return maxWidth;
    }

    /**
     * 进入知识点搜索界面
     */
    private void toSearchActivity() {
        Intent intent = new Intent(this, KnowledgeShareSearchPointActivity.class);
        intent.putExtra(KnowledgeShareSearchPointActivity.DATA_KEY_SUBJECT_ID, subjectId);
        // The cast holds because every list in allExamPointInfos is created as an ArrayList in
        // getCurrentExamPointInfos. The screen receives the current subject together with the
        // points already chosen for it.
        intent.putExtra(KnowledgeShareSearchPointActivity.DATA_KEY_EXAM_POINT_LIST, (ArrayList<ExamPointInfo>) getCurrentExamPointInfos());
        startActivityForResult(intent, KnowledgeShareSearchPointActivity.REQUEST_CODE_SEARCH_KNOWLEDGE);
    }

    /**
     * 刷新知识点文字
     */
    private void refreshKnowledgeText() {
        List<ExamPointInfo> examPointInfos = getCurrentExamPointInfos();
        List<String> knowledgeNames = new ArrayList<>(examPointInfos.size());
        // One listener per point, added in the same order as the names, so each span maps to its
        // own ExamPointInfo.
        List<DataBinderClickSpan.SpanClickListener<ExamPointInfo>> listeners = new ArrayList<>();
        for (ExamPointInfo pointInfo : examPointInfos) {
            knowledgeNames.add(pointInfo.getExamPoint());
            listeners.add(new DataBinderClickSpan.SpanClickListener<ExamPointInfo>() {
                @Override
                public void onClick(View view, ExamPointInfo data) {
                    LogUtil.d(TAG, "refreshKnowledgeText onClick data:" + data);
                    // Remembered so the menu's delete button knows which point to remove.
                    clickPointInfo = data;
                    String title = getString(R.string.delete) + UplusUtils.getWhiteSpace() + "#" + clickPointInfo.getExamPoint() + "#";
                    showMenu(title);
                }
            });
        }
        knowledgetText.setText(KnowledgeShareManager.getInstance().getKnowledgeTextByExamPoint(examPointInfos, listeners));
    }

    /**
     * 获取当前选择的科目中的知识点
     * 
     */
    private List<ExamPointInfo> getCurrentExamPointInfos() {
        // Keyed by the boxed subjectId; before any subject is picked the key is -1. Returning the
        // stored list means callers that add or remove points change the saved state directly.
        List<ExamPointInfo> examPointInfos = allExamPointInfos.get(subjectId);
        if (examPointInfos == null) {
            examPointInfos = new ArrayList<>();
            allExamPointInfos.put(subjectId, examPointInfos);
        }
        return examPointInfos;
    }

    /**
     * 初始化知识点菜单
     */
    private void initMenuView() {
        menuView = findViewById(R.id.menu_view);
        menuView.setVisibility(View.GONE);
        // The delete button sits inside the menu view, while the cancel button is looked up from
        // the whole activity layout.
        View delete = menuView.findViewById(R.id.ok_btn);
        View cancel = findViewById(R.id.cancel_btn);
        menuTittle = (TextView) menuView.findViewById(R.id.title_text);
        // Tapping the menu's own area closes it without deleting.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.GONE);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the point stored by the last span tap, matched by equals, then redraws
                // the links and closes the menu.
                getCurrentExamPointInfos().remove(clickPointInfo);
                refreshKnowledgeText();
                menuView.setVisibility(View.GONE);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示知识点菜单
     */
    private void showMenu(String title) {
        menuTittle.setText(title);
        menuView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSpaceTouch() {
    }

    @Override
    public void onBackPressed() {
        // Back closes an open delete menu first; only a second back leaves the screen.
        if (menuView.getVisibility() == View.VISIBLE) {
            menuView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Asks TipManager for the content-type and subject tip, anchored to their two layouts,
        // each time the window gains focus.
        if (hasFocus) {
            TipManager.getInstance().showKnoledgeShareAddTypeTip(contentTypeLayout, subjectTypeLayout);
        }
    }

    /**
     * 显示选择图片的对话框
     * 
     * @param index
     *            选中图片存放的位置
     */
    private void showPickPictureManager(final int index) {
        // A new manager per tap, bound to this slot's index, replaces any earlier one so
        // onActivityResult forwards to the current request.
        mPickPictureManager = new PickPictureManager(this, new PickPictureManager.OnPickPictureListener() {

            @Override
            public void onPickPictureComplete(String picturePath) {
                LogUtil.d(TAG, "onPickPictureComplete picturePath:" + picturePath);
                // An empty path or a bitmap that fails to load leaves the picture list and slots
                // unchanged.
                if (!TextUtils.isEmpty(picturePath)) {
                    Bitmap bmBitmap = BitmapUtils.getShareScaledBitmap(picturePath);
                    LogUtil.d(TAG, "onPickPictureComplete (bmBitmap != null):" + (bmBitmap != null));
                    if (bmBitmap != null) {
                        // Replaces a picture already at this index; otherwise appends. Because
                        // only the slot at index == size offers adding, the appended picture lands
                        // at that same index.
                        if (contentImageBitmaps.size() > index) {
                            contentImageBitmaps.set(index, bmBitmap);
                        } else {
                            contentImageBitmaps.add(bmBitmap);
                        }
                        refreshContentImg();
                    }
                }
            }
        });
        mPickPictureManager.showHeadPicDialog(getString(R.string.knowledge_share_add_select_picture_title));
    }

    /**
     * Reused on every touch so no new Rect is allocated for each event.
     */
    private Rect mVisibleRect = new Rect();

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down outside the content text's global visible rectangle the soft
        // keyboard is hidden; the event is always passed on to super, so normal touch handling
        // still runs.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getRawX();
                float y = ev.getRawY();
                contentText.getGlobalVisibleRect(mVisibleRect);
                if (!mVisibleRect.contains((int) x, (int) y)) {
                    hideSystemKeyBoard();
                    LogUtil.d(TAG, "ACTION_DOWN contains xy");
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
