/*
 * One image row read from MediaStore.
 */
package com.Tortavex.iKuihua.imagesbucket;

import java.io.Serializable;

/**
 * 相册里的一张图片
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/** MediaStore里的_ID */
	public String imageId;
	/** 图片文件路径 */
	public String imagePath;
	/**
	 * The grid's selection mark, kept in step with the publishing screen's list.
	 */
	public boolean isSelected = false;
}
