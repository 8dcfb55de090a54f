/* Stand-in for the Adam ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package net.daum.adam.publisher;

import android.content.Context;
import android.widget.LinearLayout;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends LinearLayout {

	public enum AnimationType { NONE, FADE }

	public interface OnAdClickedListener {
		void OnAdClicked();
	}

	public interface OnAdClosedListener {
		void OnAdClosed();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String message);
	}

	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdWillLoadListener {
		void OnAdWillLoad(String url);
	}

	private String clientId;
	private OnAdFailedListener failedListener;
	private OnAdLoadedListener loadedListener;
	private OnAdWillLoadListener willLoadListener;

	public AdView(Context context) {
		super(context);
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Ignored here; in the Adam SDK it sets the seconds between ad refreshes.
	 */
	public void setRequestInterval(int seconds) {
	}

	public void setAnimationType(AnimationType type) {
	}

	public void setThreadPriority(int priority) {
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		failedListener = listener;
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
		willLoadListener = listener;
	}

	public void pause() {
	}

	public void destroy() {
		failedListener = null;
		loadedListener = null;
		willLoadListener = null;
	}

}
