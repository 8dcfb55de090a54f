/*
 * Sends a score to the ranking server on a new background thread. A DnsHttp request is filled with
 * the saved user id, the score and, when the context is an Activity, the game idx and code from
 * its starting intent. The XML answer is parsed by a namespace-aware SAX parser into an
 * XmlHandler. parseStart returns at once and hands nothing back to the caller; the outcome shows
 * only in the log.
 */
package kr.co.flayservice.NetWork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import kr.co.norvatec.rank.DnsHttp;
import kr.co.norvatec.rank.Rank;
import kr.co.norvatec.rank.RankActivity;
import kr.co.norvatec.rank.XmlHandler;

/**
 * Registers a score with the ranking server through DnsHttp, off the UI thread, and reads the
 * answer with XmlHandler, which leaves my rank in Rank.myScore.
 */
public class DnsNetWork {

	private static final String TAG = "DnsNetWork";

	/**
	 * Kept for the object's life and used from the worker thread, so an Activity passed here stays
	 * referenced until the request ends.
	 */
	private final Context mContext;

	public DnsNetWork(Context context) {
		mContext = context;
	}

	public void parseStart(final String score) {
		new Thread(new Runnable() {
			public void run() {
				DnsHttp http = new DnsHttp(mContext);
				// An id that was never saved is read as the empty string and sent as it is.
				http.setUid(mContext.getSharedPreferences(Rank.KEY_PREFERENCE, Context.MODE_PRIVATE).getString(Rank.PREFERENCE_KEY_ID, ""));
				http.setScore(score);
				// The game idx and code come with the intent that started the ranking screen.
				if (mContext instanceof Activity) {
					Intent intent = ((Activity) mContext).getIntent();
					if (intent.getStringExtra(RankActivity.GAME_IDX) != null) http.setGameIdx(intent.getStringExtra(RankActivity.GAME_IDX));
					if (intent.getStringExtra(RankActivity.GAME_CODE) != null) http.setGameCode(intent.getStringExtra(RankActivity.GAME_CODE));
				}
				InputStream is = http.regMyScore();
				// A null stream ends the thread quietly, with nothing parsed or logged.
				if (is == null) return;
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlHandler handler = new XmlHandler();
					factory.newSAXParser().parse(is, handler);
					Log.d(TAG, "regMyScore: " + handler.getMyRankResult());
					is.close();
				} catch (Exception e) {
					Log.e(TAG, "regMyScore", e);
				}
			}
		}).start();
	}

}
