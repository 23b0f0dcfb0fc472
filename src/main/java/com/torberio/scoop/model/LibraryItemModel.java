/*
 * Mutable bean describing one library item: identifiers, file paths, download progress, purchase
 * and version data. It has no logic; each setter stores the given value unchanged.
 */
package com.torberio.scoop.model;

public class LibraryItemModel {

	/**
	 * Most fields, including numeric ones such as contentLength, downloadPercentage and
	 * downloadByte, are kept as Strings; only accessPermission and parental_control_id are ints.
	 */
	private String mediaId;
	private String editionId;
	private String thumbsPath;
	private String coverPath;
	private String contentLength;
	private String coverUrl;
	private String magazineThumbFolder;
	private String contentType;
	private String fileVersionInfo;
	private String lastAccessed;
	private String mediaType;
	private String mediaAlreadyOpen;
	private int    accessPermission;
	private String magazineName;
	private String editionName;
	private String publishDate;
	private String downloadPercentage;
	private String downloadStatus;
	private String itemPurchaseType;
	private String editionCode;
	private String offerId;
	private String description;
	private String downloadByte;
	private String editionFileVersionInfo;
	/**
	 * Exposed through getParentalControlID and setParentalControlID.
	 */
	private int parental_control_id;
	
	public String getEditionId() {
		return editionId;
	}

	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}
	
	public int getParentalControlID() {
		return parental_control_id;
	}

	public void setParentalControlID(int parental_control_id) {
		this.parental_control_id = parental_control_id;
	}
	
	public String getMagazineName() {
		return magazineName;
	}

	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}
	
	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}
	public String getMagazineThumbFolder() {
		return magazineThumbFolder;
	}

	public void setMagazineThumbFolder(String magazineThumbFolder) {
		this.magazineThumbFolder = magazineThumbFolder;
	}
	
	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	
	public String getEditionName() {
		return editionName;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}
	
	public String getDownloadByte() {
		return downloadByte;
	}

	public void setDownloadByte(String downloadByte) {
		this.downloadByte = downloadByte;
	}
	
	public String getEditionFileVersionInfo() {
		return editionFileVersionInfo;
	}

	public void setEditionFileVersionInfo(String editionFileVersionInfo) {
		this.editionFileVersionInfo = editionFileVersionInfo;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getEditionCode() {
		return editionCode;
	}

	public void setEditionCode(String editionCode) {
		this.editionCode = editionCode;
	}
	
	public String getItemPurchaseType() {
		return itemPurchaseType;
	}

	public void setItemPurchaseType(String itemPurchaseType) {
		this.itemPurchaseType = itemPurchaseType;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getDownloadPercentage() {
		return downloadPercentage;
	}

	public void setDownloadPercentage(String downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContentLength() {
		return contentLength;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

	public String getFileVersionInfo() {
		return fileVersionInfo;
	}

	public void setFileVersionInfo(String fileVersionInfo) {
		this.fileVersionInfo = fileVersionInfo;
	}

	public String getMediaAlreadyOpen() {
		return mediaAlreadyOpen;
	}

	public void setMediaAlreadyOpen(String mediaAlreadyOpen) {
		this.mediaAlreadyOpen = mediaAlreadyOpen;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getLastAccessed() {
		return lastAccessed;
	}

	public void setLastAccessed(String lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	public String getThumbsPath() {
		return thumbsPath;
	}

	public void setThumbsPath(String thumbsPath) {
		this.thumbsPath = thumbsPath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public int getAccessPermission() {
		return accessPermission;
	}

	public void setAccessPermission(int accessPermission) {
		this.accessPermission = accessPermission;
	}

}
