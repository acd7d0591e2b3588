/*
 * Holds one menu entry as a Serializable bean whose fields are read and written only through plain
 * getters and setters, with no checks or derived values.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class MenuVO implements Serializable{
	/**
	 * Fixed version id, so serialized instances stay readable across builds as long as this value
	 * is not changed.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every int field defaults to 0 until set, so a 0 from getMenuParentID or getMenuOrder may be
	 * either a stored 0 or a value that was never assigned.
	 */
	private int MenuID;
	/**
	 * The String fields, by contrast, read as null until set.
	 */
	private String MenuName;
	private int MenuType;
	private String MenuUrl;
	private int MenuParentID;
	private int MenuStatus;
	private String MenuIcon;
	private int MenuDefault;
	private String MenuDesc;
	private int MenuOrder;
	private int imageID;
	private int LimitStatus;
	/**
	 * Status is separate from MenuStatus and LimitStatus; each setter changes only its own field.
	 */
	private int Status;
	private String position;
	public int getMenuID() {
		return MenuID;
	}
	public void setMenuID(int menuID) {
		MenuID = menuID;
	}
	public String getMenuName() {
		return MenuName;
	}
	public void setMenuName(String menuName) {
		MenuName = menuName;
	}
	public int getMenuType() {
		return MenuType;
	}
	public void setMenuType(int menuType) {
		MenuType = menuType;
	}
	public String getMenuUrl() {
		return MenuUrl;
	}
	public void setMenuUrl(String menuUrl) {
		MenuUrl = menuUrl;
	}
	public int getMenuParentID() {
		return MenuParentID;
	}
	public void setMenuParentID(int menuParentID) {
		MenuParentID = menuParentID;
	}
	public int getMenuStatus() {
		return MenuStatus;
	}
	public void setMenuStatus(int menuStatus) {
		MenuStatus = menuStatus;
	}
	public String getMenuIcon() {
		return MenuIcon;
	}
	public void setMenuIcon(String menuIcon) {
		MenuIcon = menuIcon;
	}
	public int getMenuDefault() {
		return MenuDefault;
	}
	public void setMenuDefault(int menuDefault) {
		MenuDefault = menuDefault;
	}
	public String getMenuDesc() {
		return MenuDesc;
	}
	public void setMenuDesc(String menuDesc) {
		MenuDesc = menuDesc;
	}
	public int getMenuOrder() {
		return MenuOrder;
	}
	public void setMenuOrder(int menuOrder) {
		MenuOrder = menuOrder;
	}
	public int getImageID() {
		return imageID;
	}
	public void setImageID(int imageID) {
		this.imageID = imageID;
	}
	public int getLimitStatus() {
		return LimitStatus;
	}
	public void setLimitStatus(int limitStatus) {
		LimitStatus = limitStatus;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	
	
}
