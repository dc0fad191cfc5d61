/*
 * A settings preference that opens a dialog with a NumberPicker and saves the chosen int. The
 * constructor reads the range from the XML attributes. onSetInitialValue loads the starting value.
 * onBindDialogView copies the range and value into the picker each time the dialog opens.
 * onDialogClosed stores the picker's value only on a positive close.
 */
package com.jallenix.muzeitools;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Stores an int chosen with a NumberPicker between the min and android:max attributes.
 */
public class NumberPickerDialogPreference extends DialogPreference {

	private final int min;
	private final int max;
	private int value;
	/**
	 * Set only when the dialog view is bound, so onDialogClosed depends on a bind having happened
	 * first.
	 */
	private NumberPicker picker;

	public NumberPickerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerDialogPreference);
		// Without the attributes the range is 1 to 100.
		min = a.getInt(R.styleable.NumberPickerDialogPreference_min, 1);
		max = a.getInt(R.styleable.NumberPickerDialogPreference_android_max, 100);
		a.recycle();
		setDialogLayoutResource(R.layout.preference_number_picker);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		picker = (NumberPicker) view.findViewById(R.id.number_picker);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A change listener that returns false keeps the old value, and a cancelled dialog changes
		// nothing.
		if (positiveResult && callChangeListener(picker.getValue())) {
			value = picker.getValue();
			persistInt(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restoring falls back to min when nothing is stored; either way the value is written
		// back, so it is persisted from the start.
		value = restorePersistedValue ? getPersistedInt(min) : (Integer) defaultValue;
		persistInt(value);
	}
}
