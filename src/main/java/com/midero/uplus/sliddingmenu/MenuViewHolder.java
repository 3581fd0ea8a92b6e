/*
 * Builds a side menu with a list of subject rows and a label showing the study phase, and writes
 * both choices back to shared state and reports them through IMenuCallBacks. The constructor reads
 * the saved subject and the user's phase. getView() inflates the layout and must run before
 * anything that touches phaseView, menuListView or rootView. Taps on a row or on the phase label
 * drive the rest. A phase change sends the update on a worker thread, then posts the result to
 * handler; on success it updates local state and passes a MENU_ID_PHASE item to the callback.
 */
package com.midero.uplus.sliddingmenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.KnowledgeAnalyseAct;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.PhaseSelectedPopWindow;
import com.midero.uplus.widget.ProgressDialog;

public class MenuViewHolder {
    private static final String TAG = MenuViewHolder.class.getSimpleName();
    private Context context;
    private MenuVO[] menus;
    private MenuAdapter menuAdapter;
    private ListView menuListView;
    private TextView phaseView;
    private View rootView;
    private MenuVO menuNone;
    private int subject;
    private LayoutInflater inflater;
    /**
     * Row labels: the adapter draws rows from this array while clicks index menus, so both must
     * line up position by position.
     */
    private String[] subjects;
    /**
     * Row drawn in the selected colour: 0 for math and 1 for English, matching the order of menus.
     */
    private int selectPostion;
    /**
     * Last phase known to be accepted; after a failed update it is written back into the shared
     * UserInfo.
     */
    private int currentPhaseType = Constant.PhaseType.JUNIOR_TYPE;
    private boolean phaseTypeChanged = false;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so construction
     * must happen on a thread with a Looper.
     */
    private Handler handler = new Handler();
    private PhaseSelectedPopWindow phaseWindow;

    public static final int MENU_ID_SUBJECT_MATH = 1;
    public static final int MENU_ID_SUBJECT_ENGLISH = 2;
    public static final int MENU_ID_NONE = 0;
    public static final int MENU_ID_PHASE = 3;

    private IMenuCallBacks mCallbacks;

    public MenuViewHolder(Context context, IMenuCallBacks callbacks) {
        this.context = context;
        this.mCallbacks = callbacks;
        inflater = LayoutInflater.from(context);
        subjects = context.getResources().getStringArray(R.array.subject);
        // This order fixes the row-to-menu mapping used by onItemClick and updateSelectPosition:
        // row 0 is math and row 1 is English.
        menus = new MenuVO[2];
        MenuVO menuMath = new MenuVO(MENU_ID_SUBJECT_MATH);
        MenuVO menuEnglish = new MenuVO(MENU_ID_SUBJECT_ENGLISH);
        menus[0] = menuMath;
        menus[1] = menuEnglish;
        menuNone = new MenuVO(MENU_ID_NONE);
        subject = SettingManager.getInstance().getSubjectId();
        // A saved subject that is neither math nor English leaves selectPostion at 0, so the math
        // row is highlighted.
        updateSelectPosition(subject);
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
        currentPhaseType = userInfo.getStudyPhase();
    }

    public View getView() {
        // Each call inflates a fresh layout and rebinds phaseView, menuListView and rootView, so
        // only the latest view is tracked.
        View view = inflater.inflate(R.layout.menu_layout, null);
        rootView = view;
        initView(view);
        updatePhaseView();
        return view;
    }

    private void initView(View view) {
        phaseView = (TextView) view.findViewById(R.id.phase);
        menuListView = (ListView) view.findViewById(R.id.menu_list);
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        phaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "phaseView onClick");
                showPhaseSeletedWindow();
            }
        });
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before updateSubject, so at that moment SettingManager still
                // holds the previous subject.
                onMenuItemCheckedChanged(menus[position]);
                selectPostion = position;
                menuAdapter.notifyDataSetChanged();
                updateSubject(menus[position].getId());
                LogUtil.d(TAG, "menuListView onItemClick selectPostion = " + selectPostion);
            }
        });
    }

    /**
     * Reports a new MenuVO whose id is MENU_ID_PHASE and whose other fields are defaults; used
     * after a successful phase change.
     */
    public void onMenuItemCheckedChanged(int menuId) {
        MenuVO menu = new MenuVO(MENU_ID_PHASE);
        onMenuItemCheckedChanged(menu);
    }

    /**
     * With no callback set, the event is simply dropped.
     */
    public void onMenuItemCheckedChanged(MenuVO menu) {
        if (mCallbacks != null) {
            mCallbacks.onMenuItemCheckedChanged(menu);
        }
    }

    private void showPhaseSeletedWindow() {
        // The popup is built once and reused; its phase and listener are reset on every show so it
        // starts from currentPhaseType.
        if (phaseWindow == null) {
            phaseWindow = new PhaseSelectedPopWindow(context);
        }
        phaseWindow.setPhaseType(currentPhaseType);
        phaseWindow.setPhaseSelectedCallBack(new PhaseSelectedPopWindow.OnPhaseSelectedCallBack() {
            @Override
            public void onPhaseChanged(int which) {
                changePhaseType(which);
            }
        });
        phaseWindow.showAtLocation(rootView, Gravity.LEFT, 0, 0);
    }

    private void changePhaseType(final int type) {
        // The dialog is shown on the calling thread before the worker starts and is dismissed in
        // doSubmitUserInfoResult.
        showProgressDialog(context.getString(R.string.changing_pahsetype));
        new Thread() {
            public void run() {
                Bundle data = new Bundle();
                data.putInt("phaseType", type);
                // Default failure text; only NetworkConnectException replaces it, and every other
                // failure keeps it.
                data.putString("error_msg", context.getString(R.string.changed_phasetyoe_false));
                long beginTime = System.currentTimeMillis();
                try {
                    UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
                    // The shared UserInfo changes before the server answers; any failed result
                    // restores currentPhaseType in doSubmitUserInfoFalse.
                    userInfo.setStudyPhase(type);
                    UserBusiness userBusiness = new UserBusiness(context);
                    String resultCode = (String) userBusiness.updateUserInfo(userInfo).get("resultCode");
                    // Only the code "110" counts as success; any other code, null included,
                    // records failure.
                    if ("110".equals(resultCode)) {
                        data.putBoolean("result", true);
                    } else {
                        data.putBoolean("result", false);
                    }
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    data.putBoolean("result", false);
                    data.putString("error_msg", context.getString(R.string.changed_phasetype_net_not_conn));
                } catch (Exception e) {
                    e.printStackTrace();
                    data.putBoolean("result", false);
                }
                // keep the progress dialog visible for at least one second
                long endTime = System.currentTimeMillis();
                // Example: a request that takes 300 ms sleeps another 700 ms, while one that takes
                // 1200 ms posts at once.
                if ((endTime - beginTime) < 1000) {
                    try {
                        Thread.sleep(1000 - (endTime - beginTime));
                    } catch (Exception e) {
                    }
                }
                final Bundle fData = data;
                // Posting moves the dialog, toast and view updates off this worker onto the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doSubmitUserInfoResult(fData);
                    }
                });
            }
        }.start();
    }


    private void updatePhaseView() {
        // Any phase other than JUNIOR_TYPE is shown as senior.
        if (currentPhaseType == Constant.PhaseType.JUNIOR_TYPE) {
            phaseView.setText(R.string.junior);
        } else {
            phaseView.setText(R.string.senior);
        }
    }

    // ### ProgressDialog -----------------
    private ProgressDialog dialog;

    private void showProgressDialog(String msg) {
        if (dialog == null) {
            // Created on first use and reused for later changes.
            dialog = new ProgressDialog(context, ProgressDialog.DIALOG_NO_ICON);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    private void dismissProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void doSubmitUserInfoResult(Bundle data) {
        dismissProgressDialog();
        // Null data is handled as a failure with the default message.
        if (data == null) {
            doSubmitUserInfoFalse(null);
        } else {
            boolean result = data.getBoolean("result", false);
            // JUNIOR_TYPE is used only if the key is missing; changePhaseType always sets it.
            int phaseType = data.getInt("phaseType", Constant.PhaseType.JUNIOR_TYPE);
            if (result) {
                doSubmitUserInfoSuccess(phaseType);
            } else {
                String message = data.getString("error_msg");
                doSubmitUserInfoFalse(message);
            }
        }
    }

    /**
     * Puts the previous phase back into the shared UserInfo and shows a centred toast; a null or
     * empty message falls back to the generic failure text.
     */
    private void doSubmitUserInfoFalse(String errorMsg) {
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
        userInfo.setStudyPhase(currentPhaseType);
        String s = errorMsg;
        if (TextUtils.isEmpty(s)) {
            s = context.getString(R.string.changed_phasetyoe_false);
        }
        UplusUtils.showToast(context, s, Gravity.CENTER);
    }

    private void doSubmitUserInfoSuccess(int phaseType) {
        // currentPhaseType is set first so that updatePhaseView shows the new phase. State tied to
        // the old phase (the English word manager, the user info hooks and KnowledgeAnalyseAct's
        // static flag) is reset before the callback is told.
        currentPhaseType = phaseType;
        EnglishWordManager.getInstance().destroy();
        UserInfoManager.getInstance().onPhaseChange();
        KnowledgeAnalyseAct.phaseTypeChanged = true;
        updatePhaseView();
        onMenuItemCheckedChanged(MENU_ID_PHASE);
    }

    private void updateSelectPosition(int subject) {
        switch (subject) {
        case Constant.SubjectId.MATH:
            selectPostion = 0;
            break;

        case Constant.SubjectId.ENGLISH:
            selectPostion = 1;
            break;
        }
    }

    /**
     * An unknown menuId leaves subject unchanged but still writes it back to SettingManager.
     */
    private void updateSubject(int menuId) {
        switch (menuId) {
        case MENU_ID_SUBJECT_MATH:
            subject = Constant.SubjectId.MATH;
            break;
        case MENU_ID_SUBJECT_ENGLISH:
            subject = Constant.SubjectId.ENGLISH;
            break;

        default:
            break;
        }
        SettingManager.getInstance().setSubjectId(subject);
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from the subject string array, not from menus.
            return subjects.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item object or id; the click handler looks up menus[position] instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder kept in the view's tag, so the lookup by id runs only
            // once per row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.subjectName.setText(subjects[position]);
            // The background is set in both branches because a recycled row could still carry the
            // highlight from its previous position.
            if (position == selectPostion) {
                convertView.setBackgroundColor(ResourceUtil.getColor(R.color.menu_item_color_select));
            } else {
                convertView.setBackgroundColor(ResourceUtil.getColor(R.color.menu_bg));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView subjectName;
        }
    }

    public interface IMenuCallBacks {
        public void onMenuItemCheckedChanged(MenuVO menu);
    }

    /**
     * Re-reads the phase from UserInfo and redraws the label; getView() must have run first, since
     * it sets phaseView.
     */
    public void refreshView() {
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
        currentPhaseType = userInfo.getStudyPhase();
        updatePhaseView();
    }
}
