/*
 * SAX handler that turns a ranking XML response into lists of Scores and a result string. Each
 * element's text is collected in buffer between startElement and endElement. RANKS and MYRANKS
 * elements also take order, rank and score from their attributes and, on closing, become a Scores
 * entry when rank, text and score are all non-empty. A MYRANKS element with order "my" also
 * updates Rank.myScore and the nick, and RESULT text becomes the result.
 */
package kr.co.norvatec.rank;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {
	
	private static final String TAG = "XmlHandler";
	
	private final String ND_TOPRANKS = 		"RANKS";
	private final String ND_MYRANKS = 		"MYRANKS";
	private final String ND_RESULT =		"RESULT";
	private final String ATR_RANK =			"rank";
	private final String ATR_SCORE =		"score";
	private final String ATR_ORDER =		"order";
	private final String ATR_VALUE_MY =		"my";
	
	private ArrayList<Scores> 	mTopRankList = new ArrayList<Scores>();
	private ArrayList<Scores>	mMyRankList = new ArrayList<Scores>();
	private String				mMyRankResult = "";	
	private StringBuffer 		buffer;
	private String mOrder = "";
	private String mRank = "";
	private String mId = "";
	private String mScore = "";
	private String mNick = "";
	
	public String getUserNick() {
		return mNick;
	}
	
	public void startDocument() throws SAXException {}
	
	public void endDocument() throws SAXException {}
	
	public void startElement(String uri, String localName, String eName, Attributes attr) throws SAXException {
		// The buffer restarts at every opening tag, so a parent element keeps only the text that
		// follows its last child.
		buffer = new StringBuffer();
	    // Matching uses localName, which SAX fills only when namespace processing is on.
	    if (localName.equals(ND_TOPRANKS) || localName.equals(ND_MYRANKS)) {
	    	if (attr.getValue(ATR_ORDER) != null) {
	    		mOrder = attr.getValue(ATR_ORDER).trim();
	    	}
	    	if (attr.getValue(ATR_RANK) != null) {
	    		mRank = attr.getValue(ATR_RANK).trim();
	    	}
	    	if (attr.getValue(ATR_SCORE) != null) {
	    		mScore = attr.getValue(ATR_SCORE).trim();
	    	}
	    }
	}
	
	public void endElement(String uri, String localName, String eName) throws SAXException {
		// The element's text, not an attribute, is taken as the player id.
		mId = buffer.toString().trim();
		if (localName.equals(ND_TOPRANKS)) {
			if (!mRank.equals("") && !mId.equals("") && !mScore.equals("")) {
				Scores scores = new Scores(mOrder, mRank, mId, mScore);	
				mTopRankList.add(scores);
			}
		} else if (localName.equals(ND_MYRANKS)) {
			if (!mRank.equals("") && !mId.equals("") && !mScore.equals("")) {
				Scores scores = new Scores(mOrder, mRank, mId, mScore);
				mMyRankList.add(scores);
			}
			// Only the entry marked "my" sets the nick; mNick is not reset below, so it keeps the
			// last such entry.
			if (mOrder.equals(ATR_VALUE_MY)) {
				mNick = mId;
				Rank.myScore.setOrder(mOrder);
				Rank.myScore.setRank(mRank);
				Rank.myScore.setId(mId);
				Rank.myScore.setScore(mScore);
			}
		} else if (localName.equals(ND_RESULT)) {
			mMyRankResult = mId;
		}
		// Cleared after every closing tag so that attributes never carry over to the next element.
		mOrder = "";
		mRank = "";
		mId = "";
		mScore = "";
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may deliver one text node in several chunks, so the chunks are appended
		// rather than assigned.
		buffer.append(ch, start, length);
	}
	
	public ArrayList<Scores> getTopRankList() {
		return mTopRankList;
	}
	
	public ArrayList<Scores> getMyRankList() {
		return mMyRankList;
	}

	public String getMyRankResult() {
		return mMyRankResult;
	}
	
}
