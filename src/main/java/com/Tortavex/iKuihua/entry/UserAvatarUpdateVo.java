package com.Tortavex.iKuihua.entry;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * The latest avatar of a user, stored with DbUtils (UserAvatarDB) keyed by UserID, so avatar
 * images can be reloaded when Time changes.
 */
public class UserAvatarUpdateVo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	private String UserID;
	private String URL;
	private String URL2;
	private String Time;

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public void setURL2(String uRL2) {
		URL2 = uRL2;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}
}
