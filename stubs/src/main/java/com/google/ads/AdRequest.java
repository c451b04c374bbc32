// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: a request with no targeting.
package com.google.ads;

public class AdRequest {
	/**
	 * Empty here, unlike the SDK's ErrorCode, which lists causes such as NO_FILL.
	 */
	public enum ErrorCode {
	}
}
