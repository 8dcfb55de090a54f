/* Stand-in for the Cauly ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.fsn.cauly;

public class CaulyAdInfo {

	final String appCode;

	CaulyAdInfo(String appCode) {
		this.appCode = appCode;
	}

}
