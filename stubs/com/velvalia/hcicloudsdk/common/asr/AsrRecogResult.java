/* Stand-in for the vendor's cloud speech SDK (see README): the candidates of one recognition. */
package com.velvalia.hcicloudsdk.common.asr;

import java.util.ArrayList;

public class AsrRecogResult {
	private final ArrayList<AsrRecogItem> recogItemList;

	public AsrRecogResult(ArrayList<AsrRecogItem> recogItemList) {
		this.recogItemList = recogItemList;
	}

	public ArrayList<AsrRecogItem> getRecogItemList() {
		return recogItemList;
	}
}
