package com.daldavel.zr.normal.adfree.google.global.android.common;

/**
 * One entry of the friends ranking: its rank, the player's id, and the score and max combo as
 * numbers.
 */
public class FaceBookRanking {
	private int rank;
	private String id;
	private int score;
	private int maxCombo;

	public int getRank() {
		return rank;
	}

	public void setRank(int _rank) {
		rank = _rank;
	}

	public String getID() {
		return id;
	}

	public void setID(String _id) {
		id = _id;
	}

	public int getScore() {
		return score;
	}

	public void setScore(String _score) {
		score = Integer.parseInt(_score);
	}

	public int getMaxCombo() {
		return maxCombo;
	}

	public void setMaxCombo(String _maxCombo) {
		maxCombo = Integer.parseInt(_maxCombo);
	}
}
