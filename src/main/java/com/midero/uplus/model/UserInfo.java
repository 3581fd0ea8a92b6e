/*
 * Mutable user profile with account details, personal data, and two parallel sets of school
 * fields. The base set covers grade, school, province, city, volunteerOne and volunteerTwo, and a
 * matching set repeats them with the prefix senior. Each entry appears both as a name string and
 * as an int id, for example provinceName with provinceId. Every int field starts at -1, so an
 * unset value can be told apart from 0, while String fields start as null. Each field has one
 * getter and one setter, and none of them validates.
 */
package com.midero.uplus.model;

/**
 * 用户信息，int 字段未设置时为 -1
 */
public class UserInfo {
	/**
	 * accountId and account are separate strings, and setting one never changes the other.
	 */
	private String accountId;
	private String account;
	private String pwd;
	private String userName;
	private String openId;
	/**
	 * The base grade name has no Name suffix. Even so, it pairs with gradeId just as
	 * seniorGradeName pairs with seniorGradeId.
	 */
	private String grade;
	private String schoolName;
	private String volunteerOneName;
	private String volunteerTwoName;
	private String qq;
	private String phoneNum;
	private String provinceName;
	private String cityName;
	private String createTime;
	/**
	 * The senior name fields mirror the base names above, and each one has a matching senior id
	 * below, for example seniorCityName with seniorCityId.
	 */
	private String seniorSchoolName;
	private String seniorProvinceName;
	private String seniorCityName;
	private String seniorVolunteerOneName;
	private String seniorVolunteerTwoName;
	private String seniorGradeName;
	/**
	 * Because of the lower-case e and upper-case M, the accessors are named geteMail and seteMail.
	 * Any tool that derives property names from accessor names sees a property called eMail, so
	 * renaming only the field or only an accessor breaks that match.
	 */
	private String eMail;
	/**
	 * The value -1 marks unset, and 0 may be a real value, so a check for unset has to compare
	 * with -1. For example, a fresh UserInfo returns -1 from getGradeId until setGradeId is
	 * called.
	 */
	private int accountType = -1;
	private int accountState = -1;
	/**
	 * This stays -1 until set; no other value is given a meaning in this class.
	 */
	private int sex = -1;
	private int gradeId = -1;
	private int schoolId = -1;
	private int provinceId = -1;
	private int cityId = -1;
	private int volunteerOneId = -1;
	private int volunteerTwoId = -1;
	/**
	 * studyPhase stands outside the two paired groups and also starts at -1.
	 */
	private int studyPhase = -1;
	/**
	 * The senior ids mirror gradeId through volunteerTwoId. The two groups are independent fields,
	 * so updating a base id never touches its senior counterpart, and the reverse holds too.
	 */
	private int seniorGradeId = -1;
	private int seniorSchoolId = -1;
	private int seniorProvinceId = -1;
	private int seniorCityId = -1;
	private int seniorVolunteerOneId = -1;
	private int seniorVolunteerTwoId = -1;

	/**
	 * The getters return stored values as they are. The setters accept any value, including null
	 * or an int below -1, without checks.
	 */
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getVolunteerOneName() {
		return volunteerOneName;
	}

	public void setVolunteerOneName(String volunteerOneName) {
		this.volunteerOneName = volunteerOneName;
	}

	public String getVolunteerTwoName() {
		return volunteerTwoName;
	}

	public void setVolunteerTwoName(String volunteerTwoName) {
		this.volunteerTwoName = volunteerTwoName;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSeniorSchoolName() {
		return seniorSchoolName;
	}

	public void setSeniorSchoolName(String seniorSchoolName) {
		this.seniorSchoolName = seniorSchoolName;
	}

	public String getSeniorProvinceName() {
		return seniorProvinceName;
	}

	public void setSeniorProvinceName(String seniorProvinceName) {
		this.seniorProvinceName = seniorProvinceName;
	}

	public String getSeniorCityName() {
		return seniorCityName;
	}

	public void setSeniorCityName(String seniorCityName) {
		this.seniorCityName = seniorCityName;
	}

	public String getSeniorVolunteerOneName() {
		return seniorVolunteerOneName;
	}

	public void setSeniorVolunteerOneName(String seniorVolunteerOneName) {
		this.seniorVolunteerOneName = seniorVolunteerOneName;
	}

	public String getSeniorVolunteerTwoName() {
		return seniorVolunteerTwoName;
	}

	public void setSeniorVolunteerTwoName(String seniorVolunteerTwoName) {
		this.seniorVolunteerTwoName = seniorVolunteerTwoName;
	}

	public String getSeniorGradeName() {
		return seniorGradeName;
	}

	public void setSeniorGradeName(String seniorGradeName) {
		this.seniorGradeName = seniorGradeName;
	}

	/**
	 * This returns -1 if setAccountType has never been called. The same applies to every other int
	 * getter below.
	 */
	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public int getAccountState() {
		return accountState;
	}

	public void setAccountState(int accountState) {
		this.accountState = accountState;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getVolunteerOneId() {
		return volunteerOneId;
	}

	public void setVolunteerOneId(int volunteerOneId) {
		this.volunteerOneId = volunteerOneId;
	}

	public int getVolunteerTwoId() {
		return volunteerTwoId;
	}

	public void setVolunteerTwoId(int volunteerTwoId) {
		this.volunteerTwoId = volunteerTwoId;
	}

	public int getStudyPhase() {
		return studyPhase;
	}

	public void setStudyPhase(int studyPhase) {
		this.studyPhase = studyPhase;
	}

	public int getSeniorGradeId() {
		return seniorGradeId;
	}

	public void setSeniorGradeId(int seniorGradeId) {
		this.seniorGradeId = seniorGradeId;
	}

	public int getSeniorSchoolId() {
		return seniorSchoolId;
	}

	public void setSeniorSchoolId(int seniorSchoolId) {
		this.seniorSchoolId = seniorSchoolId;
	}

	public int getSeniorProvinceId() {
		return seniorProvinceId;
	}

	public void setSeniorProvinceId(int seniorProvinceId) {
		this.seniorProvinceId = seniorProvinceId;
	}

	public int getSeniorCityId() {
		return seniorCityId;
	}

	public void setSeniorCityId(int seniorCityId) {
		this.seniorCityId = seniorCityId;
	}

	public int getSeniorVolunteerOneId() {
		return seniorVolunteerOneId;
	}

	public void setSeniorVolunteerOneId(int seniorVolunteerOneId) {
		this.seniorVolunteerOneId = seniorVolunteerOneId;
	}

	public int getSeniorVolunteerTwoId() {
		return seniorVolunteerTwoId;
	}

	public void setSeniorVolunteerTwoId(int seniorVolunteerTwoId) {
		this.seniorVolunteerTwoId = seniorVolunteerTwoId;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}
}
