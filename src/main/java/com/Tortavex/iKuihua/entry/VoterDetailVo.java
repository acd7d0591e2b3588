package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * One person who chose a vote option, with the time of the vote.
 */
public class VoterDetailVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String URL;
	private String TrueName;
	private String VotekTime;

	public String getURL() {
		return URL;
	}

	public String getTrueName() {
		return TrueName;
	}

	public String getVotekTime() {
		return VotekTime;
	}
}
