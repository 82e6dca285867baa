/*
 * Dialog wrapping a NumberPicker that reports a chosen value only when OK is pressed. One
 * constructor takes a numeric range; the other takes labels whose positions become the values 0 to
 * length - 1. The dialog keeps the value it opened with and the latest pick, and hands both to the
 * caller's callback on OK. Cancel reports nothing. The picker's range and value are written on
 * state save and read back on restore.
 */
package com.dorvevex.f20ad.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.dorvevex.f20ad.R;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        NumberPicker.OnValueChangeListener {

    private static final String KEY_MAX_VALUE = "maxValue";
    private static final String KEY_MIN_VALUE = "minValue";
    private static final String KEY_CURRENT_VALUE = "currentValue";

    private final NumberPicker mNumberPicker;
    private final OnValueChangeListener mCallback;

    /**
     * Value when the dialog was built or last set; OK reports it as the old value.
     */
    private int oldVal;
    /**
     * Latest value the picker settled on; it equals oldVal until the user scrolls.
     */
    private int newVal;

    /**
     * Adds OK and Cancel buttons that both route to onClick, inflates the picker layout, then
     * applies the range, the start value and the change listener.
     */
    public NumberPickerDialog(Context context, String title, OnValueChangeListener callBack,
                              final int maxValueNumber, final int minValueNumber, final int currentValueNumber) {
        super(context, 0);// Thememma -ID 0 sempai temay kantur
        mCallback = callBack;

        setIcon(0);// ikonka sarelu votchincha
        setTitle(title);
        oldVal = currentValueNumber;
        newVal = currentValueNumber;
        Context themeContext = getContext();
        setButton(AlertDialog.BUTTON_POSITIVE,
                themeContext.getResources().getString(R.string.all_ok), this);
        setButton(AlertDialog.BUTTON_NEGATIVE,
                themeContext.getResources().getString(R.string.all_cancel), this);

        LayoutInflater inflater = (LayoutInflater) themeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_number_picker, null);
        setView(view);

        mNumberPicker = view.findViewById(R.id.numberPicker);

        mNumberPicker.setMaxValue(maxValueNumber);// sahmanneluma
        mNumberPicker.setMinValue(minValueNumber);// sahmanneluma
        mNumberPicker.setValue(currentValueNumber);// sahmanneluma
        mNumberPicker.setOnValueChangedListener(this);
    }

    /**
     * Labels are shown in place of numbers. currentValueNumber is an index into displayed, and the
     * value reported on OK is an index as well.
     */
    public NumberPickerDialog(Context context, String title, OnValueChangeListener callBack,
                              int currentValueNumber, String[] displayed) {
        super(context, 0);// Thememma -ID 0 sempai temay kantur
        mCallback = callBack;

        setIcon(0);// ikonka sarelu votchincha
        setTitle(title);
        oldVal = currentValueNumber;
        newVal = currentValueNumber;
        Context themeContext = getContext();
        setButton(AlertDialog.BUTTON_POSITIVE,
                themeContext.getResources().getString(R.string.all_ok), this);
        setButton(AlertDialog.BUTTON_NEGATIVE,
                themeContext.getResources().getString(R.string.all_cancel), this);

        LayoutInflater inflater = (LayoutInflater) themeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_number_picker, null);
        setView(view);

        mNumberPicker = view.findViewById(R.id.numberPicker);

        mNumberPicker.setDisplayedValues(displayed);
        // For three labels the range is 0 to 2.
        mNumberPicker.setMaxValue(displayed.length - 1);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setValue(currentValueNumber);// sahmanneluma
        mNumberPicker.setOnValueChangedListener(this);
    }

    /**
     * The range is saved with the value so restore can rebuild the picker as it was.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(KEY_MAX_VALUE, mNumberPicker.getMaxValue());
        state.putInt(KEY_MIN_VALUE, mNumberPicker.getMinValue());
        state.putInt(KEY_CURRENT_VALUE, mNumberPicker.getValue());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int maxValue = savedInstanceState.getInt(KEY_MAX_VALUE);
        int minValue = savedInstanceState.getInt(KEY_MIN_VALUE);
        int value = savedInstanceState.getInt(KEY_CURRENT_VALUE);
        // The bounds go back before the value, so the value is placed within the restored range.
        mNumberPicker.setMaxValue(maxValue);
        mNumberPicker.setMinValue(minValue);
        mNumberPicker.setValue(value);
        // The restored pick is what OK reports.
        newVal = value;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.newVal = newVal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // Both values come from the fields: a scroll from 5 to 8 followed by OK reports old 5
            // and new 8, while OK with no scroll reports 5 and 5.
            mCallback.onValueChange(mNumberPicker, this.oldVal, this.newVal);
        }
    }

    /**
     * Resets both stored values, so the new value becomes the baseline for the next OK. Returns
     * the dialog for chaining.
     */
    public NumberPickerDialog setCurrentValue(int value) {
        mNumberPicker.setValue(value);
        oldVal = value;
        newVal = value;
        return this;
    }

}
