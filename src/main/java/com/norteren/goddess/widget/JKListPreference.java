package com.norteren.goddess.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.norteren.goddess.R;

/**
 * List preference drawn with the app's own row layout.
 */
public class JKListPreference extends ListPreference {

	/**
	 * Construct a new JKListPreference with the given style options.
	 * @param context The Context this is associated with.
	 * @param attrs The attributes of the XML tag that is inflating the preference.
	 */
	public JKListPreference(Context context, AttributeSet attrs) {
		// Both constructors set the row layout after super.
		super(context, attrs);
		setLayoutResource(R.layout.jk_preference_layout);
	}

	/**
	 * Constructor
	 * @param context
	 */
	public JKListPreference(Context context) {
	    super(context);
	    setLayoutResource(R.layout.jk_preference_layout);
	}

}
