/*
 * Describes one download: the file name, the source URL, the local path it is saved under and its
 * total size. All four are plain values set and read through accessors, with no checks or defaults
 * beyond Java's null and 0.
 */
package com.midero.uplus.update;

/**
 * 下载任务
 */
public class TaskInfo {
	private String fileName;
	private String downloadUrl;
	// 本地保存路径
	private String storageLocation;
	private long totalSize;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getStorageLocation() {
		return storageLocation;
	}

	public void setStorageLocation(String storageLocation) {
		this.storageLocation = storageLocation;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
