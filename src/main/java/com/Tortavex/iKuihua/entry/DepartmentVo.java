/*
 * Describes one department entry with a join flag, a count and an order. It also carries the same
 * name, phone and pinyin fields that ContactVO uses for sorting.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A department the user can join (Isjoin 1 = already joined).
 */
public class DepartmentVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Name;
	private String ClassID;
	/**
	 * Held as an int, so an unset value reads as 0, which is not the joined value 1.
	 */
	private int Isjoin;
	/**
	 * Count and ClassOrder are kept as strings, so any numeric comparison of them needs a
	 * conversion first.
	 */
	private String Count;
	private String ClassOrder;
	private String PhoneNumber;
	private String AllPinyin;
	private String FirstPinyin;
	/**
	 * SortLetters can be set but has no getter here, unlike the two pinyin fields.
	 */
	private String SortLetters;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		ClassID = classID;
	}

	public int getIsjoin() {
		return Isjoin;
	}

	public void setIsjoin(int isjoin) {
		Isjoin = isjoin;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public String getClassOrder() {
		return ClassOrder;
	}

	public void setClassOrder(String classOrder) {
		ClassOrder = classOrder;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getAllPinyin() {
		return AllPinyin;
	}

	public void setAllPinyin(String allPinyin) {
		AllPinyin = allPinyin;
	}

	public String getFirstPinyin() {
		return FirstPinyin;
	}

	public void setFirstPinyin(String firstPinyin) {
		FirstPinyin = firstPinyin;
	}

	public void setSortLetters(String sortLetters) {
		SortLetters = sortLetters;
	}
}
