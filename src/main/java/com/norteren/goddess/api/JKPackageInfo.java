/*
 * A plain holder whose constructor sets the three public fields, which stay open to change
 * afterwards.
 */
package com.norteren.goddess.api;

/**
 * Package name, version and size of a downloadable package, as read from its file name.
 */
public class JKPackageInfo {
	public String packageName;
	public int version;
	public int sizeInBytes;

	public JKPackageInfo(String packageName, int version, int sizeInBytes) {
		this.packageName = packageName;
		this.version = version;
		this.sizeInBytes = sizeInBytes;
	}
}
