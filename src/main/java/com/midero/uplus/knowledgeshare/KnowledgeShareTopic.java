/*
 * Model of one knowledge-share topic that Jackson fills from a JSON object: fields marked
 * @JsonProperty map to the named keys, unknown keys are skipped, and fields marked @JsonIgnore
 * (author info, grade and city names, comments, image bitmaps) are left for callers to set after
 * parsing. Identity rests on id alone through equals and hashCode, while compareTo orders topics
 * newest first by time, so hash-based collections deduplicate by id and sorting arranges topics by
 * creation time. Instances are Serializable, but the bitmap list is transient and is not carried
 * along.
 */
package com.midero.uplus.knowledgeshare;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.midero.uplus.utils.UplusUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName KnowledgeShareTopic
 * 
 * @Description 知识共享话题模型
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class KnowledgeShareTopic implements Serializable, Comparable<KnowledgeShareTopic>{

	/**
	 * Fixed so that serialized topics still deserialize after compatible changes to the class;
	 * changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6476043913886652652L;

	/**
	 * Sole input to equals and hashCode; two topics with the same id are equal regardless of every
	 * other field.
	 */
	@JsonProperty("id")
	private String id;
	
	/**
	 * 用户信息
	 */
	@JsonIgnore
	private UserInfoMini userInfo;

	/**
	 * 创建时间
	 */
	@JsonProperty("timestamp")
	private long time;

	/**
	 * 评论数
	 */
	@JsonProperty("reply_count")
	private int commentCount;

	/**
	 * 文本内容
	 */
	@JsonProperty("content")
	private String contentText;

	/**
	 * 内容图片地址集合
	 */
	@JsonProperty("images")
	private List<String> contentImageUrls;

	/**
	 * 内容图片数据模型（包含尺寸）集合
	 */
	@JsonProperty("view_image_sizes")
	private List<ImageSize> contentImageSizes;

	/**
	 * 知识点id
	 */
	@JsonProperty("knowledge_ids")
	private List<String> knowledgeIds;

	/**
	 * 知识点名称
	 */
	@JsonProperty("knowledge_names")
	private List<String> knowledgeNames;

	/**
	 * 收藏数
	 */
	@JsonProperty("collect_count")
	private int favorCount;

	/**
	 * 点赞数量
	 */
	@JsonProperty("praise_count")
	private int praiseCount;

	/**
	 * 点赞用户头像
	 */
	@JsonProperty("praise_user_logos")
	private List<String> praiseUserLogos;
	
	/**
	 * 问题是否被收藏
	 */
	@JsonProperty("is_my_favorite")
	private boolean isFavor;

	/**
	 * 问题是否被点赞
	 */
	@JsonProperty("is_praised_by_me")
	private boolean isPraise;
	
	/**
	 * 问题类型：好问题，学习笔记，教学经验，求解分享
	 * 见@ContentType
	 */
	@JsonProperty("type_id")
	private int contentType;
	
	/**
	 * 分类：最热，自己的，我的收藏
	 * 见@CategoryType
	 */
	@JsonProperty("group_id")
	private int categoryType;
	
	/**
	 * 问题所属学科类型
	 */
	@JsonProperty("subject_id")
	private int subjectId;
	
	/**
	 * 问题所属学年类型
	 */
	@JsonIgnore
	private String gradeName;
	
	/**
	 * 问题所属城市类型
	 */
	@JsonIgnore
	private String cityName;

	/**
	 * 所属学年id
	 */
	@JsonProperty("grade_id")
	private int gradeId;
	
	/**
	 * 城市id
	 */
	@JsonProperty("city_id")
	private int cityId;
	
	/**
	 * 评论模型列表
	 */
	@JsonIgnore
	private List<KnowledgeShareComment> comments;
	
	/**
	 * Excluded from both Jackson (JsonIgnore) and Java serialization (transient), so it is null
	 * after either kind of deserialization and must be set again by whoever needs decoded images.
	 */
	@JsonIgnore
	private transient List<Bitmap> contentImageBitmaps;
	
	/**
	 * 是否为系统默认问题
	 */
	@JsonProperty("from_system")
	private boolean isSystem;
	
	/**
	 * 获取用户信息 
	 * 
	 * @return 用户信息
	 */
	public UserInfoMini getUserInfo() {
		return userInfo;
	}

	/**
	 * 设置用户信息
	 * 
	 * @param userInfo
	 */
	public void setUserInfo(UserInfoMini userInfo) {
		this.userInfo = userInfo;
	}

	/***
	 * 获取问题id
	 * @return 问题id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置问题id
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取问题发起时间
	 * 
	 * @return 问题发起时间
	 */
	public long getTime() {
		return time;
	}

	/**
	 * 设置问题发起时间
	 * 
	 * @param time
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * 获取评论数量
	 * 
	 * @return 评论数量
	 */
	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * 设置评论数量
	 * 
	 * @param commentCount
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * 获取内容
	 * 
	 * @return 文字内容
	 */
	public String getContentText() {
		return contentText;
	}

	/**
	 * 设置内容
	 * 
	 * @param contentText
	 */
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	/**
	 * 获取图片地址集合
	 * 
	 * @return 图片地址集合
	 */
	public List<String> getContentImageUrls() {
		return contentImageUrls;
	}

	/**
	 * 设置图片地址集合
	 * 
	 * @param contentImageUrls
	 */
	public void setContentImageUrls(List<String> contentImageUrls) {
		this.contentImageUrls = contentImageUrls;
	}
	
	/**
	 * 获取图片宽高集合
	 * 
	 * @return 图片宽高集合
	 */
	public List<ImageSize> getContentImageSizes() {
		return contentImageSizes;
	}

	/**
	 * 设置图片宽高集合
	 * 
	 * @param contentImageSizes
	 */
	public void setContentImageSizes(List<ImageSize> contentImageSizes) {
		this.contentImageSizes = contentImageSizes;
	}

	/**
	 * 获取知识点id集合
	 * 
	 * @return 知识点id集合
	 */
	public List<String> getKnowledgeIds() {
		return knowledgeIds;
	}

	/**
	 * 设置知识点id集合
	 * 
	 * @param knowledgeIds
	 */
	public void setKnowledgeIds(List<String> knowledgeIds) {
		this.knowledgeIds = knowledgeIds;
	}

	/**
	 * 获取知识点名称集合
	 * 
	 * @return 知识点名称集合
	 */
	public List<String> getKnowledgeNames() {
		return knowledgeNames;
	}

	/**
	 * 设置知识点名称集合
	 * 
	 * @param knowledgeNames
	 */
	public void setKnowledgeNames(List<String> knowledgeNames) {
		this.knowledgeNames = knowledgeNames;
	}
	
	/**
	 * 获取被赞的数量
	 * 
	 * @return 被赞的数量
	 */
	public int getPraiseCount() {
		return praiseCount;
	}

	/**
	 * 获取问题被收藏的数量
	 * 
	 * @return 被收藏的数量
	 */
	public int getFavorCount() {
		return favorCount;
	}

	/**
	 * 设置问题被收藏的数量
	 * @param favorCount
	 */
	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}
	
	/**
	 * Holds one of the ContentType codes, or 0 when the JSON had no type_id key, which matches
	 * ContentType.ALL.
	 */
	public int getContentType() {
		return contentType;
	}
	
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Holds one of the CategoryType codes; a missing group_id leaves it 0, equal to
	 * CategoryType.ALL.
	 */
	public int getCategoryType() {
		return categoryType;
	}
	
	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public List<String> getPraiseUserLogos() {
		return praiseUserLogos;
	}
	
	public void setPraiseUserLogos(List<String> praiseUserLogos) {
		this.praiseUserLogos = praiseUserLogos;
	}
	
	public boolean isFavor() {
		return isFavor;
	}

	public void setFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	public boolean isPraise() {
		return isPraise;
	}
	
	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	
	public List<KnowledgeShareComment> getComments() {
		return comments;
	}
	
	public void setComments(List<KnowledgeShareComment> comments) {
		this.comments = comments;
	}

	/**
	 * Reads the time of the last element of comments, so it is the earliest time only while the
	 * list is kept newest first; for comment times [500, 300, 100] it returns 100.
	 */
	public long getCommentEarliestTime(){
		long time = 0;
		// When UplusUtils.isEmpty reports the list as empty the result stays 0.
		if(!UplusUtils.isEmpty(comments)){
			time = comments.get(comments.size() - 1).getTime();
		}
		return time;
	}

	public List<Bitmap> getContentImageBitmaps() {
		return contentImageBitmaps;
	}
	
	public void setContentImageBitmaps(List<Bitmap> contentImageBitmaps) {
		this.contentImageBitmaps = contentImageBitmaps;
	}
	
	public boolean isSystem() {
		return isSystem;
	}
	
	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	/**
	 * Codes carried in type_id and stored in contentType; they are plain int constants, so any
	 * other int from the server is kept as is without validation.
	 */
	public interface ContentType{
		public static final int ALL = 0;
		public static final int EXPERIENCE = 10005;
		public static final int NOTE = 10004;
		public static final int GOOD = 10003;
		public static final int ASK_PROBLEM = 10025;
	}
	
	/**
	 * Codes carried in group_id and stored in categoryType; ALL shares the value 0 with an absent
	 * key.
	 */
	public interface CategoryType{
		public static final int ALL = 0;
		public static final int HOT = 10012;
		public static final int OWN = 10013;
		public static final int FAVOR = 10014;
	}

	/**
	 * Special values for subjectId: 0 (ALL) and -1 (OTHER) sit alongside the subject ids read from
	 * subject_id.
	 */
	public interface SubjectSpecialType{
		public static final int ALL = 0;
		public static final int OTHER = -1;
	}
	
	@Override
	public int hashCode() {
		// Only id contributes, matching equals; for a null id the result is 31 * 1 + 0 = 31, for a
		// non-null id it is 31 + id.hashCode().
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference short-circuits to true.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain
		// KnowledgeShareTopic even with the same id.
		if (getClass() != obj.getClass())
			return false;
		KnowledgeShareTopic other = (KnowledgeShareTopic) obj;
		// Two topics whose ids are both null count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int compareTo(KnowledgeShareTopic another) {
		// The reversed comparison gives descending time: this.time 200 against another.time 100
		// returns -1, so this topic sorts first and sorting puts the newest topic at the front;
		// equal times return 0 even for different ids, unlike equals.
		return another.getTime() < time ? -1 : (another.getTime() == time ? 0 : 1);
	}

	@Override
	public String toString() {
		// Includes the nested comments and bitmap lists, so output length grows with their
		// contents.
		return "KnowledgeShareTopic [userInfo=" + userInfo + ", id=" + id +
				", time=" + time + ", commentCount=" + commentCount + ", contentText="
                + contentText + ", contentImageUrls=" + contentImageUrls + ", contentImageSizes=" + contentImageSizes
                + ", knowledgeIds=" + knowledgeIds + ", knowledgeNames=" + knowledgeNames
                + ", favorCount=" + favorCount + ", praiseCount=" + praiseCount + ", praiseUserLogos=" + praiseUserLogos
                + ", isFavor=" + isFavor + ", isPraise=" + isPraise + ", contentType=" + contentType
                + ", categoryType=" + categoryType + ", subjectId=" + subjectId + ", gradeName=" + gradeName
                + ", cityName=" + cityName + ", gradeId=" + gradeId + ", cityId=" + cityId + ", comments=" + comments
                + ", contentImageBitmaps=" + contentImageBitmaps + ", isSystem=" + isSystem + "]";
	}

}
