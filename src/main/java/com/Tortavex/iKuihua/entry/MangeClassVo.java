/*
 * Carries one class row as a Serializable bean made entirely of String fields, each with a plain
 * getter and setter and no checks, so whatever text a caller sets comes back unchanged.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class MangeClassVo implements Serializable{
	/**
	 * Fixed version id, so the serialized form stays readable across builds as long as this value
	 * is left unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Class_ID is a String here, matching the String Class_ID fields in LeaveVO and MyChildVO, so
	 * no conversion is needed when copying between them.
	 */
	private String Class_ID;
	private String Class_NO;
	private String Name ;
	private String School_ID ;
	private String School_Name;
	/**
	 * jhjs through jhl are all held as Strings; the class never parses, sums or compares them, so
	 * any numeric use needs parsing by the caller, which must also cope with null when a value was
	 * never set.
	 */
	private String jhjs;
	private String jszs;
	private String wjhjs;
	private String jzzs;
	private String jhjz;
	private String wjhjz;
	private String xszs;
	private String jhxs;
	private String wjhxs;
	private String jhl;
	
	public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getClass_NO() {
		return Class_NO;
	}
	public void setClass_NO(String class_NO) {
		Class_NO = class_NO;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSchool_ID() {
		return School_ID;
	}
	public void setSchool_ID(String school_ID) {
		School_ID = school_ID;
	}
	public String getSchool_Name() {
		return School_Name;
	}
	public void setSchool_Name(String school_Name) {
		School_Name = school_Name;
	}
	public String getJhjs() {
		return jhjs;
	}
	public void setJhjs(String jhjs) {
		this.jhjs = jhjs;
	}
	public String getJszs() {
		return jszs;
	}
	public void setJszs(String jszs) {
		this.jszs = jszs;
	}
	public String getWjhjs() {
		return wjhjs;
	}
	public void setWjhjs(String wjhjs) {
		this.wjhjs = wjhjs;
	}
	public String getJzzs() {
		return jzzs;
	}
	public void setJzzs(String jzzs) {
		this.jzzs = jzzs;
	}
	public String getJhjz() {
		return jhjz;
	}
	public void setJhjz(String jhjz) {
		this.jhjz = jhjz;
	}
	public String getWjhjz() {
		return wjhjz;
	}
	public void setWjhjz(String wjhjz) {
		this.wjhjz = wjhjz;
	}
	public String getXszs() {
		return xszs;
	}
	public void setXszs(String xszs) {
		this.xszs = xszs;
	}
	public String getJhxs() {
		return jhxs;
	}
	public void setJhxs(String jhxs) {
		this.jhxs = jhxs;
	}
	public String getWjhxs() {
		return wjhxs;
	}
	public void setWjhxs(String wjhxs) {
		this.wjhxs = wjhxs;
	}
	public String getJhl() {
		return jhl;
	}
	public void setJhl(String jhl) {
		this.jhl = jhl;
	}
	
	

}
