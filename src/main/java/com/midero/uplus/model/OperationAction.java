/*
 * Describes one activity read from JSON: ids, banner and link addresses, template and activity
 * types, and share text. Only the JSON-mapped fields and the favourite flag travel through a
 * Parcel. The images, key, update time and problem package stay in memory only, and they come back
 * as defaults after unparcelling. needUpdate compares the stored update time with the clock to
 * tell when the data is ten minutes old or more.
 */
package com.midero.uplus.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OperationAction implements Parcelable {
	private static final long serialVersionUID = 1l;
	/**
	 * Values to compare against activityType and templateType. The setters accept any int.
	 */
	public static final int ACTIVITY_TYPE_NORMAL = 932;
	public static final int ACTIVITY_TYPE_NOTICE = 933;
	public static final int TEMPLATE_TYPE_PICTURE_TEXT = 935;
	public static final int TEMPLATE_TYPE_QUESTION = 936;
	
	@JsonProperty("activityId")
	private String activityId;
	@JsonProperty("activityName")
	private String activityName;
	@JsonProperty("clientBanner")
	private String clientBanner;
	@JsonProperty("linkAddress")
	private String linkAddress;
	@JsonProperty("templateType")
	private int templateType;
	@JsonProperty("activityType")
	private int activityType;
	@JsonProperty("sharePic")
	private String sharePic;
	@JsonProperty("shareWord")
	private String shareWord;
	/**
	 * JsonIgnore keeps these runtime-only fields out of JSON in both directions.
	 */
	@JsonIgnore
	private Bitmap bannerImg;
	
	@JsonIgnore
	private Bitmap shareImg;
	
	@JsonIgnore
	private String key;
	@JsonIgnore
	private long updateTime;
	@JsonIgnore
	private ProblemPackage problemPackage;
	@JsonIgnore
	private boolean isFavor;
	
	/**
	 * 1000 × 60 × 10 = 600000 milliseconds, which is ten minutes. The long literal makes the
	 * product a long.
	 */
	private static final long AVAILABLE_MINUTE = 1000l * 60 * 10;
	
	public OperationAction() {
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getClientBanner() {
		return clientBanner;
	}

	public void setClientBanner(String clientBanner) {
		this.clientBanner = clientBanner;
	}

	public String getLinkAddress() {
		return linkAddress;
	}

	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}

	public int getTemplateType() {
		return templateType;
	}

	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public Bitmap getBannerImg() {
		return bannerImg;
	}

	public void setBannerImg(Bitmap bannerImg) {
		this.bannerImg = bannerImg;
	}

	public String getSharePic() {
		return sharePic;
	}

	public void setSharePic(String sharePic) {
		this.sharePic = sharePic;
	}

	public String getShareWord() {
		return shareWord;
	}

	public void setShareWord(String shareWord) {
		this.shareWord = shareWord;
	}

	public Bitmap getShareImg() {
		return shareImg;
	}
	
	public void setShareImg(Bitmap shareImg) {
		this.shareImg = shareImg;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	public ProblemPackage getProblemPackage() {
		return problemPackage;
	}

	public void setProblemPackage(ProblemPackage problemPackage) {
		this.problemPackage = problemPackage;
	}
	
	public boolean isFavor() {
		return isFavor;
	}

	public void setFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	@Override
	public String toString() {
		return "OperationAction [activityId=" + activityId + ", activityName="
				+ activityName + ", templateType=" + templateType
				+ ", activityType=" + activityType + ", clientBanner="
				+ clientBanner + ", linkAddress=" + linkAddress + ", sharePic="
				+ sharePic + ", shareWord=" + shareWord + ", updateTime=" + updateTime + ", isFavor=" + isFavor
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in createFromParcel exactly, because Parcel values
	 * are read by position. A new field has to be added at the same place in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(activityId);
		dest.writeString(activityName);
		dest.writeString(clientBanner);
		dest.writeString(linkAddress);
		dest.writeInt(templateType);
		dest.writeInt(activityType);
		dest.writeString(sharePic);
		dest.writeString(shareWord);
		// The flag is written as a one-element boolean array, and createFromParcel reads it back
		// into an array of the same size.
		boolean[] booleanValues = new boolean[1];
		booleanValues[0] = isFavor;
		dest.writeBooleanArray(booleanValues);
	}

	public static final Parcelable.Creator<OperationAction> CREATOR = new Parcelable.Creator<OperationAction>() {
		@Override
		public OperationAction[] newArray(int size) {
			return new OperationAction[size];
		}

		@Override
		public OperationAction createFromParcel(Parcel in) {
			// Fields that are not in the parcel (the bitmaps, key, updateTime and problemPackage)
			// keep their defaults: null, or 0 for updateTime.
			OperationAction action = new OperationAction();
			action.activityId = in.readString();
			action.activityName = in.readString();
			action.clientBanner = in.readString();
			action.linkAddress = in.readString();
			action.templateType = in.readInt();
			action.activityType = in.readInt();
			action.sharePic = in.readString();
			action.shareWord = in.readString();
			boolean[] booleanValues = new boolean[1];
			in.readBooleanArray(booleanValues);
			action.isFavor = booleanValues[0];
			return action;
		}
	};

	/**
	 * Returns true once at least ten minutes have passed since updateTime. An update 9 minutes ago
	 * gives false, and one 10 minutes ago gives true. While updateTime is still 0, as it is after
	 * unparcelling, the difference is the whole clock value, so the method returns true.
	 */
	public boolean needUpdate() {
		boolean needUpdate = false;
		if (System.currentTimeMillis() - updateTime >= AVAILABLE_MINUTE) {
			needUpdate = true;
		}
		return needUpdate;
	}
}
