/*
 * Immutable pair of form-field name and file; HttpClient sends the file's bytes under that name,
 * with the file's own name as filename.
 */
package com.norteren.mobile.http;

import java.io.File;

/**
 * A file sent as one part of a multipart/form-data post, under a form field name.
 */
public class MultipartFile {

	private final String name;
	private final File file;

	public MultipartFile(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
