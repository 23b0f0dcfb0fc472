/*
 * Small bean pairing an edition id with its thumbnail path and access permission.
 */
package com.torberio.scoop.model;

public class OpenMagazineModel {
	
	/**
	 * An int here, while LibraryItemModel keeps editionId as a String.
	 */
	private int editionId;
	private String thumbsPath;
	public int getEditionId() {
		return editionId;
	}
	public void setEditionId(int editionId) {
		this.editionId = editionId;
	}
	public String getThumbsPath() {
		return thumbsPath;
	}
	public void setThumbsPath(String thumbsPath) {
		this.thumbsPath = thumbsPath;
	}
	
	private int accessPermission;

	public int getAccessPermission() {
		return accessPermission;
	}

	public void setAccessPermission(int accessPermission) {
		this.accessPermission = accessPermission;
	}
	
}
