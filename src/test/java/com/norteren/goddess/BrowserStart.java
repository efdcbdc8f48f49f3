package com.norteren.goddess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric hosts the browser as a phone would. It builds the
 * Application from the manifest, launches JKBrowserActivity (with -Durl=... as a VIEW intent, or
 * none for the home page), runs the main looper, plays the renderer's part for the page, prints
 * what the screen shows and writes a PNG of the window (-Dpng=..., default in java.io.tmpdir).
 * Not a test: run it by name, mvn -B -q test -Dtest=BrowserStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BrowserStart {

	@Test
	public void start() throws Exception {
		// the app's server addresses point at the portal stand-in on loopback
		TestPortal.start();
		// a phone has this setting; Robolectric leaves it undefined
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		String url = System.getProperty("url");
		JKBrowserActivity activity = BrowserScreen.launch(url).get();
		Tab tab = TabManager.getInstance().getCurrentTab();
		if (url != null) {
			BrowserScreen.render(tab, url, pageTitle(url));
		}
		// the guide page's list comes from a background task
		for (int i = 0; i < 100 && !tab.isShowWebView() && ((ViewGroup) ((ViewGroup) tab.getView()).getChildAt(0)).getChildCount() == 0; i++) {
			Thread.sleep(20);
			BrowserScreen.idle(20);
		}
		BrowserScreen.idle(1000);

		System.out.println("Title:    " + tab.getTitle());
		System.out.println("URL:      " + tab.getUrl());
		System.out.println("Tabs:     " + TabManager.getInstance().getTabs().size());
		System.out.println("Top bar:  " + ((TextView) activity.findViewById(R.id.jk_search_text)).getText());

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		String png = System.getProperty("png", System.getProperty("java.io.tmpdir") + "/goddess-browser.png");
		OutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window:   " + png);
	}

	/** The renderer's title for a page: its title element, or its URL when it has none or can't be had. */
	private static String pageTitle(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			InputStream in = c.getInputStream();
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			Matcher m = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE).matcher(html);
			if (m.find() && m.group(1).trim().length() > 0) {
				return m.group(1).trim();
			}
		} catch (Exception e) {
			System.out.println("(page not loaded: " + e + ")");
		}
		return url;
	}
}
