/*
 * Holds one ranking row as four strings, set together by the constructor and changeable one at a
 * time. No field is checked or converted, so a rank or score stays the text it was given.
 */
package kr.co.norvatec.rank;

/**
 * One line of a ranking answer: order, rank, id and score, as XmlHandler reads them.
 */
public class Scores {

	private String mOrder;
	private String mRank;
	private String mId;
	private String mScore;

	public Scores(String order, String rank, String id, String score) {
		mOrder = order;
		mRank = rank;
		mId = id;
		mScore = score;
	}

	public void setOrder(String order) {
		mOrder = order;
	}

	public void setRank(String rank) {
		mRank = rank;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setScore(String score) {
		mScore = score;
	}

	public String getOrder() {
		return mOrder;
	}

	public String getRank() {
		return mRank;
	}

	public String getId() {
		return mId;
	}

	public String getScore() {
		return mScore;
	}

}
