/*
 * Supplies a fixed two-entry wheel of the AM and PM labels to a wheel picker through the
 * WheelAdapter contract.
 */
package com.Tortavex.iKuihua.view.time;

/**
 * AM/PM Wheel adapter.
 * 
 * 显示为(上)/(下)
 */
public class APMWheelAdapter implements WheelAdapter {
	
	private final static String AM = "上";
	private final static String PM = "下";
	/** The format string */
    private String format;
    
    /**
     *  Constructor
     */
    public APMWheelAdapter() {
    	this(AM);
    }

    /**
     * Constructor
     * @param format the format string
     */
    public APMWheelAdapter(String format) {
    	this.format = format;
    }

	@Override
	public int getItemsCount() {
		return 2;
	}

	@Override
	public String getItem(int index) {
		if (index == 0){
			return AM;
		} else if (index == 1) {
			return PM;
		}
		// Any index other than 0 or 1, including negatives, falls back to the AM label, so this
		// never returns null.
		return AM;
	}

	@Override
	public int getMaximumLength() {
		// Both labels are one character, so the AM length serves as the width for either.
		return AM.length();
	}

}
