/*
 * Store commodity mapped by Jackson, where each field is bound by @JsonProperty to a key with the
 * same name and unknown keys are ignored. Most descriptive attributes come in pairs: a display
 * string such as subject, publisher, fascicule or gradelevel, next to a numeric id such as
 * subjectId, publisherId, fasciculeId or gradeId. The descriptionId holds the id of the
 * commodity's description, the same kind of key ComDescription holds. Every field also has a
 * public setter, so an instance can be built or changed locally without JSON.
 */
package com.midero.uplus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 商品（书城中的资源）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Commidity {
	// 商品id
	@JsonProperty("commidityId")
	private String commidityId;
	@JsonProperty("name")
	private String name;
	// 资源id
	@JsonProperty("resId")
	private String resId;
	// 关联的包或试卷id
	@JsonProperty("relationId")
	private String relationId;
	@JsonProperty("subject")
	private String subject;
	/**
	 * Both the field and the key are spelled gradelevel with a lower-case l. Jackson matches keys
	 * case-sensitively by default, so the key has to match the server's spelling exactly.
	 */
	@JsonProperty("gradelevel")
	private String gradelevel;
	// 商品类型
	@JsonProperty("type")
	private int type;
	@JsonProperty("fascicule")
	private String fascicule;
	@JsonProperty("publisher")
	private String publisher;
	// 封面地址
	@JsonProperty("cover")
	private String cover;
	// 资源包大小
	@JsonProperty("size")
	private Long size;
	@JsonProperty("count")
	private int count;
	// 资源包下载地址
	@JsonProperty("resourceLocation")
	private String resourceLocation;
	@JsonProperty("area")
	private String area;
	/**
	 * This field is a primitive int, so an absent year is read as 0 rather than null. The same
	 * holds for type, count, recommendation, status and every other int field in this class.
	 */
	@JsonProperty("year")
	private int year;
	@JsonProperty("version")
	private String version;
	// 商品描述id
	@JsonProperty("descriptionId")
	private String descriptionId;
	@JsonProperty("recommendation")
	private int recommendation;
	/**
	 * Kept as the server's text; nothing here turns it into a date.
	 */
	@JsonProperty("releaseTime")
	private String releaseTime;
	/**
	 * The price is held as a String, so it keeps the server's exact text. Any arithmetic on it
	 * needs an explicit parse, and a non-numeric value fails only at that point.
	 */
	@JsonProperty("price")
	private String price;
	@JsonProperty("status")
	private int status;
	@JsonProperty("recommendationOrder")
	private int recommendationOrder;
	@JsonProperty("subjectId")
	private int subjectId;
	@JsonProperty("publisherId")
	private int publisherId;
	@JsonProperty("fasciculeId")
	private int fasciculeId;
	@JsonProperty("gradeId")
	private int gradeId;
	@JsonProperty("publisherOrder")
	private int publisherOrder;

	/**
	 * The accessors below read and write fields directly, with no validation or copying. A null
	 * passed to any String setter is stored as it is.
	 */
	public String getCommidityId() {
		return commidityId;
	}

	public void setCommidityId(String commidityId) {
		this.commidityId = commidityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getGradelevel() {
		return gradelevel;
	}

	public void setGradelevel(String gradelevel) {
		this.gradelevel = gradelevel;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFascicule() {
		return fascicule;
	}

	public void setFascicule(String fascicule) {
		this.fascicule = fascicule;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * This can return null when the JSON had no size or set it to null; callers assigning it to a
	 * long must check first.
	 */
	public Long getSize() {
		return size;
	}

	/**
	 * Passing null clears the size, which then reads back as null.
	 */
	public void setSize(Long size) {
		this.size = size;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getResourceLocation() {
		return resourceLocation;
	}

	public void setResourceLocation(String resourceLocation) {
		this.resourceLocation = resourceLocation;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescriptionId() {
		return descriptionId;
	}

	public void setDescriptionId(String descriptionId) {
		this.descriptionId = descriptionId;
	}

	public int getRecommendation() {
		return recommendation;
	}

	public void setRecommendation(int recommendation) {
		this.recommendation = recommendation;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRecommendationOrder() {
		return recommendationOrder;
	}

	public void setRecommendationOrder(int recommendationOrder) {
		this.recommendationOrder = recommendationOrder;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public int getFasciculeId() {
		return fasciculeId;
	}

	public void setFasciculeId(int fasciculeId) {
		this.fasciculeId = fasciculeId;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getPublisherOrder() {
		return publisherOrder;
	}

	public void setPublisherOrder(int publisherOrder) {
		this.publisherOrder = publisherOrder;
	}
}
