package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A person chosen in the web person chooser (keys Id and Name of choseUser.html).
 */
public class SelectPersonVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private int Id;
	private String Name;

	public void setId(int id) {
		Id = id;
	}

	public void setName(String name) {
		Name = name;
	}
}
