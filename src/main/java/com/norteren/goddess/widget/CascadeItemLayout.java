/*
 * Shows one AppboxItem as a title plus an optional web image sized to a given width. setValue
 * stores the item and width, sets the text and, when the item has an image URL, shows a loading
 * drawable and asks WebImageLoader for the image. The observer applies a result only if its URL
 * still matches the item's current URL, so late replies for an earlier item are ignored. The child
 * views are found in onFinishInflate, so setValue works only after inflation.
 */
package com.norteren.goddess.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.goddess.R;
import com.norteren.goddess.model.AppboxItem;
import com.norteren.goddess.utils.BrowserUtils;
import com.norteren.webimage.ImageRequest;
import com.norteren.webimage.WebImageLoader;

public class CascadeItemLayout extends RelativeLayout {

	// 组件
	private ImageView mImageView;
	private TextView mTextView;

	// 数据
	private AppboxItem mValue;
	private int mWidth;

	// 构造函数
	public CascadeItemLayout(Context context) {
		super(context);
	}

	public CascadeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.imageview);
		mTextView = (TextView) findViewById(R.id.textview);
	}

	// 设置值
	public void setValue(AppboxItem value, int width) {
		mValue = value;
		mWidth = width;
		// The item keeps a reference back to the view showing it.
		value.setTag(this);
		// With no current title, the item name is shown instead.
		if (value.getCurTitle() == null) {
			setText(value.getItemName());
		} else {
			setText(BrowserUtils.StringFilter(value.getCurTitle()));
		}
		if (value.getCurImgUrl() != null) {
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setScaleType(ScaleType.FIT_XY);
			mImageView.setImageDrawable(getResources().getDrawable(R.drawable.jk_appbox_item_loading));
			WebImageLoader.instance(getContext()).requestImage(value.getCurImgUrl(), mImageDownObserver);
		} else {
			// An item without an image shows none, even in a view reused from one that had one.
			mImageView.setVisibility(View.GONE);
		}
		mTextView.setGravity(Gravity.TOP | Gravity.LEFT);
		// 字体大小
		float size = getResources().getDimension(R.dimen.appbox_item_font_size);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public AppboxItem getValue() {
		return mValue;
	}

	// 获取下载图片
	private ImageRequest.Observer mImageDownObserver = new ImageRequest.Observer() {
		@Override
		public void onImageLoaded(String url, Bitmap bitmap) {
			String curUrl = mValue.getCurImgUrl();
			// Drops results for an image this view no longer shows.
			if (url.equals(curUrl)) {
				mImageView.setScaleType(ScaleType.FIT_CENTER);
				setBitmap(bitmap, mWidth);
			}
		}

		@Override
		public void onImageLoadFailed(String url) {
			Log.e("DownFailed!", url);
			String curUrl = mValue.getCurImgUrl();
			if (url.equals(curUrl)) {
				mImageView.setImageDrawable(getResources().getDrawable(R.drawable.jk_appbox_item_loading));
			}
		}

	};

	// 加载图片
	private void setBitmap(Bitmap bmp, int width) {
		// The height keeps the bitmap's aspect ratio, e.g. a 200x100 bitmap at width 300 gives
		// factor 0.5 and height 150.
		float factor = (float) bmp.getHeight() / bmp.getWidth();
		int height = (int) (width * factor);
		// Copying the current params keeps their other RelativeLayout values while only the size
		// changes.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) mImageView.getLayoutParams());
		params.height = height;
		params.width = width;
		mImageView.setImageBitmap(bmp);
		mImageView.setLayoutParams(params);
	}

	// 设置文字
	private void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setHighLight(boolean highLight) {
	}

	public void requestImg() {
		// Reruns setValue with the stored item and width, so it needs an earlier setValue call.
		setValue(mValue, mWidth);
	}

}
