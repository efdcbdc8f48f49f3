/*
 * Runs at a 360 by 640 dp screen and uses BrowserScreen's launch, render and idle helpers as the
 * tests do. It then reads the result back from TabManager and the activity's views, and draws the
 * decor view to a file.
 */
package com.norteren.goddess;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.goddess.webpage.Tab;
import com.norteren.goddess.webpage.TabManager;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command: Robolectric hosts the browser as a phone would. It builds the
 * Application from the manifest, launches JKBrowserActivity (with -Durl=... as a VIEW intent, or
 * none for the home page), runs the main looper, plays the renderer's part for the page (its URL
 * as its title: nothing is fetched), prints
 * what the screen shows and writes a PNG of the window (-Dpng=..., default in java.io.tmpdir).
 * Not a test: run it by name, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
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
		// Only a VIEW launch has a page to report. The home page gets no render call.
		if (url != null) {
			// the renderer reports the address the web view loaded
			String loaded = shadowOf(tab.getWebView()).getLastLoadedUrl();
			BrowserScreen.render(tab, loaded, loaded);
		}
		// the guide page's list comes from a background task
		for (int i = 0; i < 100 && !tab.isShowWebView() && ((ViewGroup) ((ViewGroup) tab.getView()).getChildAt(0)).getChildCount() == 0; i++) {
			Thread.sleep(20);
			BrowserScreen.idle(20);
		}
		// A further second of looper time lets the remaining posted work settle before anything is
		// read.
		BrowserScreen.idle(1000);

		System.out.println("Title:    " + tab.getTitle());
		System.out.println("URL:      " + tab.getUrl());
		System.out.println("Tabs:     " + TabManager.getInstance().getTabs().size());
		System.out.println("Top bar:  " + ((TextView) activity.findViewById(R.id.jk_search_text)).getText());

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, at 4 bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Without -Dpng, the file name is joined to java.io.tmpdir.
		String png = System.getProperty("png", System.getProperty("java.io.tmpdir") + "/goddess-browser.png");
		OutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window:   " + png);
	}
}
