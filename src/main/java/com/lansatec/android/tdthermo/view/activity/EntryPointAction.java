/*
 * Holds the entry screen's callback only; the Callback interface declares no methods.
 */
package com.lansatec.android.tdthermo.view.activity;

/**
 * クラス名：アプリのエントリーポイントのアクションクラス<br>
 * クラス説明：アプリのエントリーポイントのアクションを行う。
 */
public class EntryPointAction {

	public interface Callback {
	}

	private Callback callback;

	public EntryPointAction(Callback callback) {
		this.callback = callback;
	}

}
