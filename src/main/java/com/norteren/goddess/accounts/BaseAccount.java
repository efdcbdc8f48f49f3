/*
 * Defines the abstract account base and the three account kinds it recognises.
 */
package com.norteren.goddess.accounts;

/**
 * An account the user signs in with: the browser's own or a third-party one (see UserManager's
 * sources JK, XL and TX).
 */
public abstract class BaseAccount {

	public enum AccountType {
		JIKE, SINA, TENCENT
	}
}
