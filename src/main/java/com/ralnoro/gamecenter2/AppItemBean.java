package com.ralnoro.gamecenter2;

/**
 * Row data for one game tile. installed is 0 for an installed game and 1 for one that is not;
 * app_free is 1 for a free game. app_icon holds a drawable resource id that the adapter sets as a
 * background.
 */
public class AppItemBean {
	private String app_name ; // 游戏名称
	private int app_icon	 ; // 图标
	private String packgeName;
	
	private int installed;
	private int app_free ;
	
	private String installUrl;
	
	public AppItemBean() {
		super();
	}
	public int getApp_icon() {
		return app_icon ;
	}
	
	public void setApp_icon(int app_icon) {
		this.app_icon = app_icon ;
	}
	
	public String getApp_name() {
		return app_name ;
	}
	
	public void setApp_name(String app_name) {
		this.app_name = app_name ;
	}
	
	/**
	 * Leaves packgeName and app_free at their defaults (null and 0), so callers set them
	 * afterwards.
	 */
	public AppItemBean(int app_icon, String app_name , int installed, String className,String installUrl) {
		super();
		this.app_icon = app_icon;
		this.app_name = app_name;
		this.setInstalled(installed);
		this.installUrl = installUrl;
	}
	
	public String getPackgeName() {
		return packgeName;
	}
	public void setPackgeName(String packgeName) {
		this.packgeName = packgeName;
	}
	
	public int getInstalled() {
		return installed;
	}
	public void setInstalled(int installed) {
		this.installed = installed;
	}
	
	public String getInstallUrl() {
		return installUrl;
	}
	
	public void setInstallUrl(String installUrl) {
		this.installUrl = installUrl;
	}
	public int getApp_free() {
		return app_free;
	}
	public void setApp_free(int app_free) {
		this.app_free = app_free;
	}
}
