/*
 * Bean for one score record: a time, a score value, a type code and its display name, all Strings.
 * ScoreTotalInfo extends it with a date range.
 */
package com.welnelio.restaurant.entity;

public class ScoreInfo {
	private String time;
	private String score;
	private String type;
	private String typeName;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
