/*
 * Stores and reads user accounts in the SQLite table user_account, copying each column to or from
 * a UserInfo object. insertUserInfo turns the object's fields into ContentValues. getUserInfo and
 * getUserInfoByOpenId run a bound-parameter query and pass each row to loadInfo, which fills a new
 * UserInfo. updateUserInfo and delete pick rows by accountId. Every method uses the one database
 * handle given to the constructor, and the column names written in insertUserInfo must match the
 * ones loadInfo reads.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midero.uplus.model.UserInfo;

public class UserInfoDao implements ColumnName.UserInfoColumn {
	/**
	 * Shared by every method; this class neither opens nor closes it, so the caller must keep it
	 * open while the DAO is in use.
	 */
	private SQLiteDatabase db;

	public UserInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void insertUserInfo(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put("accountId", userInfo.getAccountId());
		values.put("account", userInfo.getAccount());
		values.put("accountType", userInfo.getAccountType());
		values.put("cityName", userInfo.getCityName());
		values.put("cityId", userInfo.getCityId());
		values.put("eMail", userInfo.geteMail());
		values.put("grade", userInfo.getGrade());
		values.put("gradeId", userInfo.getGradeId());
		values.put("schoolName", userInfo.getSchoolName());
		values.put("schoolId", userInfo.getSchoolId());
		values.put("sex", userInfo.getSex());
		values.put("phoneNum", userInfo.getPhoneNum());
		values.put("qq", userInfo.getQq());
		values.put("provinceName", userInfo.getProvinceName());
		values.put("provinceId", userInfo.getProvinceId());
		// 密码不存到本地
		values.putNull("pwd");
		values.put("accountState", userInfo.getAccountState());
		values.put("userName", userInfo.getUserName());
		values.put("volunteerOneId", userInfo.getVolunteerOneId());
		values.put("volunteerOneName", userInfo.getVolunteerOneName());
		values.put("volunteerTwoId", userInfo.getVolunteerTwoId());
		values.put("volunteerTwoName", userInfo.getVolunteerTwoName());
		// The column is phase_id while the property is studyPhase; loadInfo maps it back the same
		// way.
		values.put("phase_id", userInfo.getStudyPhase());
		values.put("seniorSchoolId", userInfo.getSeniorSchoolId());
		values.put("seniorSchoolName", userInfo.getSeniorSchoolName());
		values.put("seniorVolunteerOneId", userInfo.getSeniorVolunteerOneId());
		values.put("seniorVolunteerOneName", userInfo.getSeniorVolunteerOneName());
		values.put("seniorVolunteerTwoId", userInfo.getSeniorVolunteerTwoId());
		values.put("seniorVolunteerTwoName", userInfo.getSeniorVolunteerTwoName());
		values.put("seniorGradeId", userInfo.getSeniorGradeId());
		values.put("seniorGradeName", userInfo.getSeniorGradeName());
		values.put("seniorProvinceId", userInfo.getSeniorProvinceId());
		values.put("seniorProvinceName", userInfo.getSeniorProvinceName());
		values.put("seniorCityId", userInfo.getSeniorCityId());
		values.put("seniorCityName", userInfo.getSeniorCityName());
		values.put("createTime", userInfo.getCreateTime());
		values.put("openId", userInfo.getOpenId());

		// SQLiteDatabase.insert returns -1 instead of throwing on a constraint or write error, and
		// the result is discarded here, so the caller learns nothing of the outcome.
		db.insert("user_account", null, values);
	}

	/**
	 * The caller supplies column-name keys in values. A null id skips the update entirely;
	 * otherwise every row with that accountId is changed, not just the first.
	 */
	public void updateUserInfo(ContentValues values, String id) {
		if (id != null) {
			db.update("user_account", values, "accountId = ?",
					new String[] { id });
		}
	}

	public UserInfo getUserInfo(String uId) {
		UserInfo userInfo = null;
		String sql = "SELECT * FROM user_account where accountId = ?";
		// The id is bound as a parameter rather than joined into the SQL, so quotes in uId cannot
		// alter the query.
		Cursor c = db.rawQuery(sql, new String[] { uId });
		if (c != null) {
			// Each matching row replaces the previous object, so with two rows for the same
			// accountId the second one read is returned; with no rows the method returns null.
			while (c.moveToNext()) {
				userInfo = new UserInfo();
				loadInfo(userInfo,c);
			}
			c.close();
		}
		return userInfo;
	}

	/**
	 * Reads the cursor's current row by column name, so the caller must already have moved the
	 * cursor onto a row.
	 */
	private void loadInfo(UserInfo userInfo, Cursor c) {
		userInfo.setAccountId(c.getString(c.getColumnIndex("accountId")));
		userInfo.setAccount(c.getString(c.getColumnIndex("account")));
		userInfo.setAccountState(c.getInt(c
				.getColumnIndex("accountState")));
		userInfo.setAccountType(c.getInt(c
				.getColumnIndex("accountType")));
		userInfo.setCityName(c.getString(c
				.getColumnIndex("cityName")));
		// For a NULL value, getInt on an SQLite cursor yields 0, so unset numeric fields such as
		// cityId come back as 0 rather than null.
		userInfo.setCityId(c.getInt(c.getColumnIndex("cityId")));
		userInfo.seteMail(c.getString(c
				.getColumnIndex("eMail")));
		userInfo.setGradeId(c.getInt(c.getColumnIndex("gradeId")));
		userInfo.setGrade(c.getString(c
				.getColumnIndex("grade")));
		userInfo.setPhoneNum(c.getString(c
				.getColumnIndex("phoneNum")));
		userInfo.setProvinceName(c.getString(c
				.getColumnIndex("provinceName")));
		userInfo.setProvinceId(c.getInt(c
				.getColumnIndex("provinceId")));
		// Rows written by insertUserInfo hold NULL here, so pwd is null after loading them.
		userInfo.setPwd(c.getString(c
				.getColumnIndex("pwd")));
		userInfo.setSex(c.getInt(c
				.getColumnIndex("sex")));
		userInfo.setSchoolId(c.getInt(c
				.getColumnIndex("schoolId")));
		userInfo.setSchoolName(c.getString(c
				.getColumnIndex("schoolName")));
		userInfo.setQq(c.getString(c
				.getColumnIndex("qq")));
		userInfo.setUserName(c.getString(c
				.getColumnIndex("userName")));
		userInfo.setVolunteerOneId(c.getInt(c
				.getColumnIndex("volunteerOneId")));
		userInfo.setVolunteerOneName(c.getString(c
				.getColumnIndex("volunteerOneName")));
		userInfo.setVolunteerTwoId(c.getInt(c
				.getColumnIndex("volunteerTwoId")));
		userInfo.setVolunteerTwoName(c.getString(c
				.getColumnIndex("volunteerTwoName")));
		userInfo.setStudyPhase(c.getInt(c
				.getColumnIndex("phase_id")));
		userInfo.setSeniorSchoolId(c.getInt(c
				.getColumnIndex("seniorSchoolId")));
		userInfo.setSeniorSchoolName(c.getString(c
				.getColumnIndex("seniorSchoolName")));
		userInfo.setSeniorProvinceId(c.getInt(c
				.getColumnIndex("seniorProvinceId")));
		userInfo.setSeniorProvinceName(c.getString(c
				.getColumnIndex("seniorProvinceName")));
		userInfo.setSeniorCityId(c.getInt(c
				.getColumnIndex("seniorCityId")));
		userInfo.setSeniorCityName(c.getString(c
				.getColumnIndex("seniorCityName")));
		userInfo.setSeniorGradeId(c.getInt(c
				.getColumnIndex("seniorGradeId")));
		userInfo.setSeniorGradeName(c.getString(c
				.getColumnIndex("seniorGradeName")));
		userInfo.setSeniorVolunteerOneId(c.getInt(c
				.getColumnIndex("seniorVolunteerOneId")));
		userInfo.setSeniorVolunteerOneName(c.getString(c
				.getColumnIndex("seniorVolunteerOneName")));
		userInfo.setSeniorVolunteerTwoId(c.getInt(c
				.getColumnIndex("seniorVolunteerTwoId")));
		userInfo.setSeniorVolunteerTwoName(c.getString(c
				.getColumnIndex("seniorVolunteerTwoName")));
		userInfo.setCreateTime(c.getString(c
				.getColumnIndex("createTime")));
		userInfo.setOpenId(c.getString(c.getColumnIndex("openId")));
	}
	
	public UserInfo getUserInfoByOpenId(String openId){
		UserInfo userInfo = null;
		String sql = "SELECT * FROM user_account where openId = ?";
		Cursor c = db.rawQuery(sql, new String[] { openId });
		if (c != null) {
			// As in getUserInfo, the last row matching openId wins, and no match returns null.
			while (c.moveToNext()) {
				userInfo = new UserInfo();
				loadInfo(userInfo, c);
			}
			c.close();
		}
		return userInfo;
	}

	/**
	 * Removes every row with this accountId; if none matches, nothing changes and no error is
	 * raised.
	 */
	public void delete(String uId) {
		db.delete("user_account", "accountId = ?",
				new String[] { uId });
	}

}
