package com.Tortavex.iKuihua.entry;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * Local marker that a voice message has not been played yet, stored with DbUtils under the
 * id timelog+user id+user type.
 */
public class ReadVo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	private String id;
	private String GroupID;
	private String use_id;
	private String use_type;
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public void setUse_id(String use_id) {
		this.use_id = use_id;
	}

	public void setUse_type(String use_type) {
		this.use_type = use_type;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
