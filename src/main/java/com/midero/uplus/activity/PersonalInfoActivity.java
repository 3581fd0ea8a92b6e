/*
 * Shows the signed-in user's profile and lets the user edit it: head picture, account label, user
 * name, sex, grade, current school, two target schools, QQ, phone and email. onCreate reads the
 * current user into oldInfo and GRADE_ID before the views exist, then fills every view from that
 * snapshot. Taps and dialog picks change only activity state: GRADE_ID, SEX_FLAG, schoolInfo,
 * firstSchool and secondSchool. dialogFlag tells a school dialog which of those slots to fill. On
 * save or back, resetUserInfo reloads the stored user, copies across each valid, changed value and
 * reports whether anything differs. A save then posts userInfo on a worker thread, which reports
 * back to handleMessage with message 5 or 6. The study phase picks the grade labels, the school
 * fields and which school dialog opens.
 */
package com.midero.uplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.dao.SchoolInfo;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.School;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.operation.SetHeadPicOperation;
import com.midero.uplus.operation.SetHeadPicOperation.OnSetHeadPicListener;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ClassmateRankFragment;
import com.midero.uplus.widget.CommonDialog;
import com.midero.uplus.widget.ExamRankFragment;
import com.midero.uplus.widget.OnDialogButtonClickListener;
import com.midero.uplus.widget.ProgressDialog;
import com.midero.uplus.widget.SchoolChoiceDialog;
import com.midero.uplus.widget.SchoolChoiceDialog.OnSchoolSelectedListener;
import com.midero.uplus.widget.SchoolChoiceHolder;
import com.midero.uplus.widget.SchoolChoiceHolder.OnGetSchoolInfoListner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PersonalInfoActivity extends BaseActivity {

	/**
	 * Request code for the account settings screen; when that screen returns RESULT_OK,
	 * onActivityResult closes this activity as well.
	 */
	private final int ACCOUNT_ACT_CODE = 0x111;

	/**
	 * Slot that the next school selection fills: JUNIOR_PRO_CITY_NAME (0), FIRST_PRO_CITY_NAME (1)
	 * or SECOND_PRO_CITY_NAME (2). It is read only when a selection callback fires.
	 */
	private int dialogFlag = 0;
	/**
	 * Current school picked in this session; while it is null, the reset methods leave the stored
	 * current school untouched. firstSchool and secondSchool follow the same rule for the two
	 * target schools.
	 */
	public SchoolInfo schoolInfo;
	public SchoolInfo firstSchool, secondSchool;

	private ProgressDialog progressDialog;
	private View headImgLine;
	private View accountLin;
	private View setBackView;
	private LinearLayout rootLin;
	private View mSaveView;

	private TextView tittleText;

	private TextView accountText;
	private EditText usernameTxt;
	private ImageView girlSelect;
	private ImageView boySelect;
	private TextView sevenGrade;
	private TextView eightGrade;
	private TextView nineGrade;
	private LinearLayout juniorChoiceLin;
	private TextView juniorProCityTxt;
	private LinearLayout firstChoiceLin;
	private TextView firProCitySchTxt;
	private LinearLayout secondChoiceLin;
	private TextView secProCitySchTxt;
	private EditText qqNumTxt;
	private EditText telNumTxt;
	private EditText mailTxt;
	private CircularImage cover_user_photo;
	private final int JUNIOR_PRO_CITY_NAME = 0;
	private final int FIRST_PRO_CITY_NAME = 1;
	private final int SECOND_PRO_CITY_NAME = 2;

	/**
	 * Selected grade id, -1 until getUserInfo copies it from oldInfo. It holds a junior or a
	 * senior grade id depending on the study phase, and the reset methods compare it with the
	 * stored value.
	 */
	private int GRADE_ID = -1;

	/**
	 * Sex choice, 0 for girl and 1 for boy when set by a tap; setUserInfo copies any nonzero
	 * stored value. The field is static, so every instance of this activity shares it.
	 */
	private static int SEX_FLAG = -1;
	private PreferStore pfs;
	/**
	 * Snapshot of the user taken in getUserInfo. It fills the views, restores a field after
	 * invalid input and decides the phase for the grade buttons. setUserInfo and onClick
	 * dereference it without a check, so it must be non-null by then.
	 */
	private UserInfo oldInfo;

	/**
	 * Copy of the stored user, reloaded from the DAO by each resetUserInfo call; it carries the
	 * edits that submitRunnable sends.
	 */
	private UserInfo userInfo;

	/**
	 * Validates the four text fields when they lose focus; a rejected value shows a centred toast
	 * and is replaced by the value from oldInfo.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The keyboard is hidden on every focus change, both gain and loss, before any
			// validation runs.
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			int viewId = v.getId();
			switch (viewId) {
			case R.id.input_username:
				if (!hasFocus) {
					String userNameStr = usernameTxt.getText().toString();
					// Names longer than 15 characters are rejected; a 16-character name is put
					// back to oldInfo's name. An empty name passes here, and resetUserInfo then
					// ignores it.
					if (!TextUtils.isEmpty(userNameStr)
							&& userNameStr.length() > 15) {
						Toast toast = Toast.makeText(PersonalInfoActivity.this,
								getString(R.string.toast_reight_account),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						usernameTxt.setText(oldInfo.getUserName());
					}
				}
				break;
			case R.id.user_qq_txt:
				if (!hasFocus) {
					String qqStr = qqNumTxt.getText().toString();
					// A QQ number of 1 to 4 characters is rejected; an empty value or one of 5 or
					// more characters passes.
					if (!TextUtils.isEmpty(qqStr) && qqStr.length() < 5) {
						Toast toast = Toast.makeText(PersonalInfoActivity.this,
								getString(R.string.toast_reight_qq),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						qqNumTxt.setText(oldInfo.getQq());
					}
				}
				break;
			case R.id.user_telnum_txt:
				if (!hasFocus) {
					String mobileStr = telNumTxt.getText().toString();
					// An empty phone number is left alone; only a non-empty value has to pass
					// matchPhone.
					if(!TextUtils.isEmpty(mobileStr)) {
						if (!UplusUtils.matchPhone(mobileStr)) {
							Toast toast = Toast.makeText(PersonalInfoActivity.this,
									getString(R.string.toast_reight_phone),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							telNumTxt.setText(oldInfo.getPhoneNum());
						}
					}

				}
				break;
			case R.id.user_mail_txt:
				if (!hasFocus) {
					String mailStr = mailTxt.getText().toString();
					// As with the phone, only a non-empty email is checked, here against
					// matchEmail.
					if(!TextUtils.isEmpty(mailStr)) {
						if (!UplusUtils.matchEmail(mailStr)) {
							Toast toast = Toast.makeText(PersonalInfoActivity.this,
									getString(R.string.toast_reight_email),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							mailTxt.setText(oldInfo.geteMail());
						}
					}

				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init and setUserInfo, because setUserInfo reads oldInfo and GRADE_ID.
		getUserInfo();
		setContentView(R.layout.person_info);
		init();
		setUserInfo();
		// userBusiness is first used only after a user action, in the college dialog or in
		// submitRunnable, so creating it last is enough.
		userBusiness = new UserBusiness(this);
	}

	/**
	 * Looks up every view, routes taps on the clickable ones to onClick and attaches the
	 * validating focus listener to the four edit fields.
	 */
	private void init() {
		rootLin = (LinearLayout) findViewById(R.id.root_layout);
		setBackView = findViewById(R.id.back_view);
		mSaveView = findViewById(R.id.save);
		tittleText = (TextView) findViewById(R.id.title_txt);
		tittleText.setText(getString(R.string.info_title));
		headImgLine = findViewById(R.id.head_ll);
		accountLin = findViewById(R.id.account_ll);
		accountText = (TextView) findViewById(R.id.account_text);
		usernameTxt = (EditText) findViewById(R.id.input_username);
		girlSelect = (ImageView) findViewById(R.id.girl_select);
		boySelect = (ImageView) findViewById(R.id.boy_select);
		sevenGrade = (TextView) findViewById(R.id.seven_grade);
		eightGrade = (TextView) findViewById(R.id.eight_grade);
		nineGrade = (TextView) findViewById(R.id.nine_grade);
		juniorChoiceLin = (LinearLayout) findViewById(R.id.junior_choice_lin);
		firstChoiceLin = (LinearLayout) findViewById(R.id.first_choice_lin);
		secondChoiceLin = (LinearLayout) findViewById(R.id.second_choice_lin);
		firProCitySchTxt = (TextView) findViewById(R.id.fir_pro_city_txt);
		secProCitySchTxt = (TextView) findViewById(R.id.sec_pro_city_txt);
		juniorProCityTxt = (TextView) findViewById(R.id.junior_pro_city_txt);
		qqNumTxt = (EditText) findViewById(R.id.user_qq_txt);
		telNumTxt = (EditText) findViewById(R.id.user_telnum_txt);
		mailTxt = (EditText) findViewById(R.id.user_mail_txt);
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		// The default picture stays until setUserInfo loads the cached file or the downloaded
		// image.
		cover_user_photo.setImageResource(R.drawable.default_head_pic);
		rootLin.setOnClickListener(this);
		setBackView.setOnClickListener(this);
		usernameTxt.setOnFocusChangeListener(focusChangeListener);
		girlSelect.setOnClickListener(this);
		boySelect.setOnClickListener(this);
		sevenGrade.setOnClickListener(this);
		eightGrade.setOnClickListener(this);
		nineGrade.setOnClickListener(this);
		juniorChoiceLin.setOnClickListener(this);
		firstChoiceLin.setOnClickListener(this);
		secondChoiceLin.setOnClickListener(this);
		headImgLine.setOnClickListener(this);
		cover_user_photo.setOnClickListener(this);
		accountLin.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		qqNumTxt.setOnFocusChangeListener(focusChangeListener);
		telNumTxt.setOnFocusChangeListener(focusChangeListener);
		mailTxt.setOnFocusChangeListener(focusChangeListener);
	}

	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.root_layout:
			// Tapping the background gives the root layout focus, so any focused edit field loses
			// focus and its validation runs.
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.save:
			saveUserInfo();
			break;
		case R.id.cover_user_photo:
			Intent showPicIntent = new Intent(this, ShowPictureActivity.class);
			// If no local head picture file exists, the viewer gets the default drawable id under
			// "imageRes"; otherwise it gets the file path.
			String imagePath = UserDirHelper.getUserHeadPicFile().getPath();
			if (!new File(imagePath).exists()) {
				showPicIntent.putExtra("imageRes", R.drawable.default_head_pic);
			} else {
				showPicIntent.putExtra("iamgePath", imagePath);
			}
			startActivity(showPicIntent);
			break;
		case R.id.head_ll:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_SETTING_PORTRAIT,
					"click_setting_portrait", "");
            doChangeHeadPic();
			break;
		case R.id.account_ll:
			onAccountAllClick();
			break;
		case R.id.girl_select:
			// The choice is only recorded here; it reaches userInfo when save or back calls
			// resetUserInfo.
			SEX_FLAG = 0;
			girlSelect.setBackgroundResource(R.drawable.girl_select);
			boySelect.setBackgroundResource(R.drawable.boy_unselect);
			break;
		case R.id.boy_select:
			SEX_FLAG = 1;
			girlSelect.setBackgroundResource(R.drawable.girl_unselect);
			boySelect.setBackgroundResource(R.drawable.boy_select);
			break;
		case R.id.seven_grade:
			// The same button maps to a junior or a senior grade depending on oldInfo's phase. For
			// example, a junior user gets Seventh_Grade and any other phase gets Senior_One.
			GRADE_ID = oldInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE ? Constant.GradeType.Seventh_Grade
					: Constant.SeniorGradeType.Senior_One;
			sevenGrade.setTextColor(getResources()
					.getColor(R.color.app_green));
			eightGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			nineGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			break;
		case R.id.eight_grade:
			GRADE_ID = oldInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE ? Constant.GradeType.Eighth_Grade
					: Constant.SeniorGradeType.Senior_Two;
			sevenGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			eightGrade.setTextColor(getResources()
					.getColor(R.color.app_green));
			nineGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			break;
		case R.id.nine_grade:
			GRADE_ID = oldInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE ? Constant.GradeType.Ninth_Grade
					: Constant.SeniorGradeType.Senior_Three;
			sevenGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			eightGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			nineGrade.setTextColor(getResources()
					.getColor(R.color.app_green));
			break;
		case R.id.junior_choice_lin:// 选择学校
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_SETTING_SCHOOL,
					"click_setting_school", "");
			// The flag is set after the dialog is shown; doSelectedSchool reads it when the user
			// picks a school.
			showSchoolDialog();
			dialogFlag = JUNIOR_PRO_CITY_NAME;
			break;
		case R.id.first_choice_lin:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_SETTING_GOAL_SCHOOL_1,
					"click_setting_goal_school_1", "");
			// Junior users pick target schools through the regional school dialog, and other
			// phases pick from the college list.
			showObjectSchoolDialog();
			dialogFlag = FIRST_PRO_CITY_NAME;
			break;
		case R.id.second_choice_lin:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_SETTING_GOAL_SCHOOL_2,
					"click_setting_goal_school_2", "");
			showObjectSchoolDialog();
			dialogFlag = SECOND_PRO_CITY_NAME;
			break;
		default:
			break;
		}
	}
    private SetHeadPicOperation setHeadPicOperation;

    /**
     * Creates the head picture operation once and reuses it, so onActivityResult forwards results
     * to the same instance. The listener is replaced on each call; only the chosen bitmap and the
     * commit failure are acted on.
     */
    private void doChangeHeadPic() {
        if (setHeadPicOperation == null) {
            setHeadPicOperation = new SetHeadPicOperation(this);
        }
        setHeadPicOperation.setOnOperationListener(new OnSetHeadPicListener() {
            @Override
            public void choiceHeadPic(Bitmap bitmap) {
                // A null bitmap leaves the current picture in place.
                if (bitmap != null) {
                    cover_user_photo.setImageBitmap(bitmap);

                }
            }

            @Override
            public void startCommitHeadPic() {
            }

            @Override
            public void commitHeadPicSuccess(Bitmap bitmap) {
            }

            @Override
            public void commitHeadPicFalse() {
                UplusUtils.showToast(PersonalInfoActivity.this,
                        getString(R.string.submit_loading_error),
                        Gravity.CENTER);
            }

        });
        setHeadPicOperation.operation();
    }

	/**
	 * Submits only when resetUserInfo finds a difference. Before the upload it sets the
	 * needRefresh flags on both rank fragments.
	 */
	private void saveUserInfo() {
		boolean isChanged = resetUserInfo();
		if (isChanged) {
			ClassmateRankFragment.needRefresh = true;
			ExamRankFragment.needRefresh = true;
			submitUserInfo();
		}
	}

	private void back() {
		resetUserInfo();
	}

	private UserBusiness userBusiness;
	private SchoolChoiceDialog collegeSchoolDialog;

	/**
	 * The holder is built once, and its listener routes each picked school to doSelectedSchool.
	 */
	private void showSchoolDialog() {
		if(schoolChoiceHolder == null) {
			schoolChoiceHolder = new SchoolChoiceHolder(this);
			schoolChoiceHolder.setOnGetSchoolInfoListener(new OnGetSchoolInfoListner() {

				@Override
				public void getSchoolInfo(SchoolInfo schoolInfo) {
					doSelectedSchool(schoolInfo);
				}
			});
		}
		schoolChoiceHolder.showDialog();
	}

	/**
	 * A null pick is ignored. Otherwise the pick goes into the slot named by dialogFlag and its
	 * label is updated.
	 */
	private void doSelectedSchool(SchoolInfo schoolInfo) {
		if(schoolInfo != null) {
			switch (dialogFlag) {
			case JUNIOR_PRO_CITY_NAME:
				this.schoolInfo = schoolInfo;
				setSchoolInfo(schoolInfo, juniorProCityTxt);
				break;
			case FIRST_PRO_CITY_NAME:
				this.firstSchool = schoolInfo;
				setSchoolInfo(schoolInfo, firProCitySchTxt);
				break;
			case SECOND_PRO_CITY_NAME:
				this.secondSchool = schoolInfo;
				setSchoolInfo(schoolInfo, secProCitySchTxt);
				break;
			default:
				break;
			}
		}
	}

	private void showObjectSchoolDialog() {
		if(oldInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
			showSchoolDialog();
		}else {
			showCollegeSchoolDialog();
		}
	}

	/**
	 * The dialog is built once, and the college list is fetched only while the dialog holds zero
	 * schools. The selection listener is reassigned on each open, and picks fill only the two
	 * target slots.
	 */
	private void showCollegeSchoolDialog() {
		if(collegeSchoolDialog == null) {
			collegeSchoolDialog = new SchoolChoiceDialog(this, null);
		}
		if(collegeSchoolDialog.getSchoolCount() == 0) {
			List<School> colleges = userBusiness.getAllColleges();
			collegeSchoolDialog.setSchools(colleges);
		}
		collegeSchoolDialog.setOnSchoolSelectedListener(new OnSchoolSelectedListener() {
			
			@Override
			public void onSchoolSelected(School school) {
				switch (dialogFlag) {
				case FIRST_PRO_CITY_NAME:
					// Only schoolId and schoolName are set on the new SchoolInfo;
					// resetSeniorUserInfo reads nothing else from it.
					firProCitySchTxt.setText(school.name);
					firstSchool = new SchoolInfo();
					firstSchool.schoolId = school.id;
					firstSchool.schoolName = school.name;
					break;
				case SECOND_PRO_CITY_NAME:
					secProCitySchTxt.setText(school.name);
					secondSchool = new SchoolInfo();
					secondSchool.schoolId = school.id;
					secondSchool.schoolName = school.name;
					break;
				default:
					break;
				}
			}
		});
		collegeSchoolDialog.showDialog();
	}

	private SchoolChoiceHolder schoolChoiceHolder;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			dismissDialog();
			break;
		case 6:
			dismissDialog();
			UplusUtils.showToast(this,
					getString(R.string.submit_loading_error), Gravity.CENTER);
			break;
		default:
			break;
		}
	}

	private void dismissDialog() {
		// Skips the dismiss when the dialog was never created or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Writes the label only when the province, city and school ids are all set (not -1); otherwise
	 * the label keeps its previous text. For example, the names A, B and C give "AB/C".
	 */
	private void setSchoolInfo(SchoolInfo info, TextView tv) {
		Log.d(TAG, "setSchoolInfo : " + info);
		if (info != null && info.provinceId != -1 && info.cityId != -1
				&& info.schoolId != -1) {
			tv.setText(info.provinceName + info.cityName + "/" + info.schoolName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that is not cancelled goes to the head picture operation, whatever the
		// request code, once that operation exists.
		if (resultCode != RESULT_CANCELED
				&& setHeadPicOperation != null) {// 修改头像
			setHeadPicOperation.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// When the account settings screen returns RESULT_OK, this screen closes too.
		if(requestCode == ACCOUNT_ACT_CODE && resultCode == Activity.RESULT_OK) {
			this.finish();
		}
	}

	private void getUserInfo() {
		// pfs later supplies the current user id that resetUserInfo uses to reload the stored
		// user.
		pfs = new PreferStore(this);
		oldInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		// With no current user, GRADE_ID stays -1.
		if (oldInfo != null) {
			if (oldInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
				GRADE_ID = oldInfo.getGradeId();
			} else {
				GRADE_ID = oldInfo.getSeniorGradeId();
			}
		}
	}

	private void setUserInfo() {
		// A cached head picture file is preferred; the download is used only when that file is
		// missing.
		if (UserDirHelper.getUserHeadPicFile().exists()) {
			cover_user_photo.setImageBitmap(BitmapFactory
					.decodeFile(UserDirHelper.getUserHeadPicFile()
							.getAbsolutePath()));
		} else {
			loadNewHeadFormUrl();
		}
		usernameTxt.setText(oldInfo.getUserName());
		setAccountName();
		qqNumTxt.setText(oldInfo.getQq());
		telNumTxt.setText(oldInfo.getPhoneNum());
		mailTxt.setText(oldInfo.geteMail());
		// Sex 0 selects girl; any other stored value selects boy and is copied into SEX_FLAG
		// unchanged.
		if (oldInfo.getSex() == 0) {
			SEX_FLAG = 0;
			girlSelect.setBackgroundResource(R.drawable.girl_select);
			boySelect.setBackgroundResource(R.drawable.boy_unselect);
		} else {
			SEX_FLAG = oldInfo.getSex();
			girlSelect.setBackgroundResource(R.drawable.girl_unselect);
			boySelect.setBackgroundResource(R.drawable.boy_select);
		}
		if (oldInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
			setJuniorUserInfo();
		} else {
			setSeniorUserInfo();
		}
	}

	/**
	 * Loads the head picture from the stored URL and writes a loaded bitmap to the head picture
	 * file, so later visits read it locally. Failures and cancels leave the default picture.
	 */
	private void loadNewHeadFormUrl() {
		ImageLoader.getInstance().loadImage(
				UserUrlHelper.getHeadPicUrl(PreferStoreManager.getInstance()
						.getPreferStore().getUserHeadPicUrl()),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							UplusUtils.saveBitmapAsFile(loadedImage,
									UserDirHelper.getUserHeadPicFile());
							cover_user_photo.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	private void setSeniorUserInfo() {
		setSeniorGrade();
		setSeniorSchool();
		setSeniorVolunteer();
	}

	private void setJuniorUserInfo() {
		setJuniorGrade();
		setJuniorSchool();
		setJuniorVolunteer();
	}

	/**
	 * Relabels the three buttons with senior grade names and highlights the one matching GRADE_ID;
	 * with no match, all three keep their layout colour.
	 */
	private void setSeniorGrade() {
		sevenGrade.setText("高一");
		eightGrade.setText("高二");
		nineGrade.setText("高三");
		if (GRADE_ID == Constant.SeniorGradeType.Senior_One) {
			sevenGrade.setTextColor(getResources().getColor(
					R.color.app_green));
			eightGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			nineGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
		} else if (GRADE_ID == Constant.SeniorGradeType.Senior_Two) {
			sevenGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			eightGrade.setTextColor(getResources().getColor(
					R.color.app_green));
			nineGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
		} else if (GRADE_ID == Constant.SeniorGradeType.Senior_Three) {
			sevenGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			eightGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			nineGrade.setTextColor(getResources().getColor(
					R.color.app_green));
		}
	}

	private void setJuniorGrade() {
		sevenGrade.setText("七年级");
		eightGrade.setText("八年级");
		nineGrade.setText("九年级");
		if (GRADE_ID == Constant.GradeType.Seventh_Grade) {
			sevenGrade.setTextColor(getResources().getColor(
					R.color.app_green));
			eightGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			nineGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
		} else if (GRADE_ID == Constant.GradeType.Eighth_Grade) {
			sevenGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			eightGrade.setTextColor(getResources().getColor(
					R.color.app_green));
			nineGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
		} else if (GRADE_ID == Constant.GradeType.Ninth_Grade) {
			sevenGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			eightGrade.setTextColor(getResources().getColor(
					R.color.gray_color));
			nineGrade.setTextColor(getResources().getColor(
					R.color.app_green));
		}
	}

	/**
	 * The junior school label is reused for the senior school. If any of the three names is empty,
	 * the label is set to an empty string.
	 */
	private void setSeniorSchool() {
		LogUtil.d(TAG, "setSeniorSchool oldInfo:" + oldInfo);
		String text = "";
		if (oldInfo.getSeniorSchoolId() != -1) {
			String provinceName = oldInfo.getSeniorProvinceName();
			String cityName = oldInfo.getSeniorCityName();
			String schoolName = oldInfo.getSeniorSchoolName();
			if(!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)
					&& !TextUtils.isEmpty(schoolName)) {
				text = provinceName + cityName + "/" + schoolName;
			}
			juniorProCityTxt.setText(text);
		}
	}

	private void setJuniorSchool() {
		// Unlike the senior path, the names are joined without an emptiness check.
		if (oldInfo.getSchoolId() != -1) {
			String provinceName = oldInfo.getProvinceName();
			String cityName = oldInfo.getCityName();
			String schoolName = oldInfo.getSchoolName();
			juniorProCityTxt.setText(provinceName + cityName + "/" + schoolName);
		}
	}

	private void setSeniorVolunteer() {
		// The hint depends on the phase; an id of -1 means no target is set, so that label keeps
		// its hint.
		firProCitySchTxt.setHint(getString(R.string.select_first_collage));
		if (oldInfo.getSeniorVolunteerOneId() != -1) {
			firProCitySchTxt.setText(oldInfo
					.getSeniorVolunteerOneName());
		}
		if (oldInfo.getSeniorVolunteerTwoId() != -1) {
			secProCitySchTxt.setText(oldInfo
					.getSeniorVolunteerTwoName());
		}
	}

	private void setJuniorVolunteer() {
		firProCitySchTxt.setHint(getString(R.string.select_first_school));
		if (oldInfo.getVolunteerOneId() != -1) {
			firProCitySchTxt.setText(oldInfo.getVolunteerOneName());
		}
		if (oldInfo.getVolunteerTwoId() != -1) {
			secProCitySchTxt.setText(oldInfo.getVolunteerTwoName());
		}
	}

	/**
	 * Account types 0 and 1 show the account itself; 2 and 3 show the stored third-party nickname
	 * after a QQ or Sina prefix. Any other type leaves the label unchanged.
	 */
	private void setAccountName() {
		if(oldInfo != null) {
			int type = oldInfo.getAccountType();
			if(type == 0 || type == 1) {
				accountText.setText(oldInfo.getAccount());
			}else if(type == 2) {
				String nickName = new PreferStore(this).getThiradPartNickName();
				String showStr = getString(R.string.qq) + ":" + nickName;
				accountText.setText(showStr);
			}else if (type == 3) {
				String nickName = new PreferStore(this).getThiradPartNickName();
				String showStr = getString(R.string.sina_login) + ":" + nickName;
				accountText.setText(showStr);
			}
		}

	}

	// 判断用户信息是否有修改
	private boolean resetUserInfo() {
		// Compares against the stored record for the current user id, not against oldInfo, and
		// returns false when no record exists. Each edit is copied into userInfo only if it is
		// non-empty, valid and different. Both saving and leaving call this.
		boolean isChanged = false;
		userInfo = DaoManager.getInstance().getUserDao()
				.getUserInfo(pfs.getCurrentUserId());
		if (userInfo == null) {
			return false;
		}

		String reUserName = usernameTxt.getText().toString();
		// A name equal to the stored one, empty, or longer than 15 characters leaves the name
		// unchanged.
		if (null != reUserName && !"".equals(reUserName)
				&& !reUserName.equals(userInfo.getUserName())) {
			if (reUserName.length() <= 15) {
				isChanged = true;
				userInfo.setUserName(reUserName);
			}
		}

		// Sex has no validity rule; any difference from the stored value counts as a change.
		if (SEX_FLAG != userInfo.getSex()) {
			isChanged = true;
			userInfo.setSex(SEX_FLAG);
		}

		String reUserQq = qqNumTxt.getText().toString();
		// Applies the same five-character minimum as the focus check.
		if (null != reUserQq && !"".equals(reUserQq) && reUserQq.length() >= 5
				&& !reUserQq.equals(userInfo.getQq())) {
			isChanged = true;
			userInfo.setQq(reUserQq);
		}

		String reTelNum = telNumTxt.getText().toString();
		if (null != reTelNum && !"".equals(reTelNum)
				&& UplusUtils.matchPhone(reTelNum)
				&& !reTelNum.equals(userInfo.getPhoneNum())) {
			isChanged = true;
			userInfo.setPhoneNum(reTelNum);
		}

		String reEmailNum = mailTxt.getText().toString();
		if (null != reEmailNum && !"".equals(reEmailNum)
				&& !reEmailNum.equals(userInfo.geteMail())) {
			if (UplusUtils.matchEmail(reEmailNum)) {
				isChanged = true;
				userInfo.seteMail(reEmailNum);
			}
		}

		// The phase is taken from the stored record here, while the grade buttons mapped their ids
		// using oldInfo.
		if (userInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
			if(resetJuniorUserInfo()) {
				isChanged = true;
			}
		} else {
			if(resetSeniorUserInfo()) {
				isChanged = true;
			}
		}
		return isChanged;
	}

	/**
	 * Compares grade, current school and both target schools with the senior fields of the stored
	 * record. Each part whose id is -1 is skipped, and the matching name is copied with every
	 * changed id.
	 */
	private boolean resetSeniorUserInfo() {
		boolean isChanged = false;
		if (GRADE_ID != userInfo.getSeniorGradeId()) {
			isChanged = true;
			userInfo.setSeniorGradeId(GRADE_ID);
			// The stored grade name is derived from GRADE_ID through getGradeName, so id and name
			// stay in step.
			userInfo.setSeniorGradeName(UplusUtils.getGradeName(GRADE_ID));
		}

		// Province, city and school are compared separately. Picking another school in the same
		// city therefore updates only the school id and name.
		if (schoolInfo != null) {
			if (schoolInfo.provinceId != -1
					&& schoolInfo.provinceId != userInfo
					.getSeniorProvinceId()) {
				isChanged = true;
				userInfo.setSeniorProvinceId(schoolInfo.provinceId);
				userInfo.setSeniorProvinceName(schoolInfo.provinceName);
			}
			if (schoolInfo.cityId != -1
					&& schoolInfo.cityId != userInfo
					.getSeniorCityId()) {
				isChanged = true;
				userInfo.setSeniorCityId(schoolInfo.cityId);
				userInfo.setSeniorCityName(schoolInfo.cityName);
			}
			if (schoolInfo.schoolId != -1
					&& schoolInfo.schoolId != userInfo
					.getSeniorSchoolId()) {
				isChanged = true;
				userInfo.setSeniorSchoolId(schoolInfo.schoolId);
				userInfo.setSeniorSchoolName(schoolInfo.schoolName);
			}
		}
		// Senior target names are stored as the bare school name.
		if (firstSchool != null && firstSchool.schoolId != -1
				&& firstSchool.schoolId != userInfo
				.getSeniorVolunteerOneId()) {
			isChanged = true;
			userInfo.setSeniorVolunteerOneId(firstSchool.schoolId);
			userInfo.setSeniorVolunteerOneName(firstSchool.schoolName);
		}
		if (secondSchool != null && secondSchool.schoolId != -1
				&& secondSchool.schoolId != userInfo
				.getSeniorVolunteerTwoId()) {
			isChanged = true;
			userInfo.setSeniorVolunteerTwoId(secondSchool.schoolId);
			userInfo.setSeniorVolunteerTwoName(secondSchool.schoolName);
		}
		return isChanged;
	}

	/**
	 * Junior counterpart of resetSeniorUserInfo, writing the junior grade, school and target
	 * fields.
	 */
	private boolean resetJuniorUserInfo() {
		boolean isChanged = false;
		if (GRADE_ID != userInfo.getGradeId()) {
			isChanged = true;
			userInfo.setGradeId(GRADE_ID);
			userInfo.setGrade(
					UplusUtils.getGradeName(GRADE_ID));
		}
		LogUtil.i(TAG, "resetJuniorUserInfo schoolInfo:" + schoolInfo);
		if (schoolInfo != null) {
			if (schoolInfo.provinceId != -1
					&& schoolInfo.provinceId != userInfo
					.getProvinceId()) {
				isChanged = true;
				userInfo.setProvinceId(schoolInfo.provinceId);
				userInfo.setProvinceName(schoolInfo.provinceName);
			}
			if (schoolInfo.cityId != -1
					&& schoolInfo.cityId != userInfo.getCityId()) {
				isChanged = true;
				userInfo.setCityId(schoolInfo.cityId);
				userInfo.setCityName(schoolInfo.cityName);
			}
			if (schoolInfo.schoolId != -1
					&& schoolInfo.schoolId != userInfo
					.getSchoolId()) {
				isChanged = true;
				userInfo.setSchoolId(schoolInfo.schoolId);
				userInfo.setSchoolName(schoolInfo.schoolName);
			}
		}
		// Junior target names are stored as province + city + "/" + school, the same format
		// setSchoolInfo shows. For example, A, B and C give "AB/C".
		if (firstSchool != null && firstSchool.schoolId != -1
				&& firstSchool.schoolId != userInfo
				.getVolunteerOneId()) {
			isChanged = true;
			userInfo.setVolunteerOneId(firstSchool.schoolId);
			userInfo.setVolunteerOneName(firstSchool.provinceName
					+ firstSchool.cityName + "/" + firstSchool.schoolName);
		}
		if (secondSchool != null && secondSchool.schoolId != -1
				&& secondSchool.schoolId != userInfo
				.getVolunteerTwoId()) {
			isChanged = true;
			userInfo.setVolunteerTwoId(secondSchool.schoolId);
			userInfo.setVolunteerTwoName(secondSchool.provinceName
					+ secondSchool.cityName + "/" + secondSchool.schoolName);
		}
		return isChanged;
	}

	/**
	 * With no network it only shows the error toast. Otherwise it builds the progress dialog if
	 * needed, starts the upload thread and shows the dialog.
	 */
	private void submitUserInfo() {
		if (!NetworkStatus.getInstance(this).isNetWorkEnable()) {
			UplusUtils.showToast(this, getString(R.string.submit_loading_error),
					Gravity.CENTER);
		} else {
			showDialog();
			new Thread(submitRunnable).start();
			if(progressDialog != null)
				progressDialog.show();
		}
	}

	private void showDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, ProgressDialog.DIALOG_NO_ICON);
			progressDialog.setMessage(getString(R.string.submit_loading));
		}

	}

	/**
	 * Sends userInfo off the UI thread. Only a resultCode equal to the string "110" sends 5; any
	 * other code, a missing key (get returns null) or any of the three caught exceptions sends 6.
	 */
	private Runnable submitRunnable = new Runnable() {

		@Override
		public void run() {
			//把数据提交到服务器
			try {
				Map<String, ?> retuenMap = userBusiness
						.updateUserInfo(userInfo);
				String resultCode = (String) retuenMap.get("resultCode");
				if ("110".equals(resultCode)) {
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(6);
				}
			} catch (JsondataException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
			} catch (NetworkException e) {
				handler.sendEmptyMessage(6);
				e.printStackTrace();
			} catch (NetworkConnectException e) {
				handler.sendEmptyMessage(6);
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * If resetUserInfo finds edits, a confirm dialog is shown; otherwise the screen closes. The
	 * edits written into userInfo here are never submitted on this path.
	 */
	private void onBack() {
		boolean isChanged = resetUserInfo();
		if (isChanged) {
			// The confirm dialog is built once, with cancel on the left and confirm on the right.
			if(commonDialog == null) {
				commonDialog = new CommonDialog(this, UplusUtils.getTextView(getString(R.string.confirm_quit_modify_info),this),
						new String[] {getString(R.string.cancel_button_str),getString(R.string.sure_button_str)},
						1);
				commonDialog.setOnDialogButtonClickListener(mOnDialogButtonClickListener);
			}
			if(commonDialog!= null) {
				commonDialog.showDialog();
			}
		} else {
			finish();
		}
	}

	private CommonDialog commonDialog;

	/**
	 * The left button only closes the dialog, keeping the user on this screen; the right button
	 * finishes and drops the edits.
	 */
	private OnDialogButtonClickListener mOnDialogButtonClickListener = new OnDialogButtonClickListener() {

		@Override
		public void onLeftButtonClick(Object arg0) {
			dismissCommonDialog();
		}

		@Override
		public void onRightButtonClick(Object arg0) {
			finish();
		}

		@Override
		public void onDialogDismiss(Object arg0) {

		}
	};

	private void dismissCommonDialog() {
		if (commonDialog != null) {
			commonDialog.dismiss();
		}
	}
	
	/**
	 * Account types 2 and 3 get a toast saying the account cannot be changed; any other type opens
	 * ChangeUserIDActivity.
	 */
	private void toChangeUserAccount() {
		UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		int accounttype = userInfo.getAccountType();
		if(accounttype==2 || accounttype==3){
			UplusUtils.showToast(this, getString(R.string.userinfo_cannot_be_changed), Gravity.CENTER);
		} else {
			Intent inte = new Intent(this, ChangeUserIDActivity.class);
			startActivity(inte);
		}
	}

	private void toAccountManager() {
		Intent intent = new Intent(this, BaseSettingActivity.class);
		startActivityForResult(intent, ACCOUNT_ACT_CODE);
	}
	
	/**
	 * UplusConfig.isDebug chooses between the account settings screen, opened for a result, and
	 * the account change flow.
	 */
	private void onAccountAllClick() {
		if(UplusConfig.isDebug) {
			this.toAccountManager();
		} else {
			toChangeUserAccount();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the confirm dialog before the activity is torn down.
		dismissCommonDialog();
		super.onDestroy();
	}
}
