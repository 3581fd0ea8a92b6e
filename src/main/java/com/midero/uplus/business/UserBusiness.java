/*
 * Wraps the app's account operations as blocking calls to a remote service, and mirrors their
 * results into local storage. Almost every network method builds a parameter map, wraps it in a
 * ParamEntity, serialises it with UplusUtils.paramEntity2String, and sends it with a "serviceId"
 * through one shared NetworkService. The reply is then turned into a String map holding a result
 * code and, on failure, an error text. A successful password or third-party login passes the
 * server fields through setup, which fills a UserInfo and writes session values to PreferStore,
 * and then through saveUserInfo or saveThirdPartUserInfo into the local user table. Both login
 * paths close the user database through DaoManager before their network call.
 */
package com.midero.uplus.business;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.midero.uplus.R;
import com.midero.uplus.dao.AreaDao;
import com.midero.uplus.dao.CollegeDao;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.UserInfoDao;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.httpservice.ServiceInterface;
import com.midero.uplus.model.Area;
import com.midero.uplus.model.School;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.Base64Coder;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.UplusUtils;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one Context, one PreferStore and one NetworkService for its whole life. Every network
 * method returns only after networkService.getResult hands back the response, so the caller waits
 * for the server on each call.
 */
public class UserBusiness implements ServiceInterface {

	/**
	 * Log tag passed to LogUtil by the debug and info lines below.
	 */
	private static final String TAG = UserBusiness.class.getSimpleName();
	/**
	 * Used for string resources such as the channel id and the error texts, and to build the
	 * PreferStore instances.
	 */
	private Context mContext;
	/**
	 * Shared store for the current user id, the session values written by setup, the head picture
	 * path and the preset-data flag. saveUserName and isSchoolSet build their own PreferStore
	 * instances instead of using this one.
	 */
	private PreferStore ps;
	/**
	 * The one transport used by every server call in this class, including the stream upload in
	 * updateUserImage.
	 */
	private NetworkService networkService;
	
	/**
	 * Both helpers are built once from the same context, so every method of one instance works
	 * against the same stores.
	 */
	public UserBusiness(Context context) {
		mContext = context;
		ps = new PreferStore(mContext);
		networkService = new NetworkService(mContext);
	}

	/**
	 * 获取验证码
	 * @param account  
	 * @param accountType
	 * @return
	 * @throws JsondataException 数据异常
	 * @throws NetworkException 网络异常
	 * @throws NetworkConnectException 连接异常
	 */
	public Map<String, String> resGetAuthCode(String account, int accountType) throws JsondataException, NetworkException, NetworkConnectException {
		
		// accountType is sent as a String here, while sendAuthCodeOfFindPwd and updateAccountFirst
		// put the raw int into the map.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("account", account);
		paramters.put("accountType", String.valueOf(accountType));
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		// The serialised entity travels as the "param" value next to "serviceId"; the pair selects
		// the server operation.
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "reg_SendAuthCode");
		map.put("param", paramStr);
		
		// getResult may return null. In that case the map below stays empty, so callers must read
		// an empty map as "no answer", not as success.
		String resAuthCodeResult = networkService.getResult(map);
		Map<String, String> resultMap = new HashMap<String, String>();
		if (resAuthCodeResult != null) {
			try {
				// getResultContent fills resultMap in place. A JSONException is only printed, and
				// the map is returned as it stands.
				UplusUtils.getResultContent(resAuthCodeResult, resultMap, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return resultMap;
	}
	
	/**
	 * 注册添加用户
	 * @param userInfo 用户信息
	 * @return
	 * @throws JsondataException 数据异常
	 * @throws NetworkException 网络异常
	 * @throws NoSuchAlgorithmException
	 * @throws NetworkConnectException 网络连接异常
	 */
	public Map<String, String> resAddUserToServer(UserInfo userInfo) throws JsondataException, 
	                       NetworkException, NoSuchAlgorithmException, NetworkConnectException {
		// The whole UserInfo is logged through its toString at debug level.
		LogUtil.d(TAG, "resAddUserToServer userInfo:" + userInfo);
		
		// Registration payload. The account, type, hashed password, name, study phase, grade,
		// channel, app version and device id are sent under "reg_AddUser". The reply is converted
		// exactly as in resGetAuthCode.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("account", userInfo.getAccount());
		paramters.put("accountType", String.valueOf(userInfo.getAccountType()));
		
		// The password is never sent as typed. It is encoded with the platform default charset,
		// hashed with MD5, and the 16-byte digest is Base64 encoded. login and
		// updatePasswordOfFindPwd use the same three steps, so all three must stay identical or
		// stored hashes will stop matching.
		byte[] pwdMd5 = MessageDigest.getInstance("MD5").digest(userInfo.getPwd().getBytes());
		paramters.put("password", Base64Coder.encode(pwdMd5));
		paramters.put("userName", userInfo.getUserName());
		int phaseId = userInfo.getStudyPhase();
		// phaseId goes in as an Integer, not as a String like accountType.
		paramters.put("phaseId", phaseId);
		// Only the junior phase sends getGradeId; any other phase value sends getSeniorGradeId.
		// For example, a junior user with gradeId 7 sends "7", and a senior user with
		// seniorGradeId 3 sends "3".
		if (phaseId == Constant.PhaseType.JUNIOR_TYPE) {
			paramters.put("gradeId", String.valueOf(userInfo.getGradeId()));
		} else {
			paramters.put("gradeId", String.valueOf(userInfo.getSeniorGradeId()));
		}
		paramters.put("channel", mContext.getString(R.string.channel_id));
		paramters.put("version", PhoneUtils.getVersionName());
		// The registration device id joins the unique id and the device id with "_".
		// thirdPartLogin sends only the unique id.
		paramters.put("reg_device_id", PhoneUtils.getDeviceUniqueId() + "_" +PhoneUtils.getDeviceId());
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "reg_AddUser");
		map.put("param", paramStr);
		String result = networkService.getResult(map);
		
		Map<String, String> resultMap = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, resultMap, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultMap;
	}
	
	/**用户登入
	 * @param userInfo
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 * @throws NoSuchAlgorithmException 
	 */
	public Map<String, String> login(UserInfo userInfo) throws JsondataException, NetworkException, 
	                                       NetworkConnectException, NoSuchAlgorithmException {
		//登录直接关闭数据库
		DaoManager.getInstance().closeUserDB();
		// The user database is already closed at this point. Account and hashed password are sent
		// under "auth_userLogin". Unlike the other calls, the reply is parsed into an Object map
		// here, so that every user field can reach setup. The returned map holds "resultCode"
		// whenever the reply parsed to a non-empty map, and "errorMsg" on a failure code or when
		// the local save fails.
		Map<String, Object> paramters = new HashMap<String, Object>();
		// This must hash exactly as resAddUserToServer and updatePasswordOfFindPwd do.
		byte[] pwdMd5 = MessageDigest.getInstance("MD5").digest(userInfo.getPwd().getBytes());
		paramters.put("account", userInfo.getAccount());
		paramters.put("password", Base64Coder.encode(pwdMd5));
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "auth_userLogin");
		map.put("param", paramStr);
		
		String loginResult = networkService.getResult(map);
		// resultMap stays null on a null response or on any parse exception, and the method then
		// returns an empty map.
		Map<String, Object> resultMap = null ;

		if (loginResult != null) {
			try {
				String contentJson = UplusUtils.getContentJson(loginResult);
				resultMap = UplusUtils.json2Map(contentJson);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		Map<String, String> loginResultMap = new HashMap<String, String>();
		
		// Nothing is written to the result when the reply gave no usable map, so an empty map
		// means no server answer.
		if (resultMap != null && resultMap.size() > 0) {
			
			Object resultCode = resultMap.get("_APP_RESULT_OPT_CODE");
			loginResultMap.put("resultCode", resultCode.toString());
			// Only code "110" reaches the save path. Code "90" gets the generic login-failed text,
			// and every other code is translated by getErrorMsgByCode.
			if ( !("110".equals(resultCode.toString())) ) {
				if ("90".equals(resultCode)) {
					loginResultMap.put("errorMsg", mContext.getString(R.string.login_failed));
				} else {
					loginResultMap.put("errorMsg", UplusUtils.getErrorMsgByCode(resultCode.toString(), mContext));
				}
				
			} else {
				
				// setup runs outside the try below, so a NumberFormatException from a non-numeric
				// "sex" or "account_status" value leaves login as an exception. It must come
				// before saveUserInfo, because it sets the accountId that the save is keyed on.
				setup(resultMap, userInfo);
				
				try {
					// If any of these steps throws, resultCode "110" stays in the map and errorMsg
					// is added beside it, so callers see a server success with a failed local
					// load. The preset data import runs only while the imported flag in
					// PreferStore is false.
					saveUserInfo(userInfo);
					saveUserName(userInfo.getAccount());
					if(!ps.getDataImportedFlag()){
						DataImportBusiness dataBusiness=new DataImportBusiness();
						dataBusiness.addPresetData();
					}
				} catch (Exception e) {
					e.printStackTrace();
					loginResultMap.put("errorMsg", mContext.getString(R.string.data_loaded_failed));
					
				}
			}
		}
		
		return loginResultMap;
	}
	
	
	/**
	 * 保存用户信息
	 * @param userInfo
	 */
	private void saveUserInfo(UserInfo userInfo){
		// This is an upsert keyed by accountId. A new user is inserted whole. A known user gets a
		// partial update built by loadInfoToContentValues. Either way, the object becomes the
		// current user in UserInfoManager afterwards.
		UserInfoDao userDao = DaoManager.getInstance().getUserDao();	
		UserInfo oldInfo=userDao.getUserInfo(userInfo.getAccountId());
		if(oldInfo==null){
			userDao.insertUserInfo(userInfo);
		}else{
			ContentValues values=new ContentValues();
			loadInfoToContentValues(values, userInfo);
			userDao.updateUserInfo(values, userInfo.getAccountId());
		}
		UserInfoManager.getInstance().setCurrentUserInfo(userInfo);
		
	}
	
	
	/**
	 * A null id returns null without opening the DAO; the result is also null when no row exists
	 * for that id.
	 */
	public UserInfo getUserInfo(String accountId) {
		if (accountId == null) return null;
		UserInfoDao userDao = DaoManager.getInstance().getUserDao();		
		UserInfo info = userDao.getUserInfo(accountId);
		return info;
	}
	
	
	/**
	 * Builds a partial update. An int of -1 or a null String means "unknown, keep the stored
	 * value". The senior name fields also skip empty strings through TextUtils.isEmpty, while the
	 * other String fields write an empty string through. For example, cityId -1 with cityName "X"
	 * updates only the cityName column.
	 */
	private void loadInfoToContentValues(ContentValues values,UserInfo userInfo){
		//不为空的字段才修改
		if(userInfo.getAccount()!=null) values.put("account", userInfo.getAccount());
		//密码不存到本地，以前存下的也清掉
		if(userInfo.getPwd()!=null) values.putNull("pwd");
		if(userInfo.getCityId()!=-1) values.put("cityId", userInfo.getCityId());
		if(userInfo.getCityName()!=null) values.put("cityName", userInfo.getCityName());
		if(userInfo.getProvinceId()!=-1) values.put("provinceId", userInfo.getProvinceId());
		if(userInfo.getProvinceName()!=null) values.put("provinceName", userInfo.getProvinceName());
		if(userInfo.geteMail()!=null) values.put("eMail", userInfo.geteMail());
		if(userInfo.getGradeId()!=-1) values.put("gradeId", userInfo.getGradeId());
		if(userInfo.getGrade()!=null) values.put("grade", userInfo.getGrade());
		if(userInfo.getSchoolId()!=-1) values.put("schoolId", userInfo.getSchoolId());
		if(userInfo.getSchoolName()!=null) values.put("schoolName", userInfo.getSchoolName());
		if(userInfo.getSex()!=-1) values.put("sex", userInfo.getSex());
		if(userInfo.getPhoneNum()!=null) values.put("phoneNum", userInfo.getPhoneNum());
		if(userInfo.getQq()!=null) values.put("qq", userInfo.getQq());
		// accountState has no sentinel check, so whatever value the object holds always overwrites
		// the stored one.
		values.put("accountState", userInfo.getAccountState());
		if(userInfo.getUserName()!=null) values.put("userName", userInfo.getUserName());
		if(userInfo.getVolunteerOneId()!=-1) values.put("volunteerOneId", userInfo.getVolunteerOneId());
		if(userInfo.getVolunteerOneName()!=null) values.put("volunteerOneName", userInfo.getVolunteerOneName());
		if(userInfo.getVolunteerTwoId()!=-1) values.put("volunteerTwoId", userInfo.getVolunteerTwoId());
		if(userInfo.getVolunteerTwoName()!=null) values.put("volunteerTwoName", userInfo.getVolunteerTwoName());
		if(userInfo.getOpenId()!=null) values.put("openId", userInfo.getOpenId());
		if(userInfo.getAccountType()!=-1) values.put("accountType", userInfo.getAccountType());
		if(userInfo.getSeniorVolunteerOneId()!=-1) values.put("seniorVolunteerOneId", userInfo.getSeniorVolunteerOneId());
		if(!TextUtils.isEmpty(userInfo.getSeniorVolunteerOneName())) values.put("seniorVolunteerOneName", userInfo.getSeniorVolunteerOneName());
		if(userInfo.getSeniorVolunteerTwoId()!=-1) values.put("seniorVolunteerTwoId", userInfo.getSeniorVolunteerTwoId());
		if(!TextUtils.isEmpty(userInfo.getSeniorVolunteerTwoName())) values.put("seniorVolunteerTwoName", userInfo.getSeniorVolunteerTwoName());
		if(userInfo.getSeniorProvinceId()!=-1)  values.put("seniorProvinceId", userInfo.getSeniorProvinceId());
		if(!TextUtils.isEmpty(userInfo.getSeniorProvinceName())) values.put("seniorProvinceName", userInfo.getSeniorProvinceName());
		if(userInfo.getSeniorCityId()!=-1) values.put("seniorCityId", userInfo.getSeniorCityId());
		if(!TextUtils.isEmpty(userInfo.getSeniorCityName())) values.put("seniorCityName", userInfo.getSeniorCityName());
		if(userInfo.getSeniorGradeId()!=-1) values.put("seniorGradeId", userInfo.getSeniorGradeId());
		// The study phase is stored in the "phase_id" column, not under a camel-case name like the
		// other fields.
		if(userInfo.getStudyPhase()!=-1) values.put("phase_id", userInfo.getStudyPhase());
		if(userInfo.getSeniorSchoolId()!=-1) values.put("seniorSchoolId", userInfo.getSeniorSchoolId());
		if(!TextUtils.isEmpty(userInfo.getSeniorSchoolName())) values.put("seniorSchoolName", userInfo.getSeniorSchoolName());
		if(!TextUtils.isEmpty(userInfo.getSeniorGradeName())) values.put("seniorGradeName", userInfo.getSeniorGradeName());
		
	}
	
	private void setup(Map<String, Object> resultMap, UserInfo user) {
		// Copies the server reply onto user. Most fields change only when present and non-empty,
		// but the grade, school and volunteer ids are assigned unconditionally. It then saves the
		// current user id and any session values to PreferStore. Every caller, including
		// getUserInfoByOpenId with a fresh UserInfo, therefore changes those stored values.
		LogUtil.d(TAG, "setup resultMap keys:" + (resultMap != null ? resultMap.keySet() : null));
		
		// Values are cast straight to String, so this key must arrive as a string in the parsed
		// map.
		String accountId = (String) resultMap.get("user_id");
		if (accountId != null) {
			user.setAccountId(accountId);
		}
		// area_ids 形如 "省份id_城市id"
		String areaIds = (String) resultMap.get("area_ids");
		if (!TextUtils.isEmpty(areaIds)) {
			// "area_ids" holds province and city joined by "_". For example, "12_345" looks up
			// area "12" as the province and "345" as the city. A value that does not split into
			// exactly two parts, such as "12" or "1_2_3", is ignored. An id missing from the local
			// area table leaves that pair of fields unchanged.
			String[] ids = areaIds.split("_");
			if (ids.length == 2) {
				String provinceId = ids[0];
				String cityId = ids[1];
				AreaDao areaDao = DaoManager.getInstance().getAreaDao();
				Area provinceArea = areaDao.getAreaById(provinceId);
				Area cityArea = areaDao.getAreaById(cityId);

				if (provinceArea != null) {
					user.setProvinceId(provinceArea.getAreaId());
					user.setProvinceName(provinceArea.getAreaName());
				}
				if (cityArea != null) {
					user.setCityId(cityArea.getAreaId());
					user.setCityName(cityArea.getAreaName());
				}
			}
		}
		
		// The same split and lookup for the senior-school area, written to the senior province and
		// city fields.
		String seniorAreaIds=(String) resultMap.get("high_area_ids");
		if (!TextUtils.isEmpty(seniorAreaIds)) {
			String[] ids = seniorAreaIds.split("_");
			if (ids.length == 2) {
				String provinceId = ids[0];
				String cityId = ids[1];
				AreaDao areaDao = DaoManager.getInstance().getAreaDao();
				Area provinceArea = areaDao.getAreaById(provinceId);
				Area cityArea = areaDao.getAreaById(cityId);
				
				if (provinceArea != null) {
					user.setSeniorProvinceId(provinceArea.getAreaId());
					user.setSeniorProvinceName(provinceArea.getAreaName());
				}
				if (cityArea != null) {
					user.setSeniorCityId(cityArea.getAreaId());
					user.setSeniorCityName(cityArea.getAreaName());
				}
			}
		}
		
		String userName = (String) resultMap.get("name");
		if (!TextUtils.isEmpty(userName)) {
			user.setUserName(userName);
		}
		
		String sex = (String) resultMap.get("sex");
		if (sex != null) {
			// Integer.parseInt throws NumberFormatException on non-numeric text; the same holds
			// for "account_status" below.
			user.setSex(Integer.parseInt(sex));
		}

		String grade = (String) resultMap.get("grade_level");
		if (!TextUtils.isEmpty(grade)) {
			user.setGrade(grade);
		}
		// String.valueOf turns a missing value into the text "null" and also accepts a non-String
		// value. The phase changes only when parseInt returns something other than -1.
		Integer phase_id = UplusUtils.parseInt(String.valueOf(resultMap.get("phase_id")));
		if (phase_id != -1) {
			user.setStudyPhase(phase_id);
		}
		// The grade id is assigned even when the key is absent, so the previous value is replaced
		// by whatever parseInt returns for null.
		Integer gradeId = UplusUtils.parseInt((String) resultMap.get("grade_level_id"));
		user.setGradeId(gradeId);
			
		// getIntFromMap and getStringFromMap do the lookup and conversion for the senior fields,
		// instead of the direct casts used above.
		int seniorGradeId=UplusUtils.getIntFromMap("high_school_level_id",resultMap);
		user.setSeniorGradeId(seniorGradeId);
		
		String seniorGrade=UplusUtils.getStringFromMap("high_school_level",resultMap);
		if(!TextUtils.isEmpty(seniorGrade)){
			user.setSeniorGradeName(seniorGrade);
		}
		
		String schoolName = (String) resultMap.get("school_name");
		if (!TextUtils.isEmpty(schoolName)) {
			user.setSchoolName(schoolName);
		}
		Integer schoolId = UplusUtils.parseInt((String) resultMap.get("school"));
		user.setSchoolId(schoolId);
		
		String seniorSchool=UplusUtils.getStringFromMap("high_school_name",resultMap);
		if(!TextUtils.isEmpty(seniorSchool)){
			user.setSeniorSchoolName(seniorSchool);
		}
				
		// The senior school id is applied only when a senior school name is known, either from
		// this reply or already on the user.
		int seniorSchoolId=UplusUtils.getIntFromMap("high_school",resultMap);
		if(!TextUtils.isEmpty(user.getSeniorSchoolName())){
			user.setSeniorSchoolId(seniorSchoolId);
		}
		
		// Volunteer ids are always overwritten, but their names change only when the reply has a
		// non-empty name.
		Integer volunteerOneId = UplusUtils.parseInt((String) resultMap.get("obj_school1"));
		user.setVolunteerOneId(volunteerOneId);
		String volunteerOneName = (String) resultMap.get("obj_school1_name");
		if (!TextUtils.isEmpty(volunteerOneName)) {
			user.setVolunteerOneName(volunteerOneName);
		}
		Integer volunteerTwoId = UplusUtils.parseInt((String) resultMap.get("obj_school2"));
		user.setVolunteerTwoId(volunteerTwoId);
		String volunteerTwoName = (String) resultMap.get("obj_school2_name");
		if (!TextUtils.isEmpty(volunteerTwoName)) {
			user.setVolunteerTwoName(volunteerTwoName);
		}
		
		int seniorVolunteerOneId=UplusUtils.getIntFromMap("obj_school3",resultMap);
		user.setSeniorVolunteerOneId(seniorVolunteerOneId);
		
		String seniorVolunteerOne=UplusUtils.getStringFromMap("obj_school3_name",resultMap);
		if (!TextUtils.isEmpty(seniorVolunteerOne)) {
			user.setSeniorVolunteerOneName(seniorVolunteerOne);
		}
		
		int seniorVolunteerTwoId=UplusUtils.getIntFromMap("obj_school4",resultMap);
		user.setSeniorVolunteerTwoId(seniorVolunteerTwoId);
		
		String seniorVolunteerTwo=UplusUtils.getStringFromMap("obj_school4_name",resultMap);
		if (!TextUtils.isEmpty(seniorVolunteerTwo)) {
			user.setSeniorVolunteerTwoName(seniorVolunteerTwo);
		}
		
		
		String qq = (String) resultMap.get("oicq");
		if (!TextUtils.isEmpty(qq)) {
			user.setQq(qq);
		}
		
		String createTime = (String) resultMap.get("created_date");
		if (!TextUtils.isEmpty(createTime)) {
			user.setCreateTime(createTime);
		}
		
		String phoneNum = (String) resultMap.get("cellphone");
		if (!TextUtils.isEmpty(phoneNum)) {
			user.setPhoneNum(phoneNum);
		}
		
		String email = (String) resultMap.get("mail");
		if (!TextUtils.isEmpty(email)) {
			user.seteMail(email);
		}
		
		String accountState = (String) resultMap.get("account_status");
		if (accountState != null) {
			user.setAccountState(Integer.parseInt(accountState));
		}
	
		// Stored even when the reply had no "user_id", in which case the id already on the object
		// is written.
		ps.storedCurrentUserId(user.getAccountId());
		
		// Each session value is saved only when present, so a missing key keeps the previously
		// stored value. logout later sends CASTGC and CASPRIVACY back to the server.
		String castgc = (String) resultMap.get("CASTGC");
		if (castgc != null) {
			ps.saveCASTGC(castgc);
		}

		String casPrivacy = (String) resultMap.get("CASPRIVACY");
		if (casPrivacy != null) {
			ps.saveCASPRIVACY(casPrivacy);
		}

		String jsessionId = (String) resultMap.get("jsessionid");
		if (jsessionId != null) {
			ps.saveJSessionId(jsessionId);
		}
		String serverSessionId = (String) resultMap.get("serversessionId");
		if (serverSessionId != null) {
			ps.saveServerSessionId(serverSessionId);
		}

		// The stored head picture path is replaced only when the reply carries "img_path".
		String headPicUri = (String) resultMap.get("img_path");
		if (headPicUri != null) {
			ps.saveUserHeadPicUri(headPicUri);
		}
	}

	/**用户退出登录
	 * @param account
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public String  logout(String account) throws JsondataException, NetworkException, NetworkConnectException {
		// Sends the stored CASTGC and CASPRIVACY values with the account under "auth_logout". It
		// returns the raw response string, possibly null, without parsing it, and it does not
		// clear the stored session values.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("CASTGC", ps.getCASTGC());
		paramters.put("CASPRIVACY", ps.getCasPrivacy());
		paramters.put("account", account);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		// Only logout also sets the ParamEntity id, here equal to the serviceId.
		param.setId("auth_logout");
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "auth_logout");
		map.put("param", paramStr);
		String logoutResult = networkService.getResult(map);
		return logoutResult;
	}
	
	/**更新用户信息
	 * @param userInfo
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> updateUserInfo(UserInfo userInfo) throws JsondataException, NetworkException, NetworkConnectException{
		// Sends only the fields that are set. Local names are mapped to server keys, such as
		// volunteerOneId to "targetSchool1" and seniorGradeId to "highGradeId". An int of -1 or an
		// empty String is left out.
		Map<String, Object> paramters = new HashMap<String, Object>();
		
		// A null or empty accountId throws NullPointerException before any request is built or
		// sent.
		if (TextUtils.isEmpty(userInfo.getAccountId())) {
			throw new NullPointerException("UserId can not be null");
		} else {
			paramters.put("userId", userInfo.getAccountId());
		}
		if (!TextUtils.isEmpty(userInfo.getUserName())) {
			paramters.put("name", userInfo.getUserName());
		}
		if (!TextUtils.isEmpty(String.valueOf(userInfo.getSex()))) {
			paramters.put("sex", userInfo.getSex());
		}
		if (userInfo.getGradeId()!=-1) {
			paramters.put("gradeId", userInfo.getGradeId());
		}
		if (userInfo.getSchoolId() != -1) {
			paramters.put("school", userInfo.getSchoolId());
		}
		if (!TextUtils.isEmpty(userInfo.getSchoolName())) {
			paramters.put("schoolName", userInfo.getSchoolName());
		}
		if (userInfo.getVolunteerOneId() != -1) {
			paramters.put("targetSchool1", userInfo.getVolunteerOneId());
		}
		if (!TextUtils.isEmpty(userInfo.getVolunteerOneName())) {
			paramters.put("targetSchool1Name", userInfo.getVolunteerOneName());
		}
		if (userInfo.getVolunteerTwoId() != -1) {
			paramters.put("targetSchool2", userInfo.getVolunteerTwoId());
		}
		if (!TextUtils.isEmpty(userInfo.getVolunteerTwoName())) {
			paramters.put("targetSchool2Name", userInfo.getVolunteerTwoName());
		}
		if (!TextUtils.isEmpty(userInfo.getQq())) {
			paramters.put("qq", userInfo.getQq());
		}
		if (!TextUtils.isEmpty(userInfo.getPhoneNum())) {
			paramters.put("phone", userInfo.getPhoneNum());
		}
		if (!TextUtils.isEmpty(userInfo.geteMail())) {
			paramters.put("mail", userInfo.geteMail());
		}
		if (userInfo.getProvinceId() != -1) {
			paramters.put("province", userInfo.getProvinceId());
		}
		if (!TextUtils.isEmpty(userInfo.getProvinceName())) {
			paramters.put("provinceName", userInfo.getProvinceName());
		}
		if (userInfo.getCityId() != -1) {
			paramters.put("city", userInfo.getCityId());
		}
		if (!TextUtils.isEmpty(userInfo.getCityName())) {
			paramters.put("cityName", userInfo.getCityName());
		}
		
		// 高中志愿学校
		if (userInfo.getSeniorVolunteerOneId() != -1) {
			paramters.put("targetSchool3", userInfo.getSeniorVolunteerOneId());
		}
		if (!TextUtils.isEmpty(userInfo.getSeniorVolunteerOneName())) {
			paramters.put("targetSchool3Name", userInfo.getSeniorVolunteerOneName());
		}
		if (userInfo.getSeniorVolunteerTwoId() != -1) {
			paramters.put("targetSchool4", userInfo.getSeniorVolunteerTwoId());
		}
		if (!TextUtils.isEmpty(userInfo.getSeniorVolunteerTwoName())) {
			paramters.put("targetSchool4Name", userInfo.getSeniorVolunteerTwoName());
		}
		
		// 高中地区（省和城市）
		if (userInfo.getSeniorProvinceId() != -1) {
			paramters.put("highSchProvince", userInfo.getSeniorProvinceId());
		}
		if (!TextUtils.isEmpty(userInfo.getSeniorProvinceName())) {
			paramters.put("highSchProvinceName", userInfo.getSeniorProvinceName());
		}
		if (userInfo.getSeniorCityId() != -1) {
			paramters.put("highSchCity", userInfo.getSeniorCityId());
		}
		if (!TextUtils.isEmpty(userInfo.getSeniorCityName())) {
			paramters.put("highSchCityName", userInfo.getSeniorCityName());
		}
		
		// 高中年级
		if (userInfo.getSeniorGradeId() != -1) {
			paramters.put("highGradeId", userInfo.getSeniorGradeId());
		}
		
		if (userInfo.getStudyPhase() != -1) {
			paramters.put("phaseId", userInfo.getStudyPhase());
		}
		if (userInfo.getSeniorSchoolId() != -1) {
			paramters.put("highSchool", userInfo.getSeniorSchoolId());
		}
		if (!TextUtils.isEmpty(userInfo.getSeniorSchoolName())) {
			paramters.put("highSchoolName", userInfo.getSeniorSchoolName());
		}
		
		// The same envelope as the other calls, under "uc_UpdateUserInfo".
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "uc_UpdateUserInfo");
		map.put("param", paramStr);
		String result = networkService.getResult(map);
		Map<String, String> mapResult = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
				// 成功时在本地再保存一份
				if ("110".equals(mapResult.get("resultCode"))) {
					saveUserInfo(userInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;
	}
	
	/**
	 * 删除账户信息
	 * @param userId
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> deleteAccount(String userId) throws JsondataException, NetworkException, NetworkConnectException{
		// Posts only the user id under "uc_DeleteAccount". No local row, preference or session
		// value is removed here.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "uc_DeleteAccount");
		map.put("param", paramStr);
		String result = networkService.getResult(map);
		Map<String, String> mapResult = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;
	}
	
	/**修改用户帐号
	 * @param userId
	 * @param oldAccount
	 * @param newAccount
	 * @param accountType
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> updateAccountFirst(String userId, String oldAccount, String newAccount, int accountType) throws JsondataException, NetworkException, NetworkConnectException {
		// The first request of the account change. It sends the old and new account with an int
		// accountType. The result code comes back through the usual map, and nothing local is
		// changed; updateAccountSecond then sends the auth code for the same userId.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);
		paramters.put("oldAccount", oldAccount);
		paramters.put("newAccount", newAccount);
		paramters.put("accountType", accountType);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "uc_UpdateAccountFirst");
		map.put("param", paramStr);
		
		String result = networkService.getResult(map);
		Map<String, String> mapResult = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;
	}
	
	/**修改用户帐号确认
	 * @param userId
	 * @param authCode
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> updateAccountSecond(String userId, String authCode) throws JsondataException, NetworkException, NetworkConnectException {
		// Sends the user id with the auth code under "uc_UpdateAccountSecond". The local record
		// still holds the old account after this call.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);
		paramters.put("authCode", authCode);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "uc_UpdateAccountSecond");
		map.put("param", paramStr);
		
		String result = networkService.getResult(map);
		Map<String, String> mapResult = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;
	}
	/**修改用户头像
	 * @param inputStream
	 * @param userId
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> updateUserImage(InputStream inputStream, String userId) throws JsondataException, NetworkException, NetworkConnectException  {
		// The avatar stream is sent as the single element of a list through the upload overload of
		// getResult. This method does not close the stream, so the caller still owns it.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "uc_UploadAvatar");
		map.put("param", paramStr);
		
		// A one-element list, because the upload overload of getResult takes a list of streams.
		List<InputStream> inputStreams = new ArrayList<InputStream>();
		inputStreams.add(inputStream);
		String result = networkService.getResult(map, inputStreams);
		Map<String, String> mapResult = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;
	}
	/**获取修改密码验证码
	 * @param account
	 * @param accountType
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> sendAuthCodeOfFindPwd(String account, int accountType) throws JsondataException, NetworkException, NetworkConnectException {
		// Unlike resGetAuthCode, the accountType goes in as an Integer.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("account", account);
		paramters.put("accountType", accountType);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "findPwd_SendAuthCode");
		map.put("param", paramStr);
		String result = networkService.getResult(map);
		Map<String, String> mapResult = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;
	}
	
	/**验证验证码
	 * @param account
	 * @param authCode
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> checkAuthCodeOfFindPwd(String account, String authCode) throws JsondataException, NetworkException, NetworkConnectException {
		// Sends the account with the code the user typed under "findPwd_CheckAuthCode"; the
		// verdict comes back as the usual result map.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("account", account);
		paramters.put("authCode", authCode);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "findPwd_CheckAuthCode");
		map.put("param", paramStr);
		String result = networkService.getResult(map);
		
		Map<String, String> mapResult = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;
	}
	
	/**
	 * 通过帐号修改密码
	 * @param account
	 * @param password
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> updatePasswordOfFindPwd(String account, String password) throws JsondataException, NetworkException, NoSuchAlgorithmException, NetworkConnectException {
		Map<String, Object> paramters = new HashMap<String, Object>();
		
		paramters.put("account", account);
		// The same default-charset, MD5 and Base64 steps as registration and login. A null
		// password throws NullPointerException here.
		paramters.put("password", Base64Coder.encode(MessageDigest.getInstance("MD5").digest(password.getBytes())));
		
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "findPwd_ChangePassword");
		map.put("param", paramStr);
		String result = networkService.getResult(map);
		Map<String, String> mapResult = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;
	}
	

	/**
	 * Looks up the current user id through a fresh PreferStore and loads that row. It needs a
	 * stored row for the current user, and reports true when schoolId is anything other than -1.
	 */
	public boolean isSchoolSet() {
		PreferStore preferStore = new PreferStore(mContext);
		UserInfo userInfo = DaoManager.getInstance().getUserDao().getUserInfo(preferStore.getCurrentUserId());
		return userInfo.getSchoolId() != -1;
	}
	
	
	/**
	 * 第三方登录
	 * @param user 第三方用户信息（账号类型、三方id等）
	 */
	public Map<String, String> thirdPartLogin(UserInfo user) throws JsondataException,
			NetworkException, NetworkConnectException, JSONException {
		//第三方登录直接关闭数据库
		DaoManager.getInstance().closeUserDB();
		// The user database is already closed. A third-party user is registered or signed in
		// through the same "reg_AddUser" service as registration, sending thirdPartyId and no
		// password. The grade choice follows the same phase rule as resAddUserToServer.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("accountType", String.valueOf(user.getAccountType()));
		paramters.put("userName", user.getUserName());
		paramters.put("thirdPartyId", user.getOpenId());
		paramters.put("channel", mContext.getString(R.string.channel_id));
		paramters.put("version", PhoneUtils.getVersionName());
		// Only the unique id is sent here, without the "_" and device id suffix used at
		// registration.
		paramters.put("reg_device_id", PhoneUtils.getDeviceUniqueId());
		int phaseId = user.getStudyPhase();
		paramters.put("phaseId", phaseId);
		if (phaseId == Constant.PhaseType.JUNIOR_TYPE) {
			paramters.put("gradeId", String.valueOf(user.getGradeId()));
		} else {
			paramters.put("gradeId", String.valueOf(user.getSeniorGradeId()));
		}
		
		// Sex is sent only when known, that is, when it is not -1.
		if (user.getSex() != -1) {
			paramters.put("sex", user.getSex());
		}
		
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);

		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "reg_AddUser");
		map.put("param", paramStr);
		String loginResult = networkService.getResult(map);
		// contentJson is kept outside the try so the success branch can read the nested user info
		// from it again.
		Map<String, Object> resultMap = null;
		String contentJson = null;

		if (loginResult != null) {
			try {
				contentJson = UplusUtils.getContentJson(loginResult);
				resultMap = UplusUtils.json2Map(contentJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, String> loginResultMap = new HashMap<String, String>();
		if (resultMap != null && resultMap.size() > 0) {

			// The code handling mirrors login: "110" succeeds, "90" gets the login-failed text,
			// and other codes are translated.
			Object resultCode = resultMap.get("_APP_RESULT_OPT_CODE");
			loginResultMap.put("resultCode", resultCode.toString());
			if (!("110".equals(resultCode.toString()))) {
				if ("90".equals(resultCode)) {
					loginResultMap.put("errorMsg",
							mContext.getString(R.string.login_failed));
				} else {
					loginResultMap.put("errorMsg", UplusUtils
							.getErrorMsgByCode(resultCode.toString(), mContext));
				}
			} else {
				// Here setup runs inside the try, so a missing "_APP_RESULT_OPT_USER_INFO" key or
				// a bad field ends in the data-load error text, not in an exception. The user info
				// arrives as a nested JSON string and is parsed a second time.
				try {
					if (contentJson != null) {
						JSONObject json = new JSONObject(contentJson);
						String userInfo = json
								.getString("_APP_RESULT_OPT_USER_INFO");
						setup(UplusUtils.json2Map(userInfo), user);
					}

					// This saves by openId and does not call saveUserName or set the current user
					// in UserInfoManager, unlike the password login.
					saveThirdPartUserInfo(user);

				} catch (Exception e) {
					e.printStackTrace();
					loginResultMap.put("errorMsg",
							mContext.getString(R.string.data_loaded_failed));

				}
			}
		}
		return loginResultMap;
	}
	
	// 保存第三方账户信息，已有则更新
	public void saveThirdPartUserInfo(UserInfo userInfo) {
		// The lookup is by openId, but an existing row is updated by the accountId that setup
		// copied from the reply. Preset data is imported here while the imported flag is false.
		UserInfoDao userDao = DaoManager.getInstance().getUserDao();
		UserInfo oldInfo = userDao.getUserInfoByOpenId(userInfo.getOpenId());
		if (oldInfo == null) {
			userDao.insertUserInfo(userInfo);
		} else {
			ContentValues values = new ContentValues();
			loadInfoToContentValues(values, userInfo);
			userDao.updateUserInfo(values, userInfo.getAccountId());
		}
		if(!ps.getDataImportedFlag()){
			DataImportBusiness dataBusiness=new DataImportBusiness();
			dataBusiness.addPresetData();
		}
	}
	
	// 通过openId从服务端获取userInfo数据
	public  UserInfo getUserInfoByOpenId(String openId,int accountType) throws JsondataException, NetworkException,
			NetworkConnectException {


		// Asks "get_UserInfoByThirdInfo" for the user bound to this third-party id. It returns
		// null on a null response, a non-"110" code, empty data, or any exception, which is logged
		// at info level.
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("accountType", String.valueOf(accountType));
		paramters.put("thirdPartyId", openId);

		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);

		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "get_UserInfoByThirdInfo");
		map.put("param", paramStr);
		String loginResult = networkService.getResult(map);

		UserInfo userInfo=null;
		if (loginResult != null) {
			try {
				String contentJson = UplusUtils.getContentJson(loginResult);
				Map<String, Object> resultMap = UplusUtils.json2Map(contentJson);
				// The code check runs before the data is read, so any reply other than "110"
				// yields null.
				if (resultMap != null && resultMap.size() > 0
						&& "110".equals(resultMap.get("_APP_RESULT_OPT_CODE").toString())) {
					if (contentJson != null) {
						JSONObject json = new JSONObject(contentJson);
						String userInfoString = json.getString("_APP_RESULT_OPT_DATA");
						if(!TextUtils.isEmpty(userInfoString)){
							userInfo=new UserInfo();
							// The user is filled into a fresh object, but setup still writes the
							// current user id and session values to PreferStore.
							setup(UplusUtils.json2Map(userInfoString), userInfo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				userInfo=null;
				LogUtil.i(TAG, "getUserInfoByOpenId no thirdPart userinfo ");
			}
		}
		if (userInfo != null) {
			// Account type and openId are set from the arguments after setup, so they are present
			// even when the reply lacks them.
			userInfo.setAccountType(accountType);
			userInfo.setOpenId(openId);
		}
		return userInfo;
	}
	public boolean checkEmailAccount(String emailAccount) throws JsondataException, NetworkException, NetworkConnectException,
			JSONException {
		// Checks whether an email is taken. It queries the same service as getUserInfoByOpenId,
		// but with accountType 0 and the email under "account" instead of "thirdPartyId". A
		// JSONException from the reply is not caught and reaches the caller.
		boolean found = false;
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("accountType", String.valueOf(0));
		paramters.put("account", emailAccount);

		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);

		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "get_UserInfoByThirdInfo");
		map.put("param", paramStr);
		String resultJson = networkService.getResult(map);
		String resultData = null;
		if (resultJson != null) {
			String content = UplusUtils.getContentJson(resultJson);
			JSONObject json = new JSONObject(content);
			resultData = json.getString("_APP_RESULT_OPT_DATA");
		}
		// A JSON null in the data field comes back as the text "null" and counts as not found. A
		// null response also gives false.
		if (resultData != null && !resultData.equals("null")) {
			found = true;
		}
		return found;
	}
	private void saveUserName(String userName) {
		// Keeps the last two distinct accounts used, with the second slot holding the most recent
		// once both are filled. For example, with slots A and B, logging in as C gives B and C,
		// and then logging in as B gives C and B. A repeat login of the newest account leaves the
		// slots unchanged.
		PreferStore ps = new PreferStore(mContext);
		String ps_account = ps.getFirestAccount();
		String ps_account2 = ps.getSecondAccount();

		// Both slots empty: the account takes the first slot.
		if (ps_account.equals(PreferStore.NOACCOUNT)
				&& ps_account2.equals(PreferStore.NOACCOUNT))
			ps.saveFirstAccount(userName);
		else if (ps_account2.equals(PreferStore.NOACCOUNT)
				&& !ps_account.equals(userName)) {
			ps.saveSecondAccount(userName);
		} else if (ps_account2.equals(PreferStore.NOACCOUNT)
				&& ps_account.equals(userName)) {
			ps.saveFirstAccount(userName);
		} else if (userName.equals(ps_account2)) {
			ps.saveSecondAccount(userName);
		} else if (userName.equals(ps_account)) {
			// The account is in the first slot: the two accounts swap, so it becomes the newest.
			ps.saveFirstAccount(ps_account2);
			ps.saveSecondAccount(userName);
		} else {
			// A third account drops the older one and becomes the newest.
			ps.saveFirstAccount(ps_account2);
			ps.saveSecondAccount(userName);
		}

	}
	
	public List<School> getAllColleges() {
		// Reads every school from the local college table through CollegeDao; there is no network
		// call.
		CollegeDao collegeDao = DaoManager.getInstance().getCollegeDao();
		return collegeDao.getColleges();
	}
	
	public List<School> getCollegesByName(String name) {
		// Hands the name straight to CollegeDao's search; how it matches is up to that DAO.
		CollegeDao collegeDao = DaoManager.getInstance().getCollegeDao();
		return collegeDao.getCollegesByName(name);
	}

}
