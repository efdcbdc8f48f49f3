/*
 * Formats both codes and the text into one message, so ret 1, errcode 2 and "bad" give "ret=1
 * errcode=2: bad".
 */
package com.norteren.goddess.accounts;

/**
 * A Tencent open-platform call that failed: ret and errcode as the platform gives them (both 0
 * for a bad HTTP status).
 */
public class TXException extends Exception {

	private static final long serialVersionUID = 1L;

	public TXException(int ret, int errCode, String msg) {
		super("ret=" + ret + " errcode=" + errCode + ": " + msg);
	}
}
