/*
 * Compound view of three radio buttons for high, medium and low brightness. All three take the
 * same icon, and an optional text size, from XML attributes. A click maps the button to a BRIGHT_
 * constant and always notifies the click listener. It notifies the value-change listener only when
 * the value differs from the last one, then records the new value. setBright records a value and
 * checks the matching button without passing through the click handler, so a value set in code is
 * not reported back as a change.
 */
package com.dorvevex.f20ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevex.f20ad.R;

/**
 * 亮度设置，带图标的单选框
 */
public class BrightRadioView extends LinearLayout {

    @BindView(R.id.high)
    RadioButton mHigh;
    @BindView(R.id.medium)
    RadioButton mMedium;
    @BindView(R.id.low)
    RadioButton mLow;

    /**
     * 亮度（高）
     */
    public static final int BRIGHT_HIGH = 0;
    /**
     * 亮度（中）
     */
    public static final int BRIGHT_MEDIUM = 1;
    /**
     * 亮度（低）
     */
    public static final int BRIGHT_LOW = 2;

    private OnClickListener mOnClickListener;
    private OnValueChangeListener mOnValueChangeListener;
    /**
     * Last value, used to filter onValueChange. It starts at 0, which equals BRIGHT_HIGH, so a
     * first click on high reports no change.
     */
    private int mBright;

    public interface OnClickListener {

        /**
         * 单选框点击会回调该方法
         *
         * @param value 参考BRIGHT_HIGH、BRIGHT_MEDIUM 和 BRIGHT_LOW
         */
        void onClick(int value);
    }

    public interface OnValueChangeListener {

        /**
         * 单选框点击不相同才会回调该方法
         *
         * @param value 参考BRIGHT_HIGH、BRIGHT_MEDIUM 和 BRIGHT_LOW
         */
        void onValueChange(int value);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public BrightRadioView(Context context) {
        super(context);
        initView(context, null);
    }

    public BrightRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_bright_radio, this);
        ButterKnife.bind(root);

        // With null attrs, as the one-argument constructor passes, the lookups below fall back to
        // their defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrightRadioView);
        // The icon defaults to image_bright and the text size is in pixels. A size of 0 keeps the
        // layout's own size.
        int icoRes = a.getResourceId(R.styleable.BrightRadioView_brightRadioIcon, R.drawable.image_bright);
        // The icon goes in the left compound-drawable slot at its intrinsic size.
        mHigh.setCompoundDrawablesWithIntrinsicBounds(icoRes, 0, 0, 0);
        mMedium.setCompoundDrawablesWithIntrinsicBounds(icoRes, 0, 0, 0);
        mLow.setCompoundDrawablesWithIntrinsicBounds(icoRes, 0, 0, 0);
        float textSize = a.getDimension(R.styleable.BrightRadioView_brightRadioTextSize, 0);
        if (textSize != 0) {
            mHigh.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mMedium.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Frees the TypedArray. Nothing reads from it after this.
        a.recycle();
    }

    @OnClick({R.id.high, R.id.medium, R.id.low})
    void onRadioButtonClicked(View view) {
        // Stays BRIGHT_HIGH if some id other than the three bound ones ever reaches this handler.
        int bright = BRIGHT_HIGH;

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.high:
                bright = BRIGHT_HIGH;
                break;
            case R.id.medium:
                bright = BRIGHT_MEDIUM;
                break;
            case R.id.low:
                bright = BRIGHT_LOW;
                break;
        }

        if (null != mOnClickListener) {
            mOnClickListener.onClick(bright);
        }
        // Example: with mBright at BRIGHT_MEDIUM, clicking medium again calls only onClick(1).
        // Clicking low calls onClick(2) and then onValueChange(2).
        if (null != mOnValueChangeListener && bright != mBright) {
            mOnValueChangeListener.onValueChange(bright);
        }
        // Updated after the comparison, so the next click is compared with this one.
        mBright = bright;
    }

    /**
     * 设置亮度并选中对应的单选框
     *
     * @param bright 参考BRIGHT_HIGH、BRIGHT_MEDIUM 和 BRIGHT_LOW
     */
    public void setBright(int bright) {
        // Stored before checking the button, so a later click on the same button is not reported
        // as a change.
        mBright = bright;
        switch (bright) {
            case BRIGHT_HIGH:
            // A value outside the three constants checks high, while mBright still keeps the raw
            // value.
            default:
                // RadioButton.toggle only checks an unchecked button. It does nothing if the
                // button is already checked.
                mHigh.toggle();
                break;
            case BRIGHT_MEDIUM:
                mMedium.toggle();
                break;
            case BRIGHT_LOW:
                mLow.toggle();
                break;
        }
    }

}
