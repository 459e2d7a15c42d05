/* Stand-in for the vendor's cloud speech SDK (see README): one recognition candidate. */
package com.velvalia.hcicloudsdk.common.asr;

public class AsrRecogItem {
	private final String recogResult;

	public AsrRecogItem(String recogResult) {
		this.recogResult = recogResult;
	}

	public String getRecogResult() {
		return recogResult;
	}
}
