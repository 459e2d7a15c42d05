/* Stand-in for the vendor's cloud speech SDK (see README): the id that loadGrammar gives. */
package com.velvalia.hcicloudsdk.common.asr;

public class AsrGrammarId {
	private int grammarId;

	public int getGrammarId() {
		return grammarId;
	}

	public void setGrammarId(int grammarId) {
		this.grammarId = grammarId;
	}
}
