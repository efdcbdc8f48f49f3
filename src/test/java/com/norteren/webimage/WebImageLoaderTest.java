package com.norteren.webimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.norteren.goddess.TestPortal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebImageLoaderTest {

	@Test
	public void observerHearsLoadedAndFailedImagesOnTheMainThread() throws Exception {
		String portal = TestPortal.start();
		final List<String> heard = new ArrayList<String>();
		final Bitmap[] loaded = new Bitmap[1];
		ImageRequest.Observer observer = new ImageRequest.Observer() {
			@Override
			public void onImageLoaded(String url, Bitmap bmp) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				loaded[0] = bmp;
				heard.add("loaded " + url);
			}

			@Override
			public void onImageLoadFailed(String url) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				heard.add("failed " + url);
			}
		};
		WebImageLoader loader = WebImageLoader.instance(RuntimeEnvironment.getApplication());
		loader.requestImage(portal + "/icon/www.example.com.png", observer);
		loader.requestImage(portal + "/icon/none", observer);

		for (int i = 0; i < 500 && heard.size() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(heard.toString(), heard.contains("loaded " + portal + "/icon/www.example.com.png"));
		assertTrue(heard.toString(), heard.contains("failed " + portal + "/icon/none"));
		assertNotNull(loaded[0]);
		assertEquals(48, loaded[0].getWidth());
	}
}
