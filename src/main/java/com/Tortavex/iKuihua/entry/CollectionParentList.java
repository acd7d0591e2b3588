/*
 * Holds one Time label and the CollectionListVo entries listed under it. Both fields have getters
 * only, so nothing sets them through this class.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 * The collected pictures of one collection time.
 */
public class CollectionParentList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Time;
	private List<CollectionListVo> CollectionListVos;

	public String getTime() {
		return Time;
	}

	public List<CollectionListVo> getCollectionListVos() {
		return CollectionListVos;
	}
}
