package com.norteren.goddess.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.norteren.goddess.R;

/**
 * Checkbox preference drawn with the app's own row and checkbox widget layouts.
 */
public class JKCheckBoxPreference extends CheckBoxPreference {

	/**
	 * Construct a new JKCheckBoxPreference with the given style options.
	 * @param context The Context this is associated with.
	 * @param attrs The attributes of the XML tag that is inflating the preference.
	 * @param defStyle The default style to apply to this preference. If 0, no style will be applied (beyond what is applied by the theme). This may either be an attribute resource, whose value will be retrieved from the current theme, or an explicit style resource.
	 */
	public JKCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		// Every constructor sets both layouts after super. A new constructor has to repeat them,
		// or it shows the platform default row.
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.jk_preference_layout);
		setWidgetLayoutResource(R.layout.preference_widget_checkbox);
	}

	/**
	 * Construct a new JKCheckBoxPreference with the given style options.
	 * @param context The Context this is associated with.
	 * @param attrs The attributes of the XML tag that is inflating the preference.
	 */
	public JKCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.jk_preference_layout);
		setWidgetLayoutResource(R.layout.preference_widget_checkbox);
	}

	/**
	 * Constructor
	 * @param context
	 */
	public JKCheckBoxPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.jk_preference_layout);
		setWidgetLayoutResource(R.layout.preference_widget_checkbox);
	}

}
