/* Stand-in for the Cauly ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.fsn.cauly;

public class CaulyAdInfoBuilder {

	private final String appCode;

	public CaulyAdInfoBuilder(String appCode) {
		this.appCode = appCode;
	}

	public CaulyAdInfoBuilder effect(String effect) {
		return this;
	}

	public CaulyAdInfoBuilder bannerHeight(String bannerHeight) {
		return this;
	}

	public CaulyAdInfoBuilder threadPriority(int priority) {
		return this;
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo(appCode);
	}

}
