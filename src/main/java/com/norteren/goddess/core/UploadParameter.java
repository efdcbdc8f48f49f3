/*
 * Marks each upload form value as either plain text or bytes with a file name, so fields can be
 * told apart from file parts. The constructors are private, so the static add helpers are the only
 * way to build a value; each helper appends it to the caller's list under its key.
 */
package com.norteren.goddess.core;

import android.util.Pair;

import java.util.List;

public class UploadParameter {
	
	private UploadType type;
	private String text;
	private byte[] bytes;
	
	private UploadParameter(){}
	
	private UploadParameter(String value){
		type = UploadType.string;
		this.text = value;
	}
	
	private UploadParameter(byte[]bytes,String value){
		type = UploadType.bytes;
		this.bytes = bytes;
		this.text = value;
	}
	
	public UploadType getType(){
		return type;
	}
	
	
	public String getString(){
		return text;
	}
	
	
	public byte[] getBytes(){
		return bytes;
	}
	
	
	public enum UploadType{
		string,bytes
	}
	
	
	public static void add(List<Pair<String,UploadParameter>>paras,String key,String val){
		paras.add(new Pair<String, UploadParameter>(key, new UploadParameter(val)));
	}
	
	
	public static void add(List<Pair<String,UploadParameter>>paras,String key,byte[] bytes,String fileName){
		paras.add(new Pair<String, UploadParameter>(key, new UploadParameter(bytes,fileName)));
	}
}
