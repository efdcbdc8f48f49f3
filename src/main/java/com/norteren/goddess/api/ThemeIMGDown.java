/*
 * Fetches a JSON description or an image over HTTP; images are decoded and saved again as PNG to
 * the given file.
 */
package com.norteren.goddess.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norteren.mobile.http.APISupport;
import com.norteren.mobile.http.HttpException;
import com.norteren.mobile.http.Response;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ThemeIMGDown extends APISupport {


	public ThemeIMGDown(Context ctx) {
		super(ctx);
	}

	/**
	 * An HttpException yields null.
	 */
	public JSONObject getIMGInfObj(String txtUrl){
		JSONObject jo=null;
		try {
			Response res=get(txtUrl);
			jo=res.asJSONObject();
		} catch (HttpException e) {
			e.printStackTrace();

		}
		return jo;
	}
	
	/**
	 * Any failure, including a body BitmapFactory cannot decode, yields false. The image is
	 * re-encoded as PNG whatever format it arrived in.
	 */
	public boolean downIMGToFile(String imgUrl, File file) {
		boolean flag = false;
		try {
			Response res = get(imgUrl);
			Bitmap bitmap = BitmapFactory.decodeStream(res.asStream());
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return flag;
	}

}
