/*
 * Tests CascadeItemLayout with an image loaded from the local test portal. setUp assembles the
 * card the way inflation would and then calls onFinishInflate. bindLoadedImage binds an item and
 * idles the main looper until the image's width reaches the card width. One test checks that this
 * resize keeps the RelativeLayout rules and the top margin the image already had. The other
 * rebinds the same card to an item with no image and checks that no image is shown and that it
 * takes no height.
 */
package com.norteren.goddess.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.TestPortal;
import com.norteren.goddess.model.AppboxItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CascadeItemLayoutTest {

	private CascadeItemLayout card;
	private ImageView image;
	/**
	 * This is built from the base URL that TestPortal.start() returns, so every test fetches from
	 * the running portal.
	 */
	private String imageUrl;

	/** A card as its layout would inflate it: an image centred with a top margin, and a title. */
	@Before
	public void setUp() {
		imageUrl = TestPortal.start() + "/icon/www.example.com.png";
		Context context = RuntimeEnvironment.getApplication();
		card = new CascadeItemLayout(context);
		image = new ImageView(context);
		image.setId(R.id.imageview);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = 8;
		card.addView(image, lp);
		TextView text = new TextView(context);
		text.setId(R.id.textview);
		card.addView(text);
		// Called by hand because children added in code never pass through the inflater, so the
		// card only sees both children once this has run.
		card.onFinishInflate();
	}

	private static AppboxItem item(String name, String imageUrl) {
		AppboxItem item = new AppboxItem();
		item.setItemName(name);
		item.setCurImgUrl(imageUrl);
		return item;
	}

	/** Binds an item with the portal's 48 px icon at width 200 and waits for the image. */
	private void bindLoadedImage() throws InterruptedException {
		// The second argument is the width the card should fit. The portal's icon is scaled from
		// 48 px to 200.
		card.setValue(item("with image", imageUrl), 200);
		// Polls up to 500 rounds of 20 ms, about ten seconds. Idling the main looper each round
		// lets work queued there run, because Robolectric runs that work only when it is idled.
		for (int i = 0; i < 500 && image.getLayoutParams().width != 200; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(200, image.getLayoutParams().width);
	}

	@Test
	public void loadedImageKeepsItsLayoutRulesAndMargins() throws Exception {
		bindLoadedImage();
		// The cast also checks that the resize kept RelativeLayout params. Plain LayoutParams in
		// their place would throw ClassCastException here.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
		// The icon is square, so a width of 200 gives a height of 200 × 48 / 48 = 200.
		assertEquals(200, lp.height);
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(8, lp.topMargin);
	}

	@Test
	public void reusedCardShowsNoImageForAnItemWithout() throws Exception {
		bindLoadedImage();
		// Rebinding the same card copies the way a list reuses a view whose image has already
		// loaded.
		card.setValue(item("no image", null), 200);
		// The card is measured and laid out again, so getHeight reflects the new binding rather
		// than the 200 px left from before.
		card.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		card.layout(0, 0, 200, card.getMeasuredHeight());
		// Either hiding the image or clearing its drawable counts as showing no image.
		assertTrue(image.getVisibility() != View.VISIBLE || image.getDrawable() == null);
		assertEquals(0, image.getHeight());
	}
}
