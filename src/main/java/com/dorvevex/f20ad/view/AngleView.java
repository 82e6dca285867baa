/*
 * Compound view for adjusting an angle value with left and right buttons in steps of 0.5, showing
 * it with one decimal place. Pressing a button applies one step at once and keeps repeating while
 * held, through an Rx interval. Releasing or cancelling stops the repeat and reports the value.
 * setValue sets the value and its text without notifying the listener.
 */
package com.dorvevex.f20ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.dorvevex.f20ad.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class AngleView extends LinearLayout {

    @BindView(R.id.display_value)
    TextView mDisplayValue;

    /**
     * Current angle. It starts at 0 until setValue is called, and the buttons step it toward the
     * bounds -180 and 180.
     */
    private float mValue;
    private OnValueChangeListener mListener;
    /**
     * Subscription for the press-and-hold repeat. It is replaced on each press and disposed on
     * release.
     */
    private Disposable mDisposable;

    public AngleView(Context context) {
        super(context);
        initView(context, null);
    }

    public AngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AngleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_angle, this);
        ButterKnife.bind(root);
    }

    @OnTouch({R.id.left, R.id.right})
    boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any repeat left from an earlier press is disposed first, so two intervals never
                // drive the value at once.
                if (null != mDisposable) {
                    mDisposable.dispose();
                }
                performChanged(view);
                // 按住时每100毫秒连续调整一次
                // Each tick is handed to the main thread, which the value and its text belong to.
                mDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> {
                    performChanged(view);
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDisposable.dispose();
                // The listener hears only the final value on release or cancel, not each
                // intermediate step.
                if (null != mListener) {
                    mListener.onValueChange(mValue);
                }
                break;
        }
        // Returning true consumes the gesture, so the later UP or CANCEL events reach this
        // handler.
        return true;
    }

    private void performChanged(View view) {
        switch (view.getId()) {
            case R.id.left:
                // Steps stop at the bounds. From 179.5, one right step gives 180, and further
                // right steps return early without touching the text.
                if (mValue == -180) {
                    return;
                }
                mValue -= 0.5;
                break;
            case R.id.right:
                if (mValue == 180) {
                    return;
                }
                mValue += 0.5;
                break;
        }
        // The "0.0" pattern always shows one fractional digit, so 3 displays as 3.0. The decimal
        // separator follows the default locale.
        mDisplayValue.setText(new DecimalFormat("0.0").format(mValue));
    }

    public void setValue(float value) {
        mValue = value;
        mDisplayValue.setText(new DecimalFormat("0.0").format(value));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

}
