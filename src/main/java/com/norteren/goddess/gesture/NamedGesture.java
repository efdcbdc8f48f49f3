/*
 * Pairs a gesture name, which also serves as its action, with an optional android.gesture.Gesture,
 * and carries both between activities as a Parcelable. Default gestures are recognized and get
 * localized names through DefaultGestures. The parcel holds the name, then an int flag, then the
 * gesture only when the flag is 1; createFromParcel reads them in that same order.
 */
package com.norteren.goddess.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 具有名字的手势
 */
public class NamedGesture implements Parcelable {

	/**
	 * Empty name and null gesture until a constructor or setter supplies them.
	 */
	private String mName = "";                        // 手势名称
	private Gesture mGesture = null;    // 自定义的手势

	public NamedGesture() {
	}

	public NamedGesture(String name) {
		mName = name;
	}

	public NamedGesture(String name, Gesture gesture) {
		mName = name;
		mGesture = gesture;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setGesture(Gesture gesture) {
		mGesture = gesture;
	}

	public String getName() {
		return mName;
	}

	/**
	 * 获得动作,即手势名称,就是行为
	 *
	 * @return
	 */
	public String getAction() {
		// Same field as getName; sorting in the settings list uses this one.
		return mName;
	}

	/**
	 * 获得手势
	 *
	 * @return
	 */
	public Gesture getGesture() {
		return mGesture;
	}

	/**
	 * 获得区域化之后的名字
	 *
	 * @param context
	 * @return
	 */
	public String getLocaleName(Context context) {
		return DefaultGestures.getLocaleGestureName(
				context, mName);
	}

	public boolean isDefaultGesture() {
		return DefaultGestures.isDefaultGesture(mName);
	}

	public static final Parcelable.Creator<NamedGesture> CREATOR
			= new Parcelable.Creator<NamedGesture>() {

		public NamedGesture createFromParcel(Parcel in) {
			String name = in.readString();					// 读取名字
			Gesture gesture = null;							// 读取手势
			int hasGesture = in.readInt();					// 读取是否带有手势的标志
			// Must mirror writeToParcel: the gesture is read only after a 1 flag, otherwise the
			// parcel would be read out of step.
			if (hasGesture == 1) {
				gesture = in.readParcelable(ClassLoader.getSystemClassLoader());
			}
			return new NamedGesture(name, gesture);
		}

		public NamedGesture[] newArray(int size) {
			return new NamedGesture[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mName);
		// A null gesture, such as one on the create path, writes only a 0 flag after the name.
		if (mGesture == null) {						// 标志位表示是否写入了手势
			out.writeInt(0);
		} else {
			out.writeInt(1);
			out.writeParcelable(mGesture, flags);
		}
	}
}
