/*
 * Mutable record of one downloadable resource. It holds the name, description, source URL, size,
 * type, price and download status, plus the directory and file name it is saved under and whether
 * it needs an update. A resource can contain child resources of the same type, which forms a tree
 * of any depth. Nothing here walks that tree or keeps parent links.
 */
package com.midero.uplus.model;

import java.util.List;

/**
 * 资源下载记录
 */
public class ResDownloadInfo {
	private String id;
	private String resourceName;
	private String description;
	private String resourceUrl;
	private long resourceSize;
	private int resourceType;
	// 下载状态
	private int status;
	private float price;
	private int newOrOld;
	// 子资源
	private List<ResDownloadInfo> childResources;
	// 文件保存目录
	private String fileDir;
	private String fileName;
	// 1：需要更新
	private int needUpdate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public long getResourceSize() {
		return resourceSize;
	}

	public void setResourceSize(long resourceSize) {
		this.resourceSize = resourceSize;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getNewOrOld() {
		return newOrOld;
	}

	public void setNewOrOld(int newOrOld) {
		this.newOrOld = newOrOld;
	}

	public List<ResDownloadInfo> getChildResources() {
		return childResources;
	}

	public void setChildResources(List<ResDownloadInfo> childResources) {
		this.childResources = childResources;
	}

	public String getFileDir() {
		return fileDir;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	/**
	 * 子资源以 id 串联保存
	 */
	@Override
	public String toString() {
		// This returns just the id, or null when no id is set. For example, children with ids a
		// and b print through List.toString as [a, b].
		return id;
	}
}
