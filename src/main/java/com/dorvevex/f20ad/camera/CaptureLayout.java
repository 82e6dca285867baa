/*
 * Builds the capture bar in code: a round shutter drawn by hand and centred at 80 dp, a return
 * text button at the start edge, and cancel and confirm text buttons stacked in the centre.
 * Touches on the shutter drive a small state machine (idle, pressed, recording, done) timed by
 * posted runnables, and each outcome is reported to the CaptureListener. The return, cancel and
 * confirm buttons only forward clicks to ReturnListener and TypeListener. Once a photo or a kept
 * recording is taken, the shutter refuses new presses until resetCaptureLayout puts it back to
 * idle; only a too-short recording resets it by itself.
 */
package com.dorvevex.f20ad.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.camera.listener.CaptureListener;
import com.dorvevex.f20ad.camera.listener.ReturnListener;
import com.dorvevex.f20ad.camera.listener.TypeListener;

/**
 * The shutter bar under the camera preview. A tap on the shutter takes a photo; a hold records
 * until it is let go or the duration is reached. Over the result it shows cancel and confirm in
 * place of the shutter and the return button, until resetCaptureLayout.
 */
public class CaptureLayout extends FrameLayout {
    // A press held this long starts recording.
    private static final int LONG_PRESS = 500;
    // A recording shorter than this is reported as recordShort.
    private static final int MIN_RECORD = 1500;

    /**
     * Any of the three listeners may be null; every call to them is guarded, so an unset listener
     * just drops the event.
     */
    private CaptureListener captureListener;
    private TypeListener typeListener;
    private ReturnListener returnListener;

    private final CaptureButton captureButton;
    private final TextView returnButton;
    private final TextView cancelButton;
    private final TextView confirmButton;
    /**
     * Read when a recording starts, to schedule the timeout, and on every frame while recording,
     * to scale the progress ring.
     */
    private int duration = 10 * 1000;

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        captureButton = new CaptureButton(context);
        // The shutter's side in pixels; at a density of 3 it is 240 px.
        int size = (int) (80 * density);
        addView(captureButton, new LayoutParams(size, size, Gravity.CENTER));
        returnButton = addButton(R.string.camera_return, Gravity.START | Gravity.CENTER_VERTICAL);
        // Cancel and confirm both start centred over the shutter and hidden; startTypeBtnAnimator
        // slides them apart.
        cancelButton = addButton(R.string.all_cancel, Gravity.CENTER);
        confirmButton = addButton(R.string.all_ok, Gravity.CENTER);
        returnButton.setOnClickListener(v -> {
            if (returnListener != null) returnListener.onReturn();
        });
        cancelButton.setOnClickListener(v -> {
            if (typeListener != null) typeListener.cancel();
        });
        confirmButton.setOnClickListener(v -> {
            if (typeListener != null) typeListener.confirm();
        });
        // Sets the starting visibility, with cancel and confirm gone, so a new layout looks the
        // same as one after a reset.
        resetCaptureLayout();
    }

    private TextView addButton(int text, int gravity) {
        TextView button = new TextView(getContext());
        // 16 dp of padding on every side widens the touch area around the short word.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    /**
     * Longest recording in ms.
     */
    public void setDuration(int duration) {
        // A change here only moves the timeout of the next recording, because a running one
        // already has its end posted, but the ring uses the new value at once.
        this.duration = duration;
    }

    /**
     * Icons for the cancel (left) and confirm (right) buttons; 0 keeps the button's word.
     */
    public void setIconSrc(int left, int right) {
        setIcon(cancelButton, left, R.string.all_cancel);
        setIcon(confirmButton, right, R.string.all_ok);
    }

    private void setIcon(TextView button, int icon, int text) {
        // The icon goes on the left; an icon of 0 clears the drawable, and the word is then put
        // back so the button is never blank.
        button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        button.setText(icon == 0 ? getResources().getString(text) : "");
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setTypeListener(TypeListener typeListener) {
        this.typeListener = typeListener;
    }

    public void setReturnListener(ReturnListener returnListener) {
        this.returnListener = returnListener;
    }

    /**
     * Back to the shutter and the return button, ready for the next capture.
     */
    public void resetCaptureLayout() {
        // Clearing the shutter's pending long press and timeout means neither can fire after the
        // reset.
        captureButton.reset();
        for (View v : new View[]{captureButton, returnButton}) {
            // A cancelled fade does not run its end action, so a fade still in progress cannot
            // hide the views again after this makes them visible.
            v.animate().cancel();
            v.setAlpha(1);
            v.setEnabled(true);
            v.setVisibility(VISIBLE);
        }
        for (View v : new View[]{cancelButton, confirmButton}) {
            v.animate().cancel();
            // Putting the translation back to 0 makes the next startTypeBtnAnimator slide from the
            // centre again.
            v.setTranslationX(0);
            v.setVisibility(GONE);
        }
    }

    /**
     * Fades out the shutter and the return button once a result is shown.
     */
    public void startAlphaAnimation() {
        for (View v : new View[]{captureButton, returnButton}) {
            // INVISIBLE rather than GONE keeps the views' space in the layout, so nothing else
            // moves when they disappear.
            v.animate().alpha(0).withEndAction(() -> v.setVisibility(INVISIBLE));
        }
    }

    /**
     * Shows cancel and confirm, moving apart from the middle to the left and right quarter.
     */
    public void startTypeBtnAnimator() {
        // Disabling stops the faded shutter and return button from taking touches while cancel and
        // confirm are on screen.
        captureButton.setEnabled(false);
        returnButton.setEnabled(false);
        // For a 1080 px wide bar the distance is 270 px, which puts the two buttons' centres at
        // 270 and 810.
        float distance = getWidth() / 4f;
        cancelButton.setVisibility(VISIBLE);
        confirmButton.setVisibility(VISIBLE);
        cancelButton.animate().translationX(-distance);
        confirmButton.animate().translationX(distance);
    }

    /**
     * The round shutter: a progress ring shows the recording time against the duration.
     */
    private class CaptureButton extends View {
        private static final int IDLE = 0;
        private static final int PRESSED = 1;
        private static final int RECORDING = 2;
        // A photo or recording was taken; the button waits for resetCaptureLayout.
        private static final int DONE = 3;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF ring = new RectF();
        private int state = IDLE;
        private long recordStart;
        /**
         * Posted when recording starts, so a hold that reaches the duration ends the recording as
         * if the finger were lifted.
         */
        private final Runnable durationEnd = this::endRecord;

        /**
         * Runs if the finger stays down for LONG_PRESS ms. It stamps the start time on the same
         * uptime clock that endRecord and onDraw read, and it schedules the timeout.
         */
        private final Runnable longPress = () -> {
            state = RECORDING;
            recordStart = SystemClock.uptimeMillis();
            if (captureListener != null) captureListener.recordStart();
            postDelayed(durationEnd, duration);
            invalidate();
        };

        CaptureButton(Context context) {
            super(context);
        }

        void reset() {
            state = IDLE;
            removeCallbacks(longPress);
            removeCallbacks(durationEnd);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A disabled shutter returns false so the gesture is not consumed.
            if (!isEnabled()) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false for a press outside IDLE means no later events of that
                    // gesture reach this view, so a finished shutter ignores touches until it is
                    // reset.
                    if (state != IDLE) return false;
                    state = PRESSED;
                    postDelayed(longPress, LONG_PRESS);
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A cancel while the long press is still pending drops the press without a
                    // photo. A cancel during recording falls through to endRecord just like a
                    // release.
                    if (state == PRESSED && event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        reset();
                    } else if (state == PRESSED) {
                        // A release before LONG_PRESS ms counts as a tap: the pending long press
                        // is removed, so the release gives a photo and never a recording.
                        removeCallbacks(longPress);
                        state = DONE;
                        if (captureListener != null) captureListener.takePictures();
                    } else if (state == RECORDING) {
                        endRecord();
                    }
                    invalidate();
                    return true;
            }
            // Other actions, such as moves, are consumed so the gesture keeps coming here.
            return true;
        }

        private void endRecord() {
            long time = SystemClock.uptimeMillis() - recordStart;
            // Setting DONE and removing the timeout first means only one of the two ways to end,
            // release or timeout, can report the recording; a later release finds DONE and does
            // nothing.
            state = DONE;
            removeCallbacks(durationEnd);
            // A hold released 1200 ms after recording began reports recordShort(1200) with the
            // shutter idle again. One cut at the default timeout reports recordEnd with about
            // 10000.
            if (time < MIN_RECORD) {
                // Too short to keep: the shutter is ready again.
                reset();
                // The reset comes before the callback, so the listener already sees an idle
                // shutter.
                if (captureListener != null) captureListener.recordShort(time);
            } else if (captureListener != null) {
                captureListener.recordEnd(time);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With a 240 px view, r is 120 and stroke is 15. The inner disc then has radius 90,
            // and the ring, inset by half a stroke, covers the outer 15 px band.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float stroke = r / 8;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x80FFFFFF);
            canvas.drawCircle(cx, cy, r, paint);
            // The inner disc turns red while recording and light grey while the press may still
            // become a long press.
            paint.setColor(state == RECORDING ? Color.RED : state == PRESSED ? Color.LTGRAY : Color.WHITE);
            canvas.drawCircle(cx, cy, r - 2 * stroke, paint);
            if (state == RECORDING) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(0xFF4CAF50);
                ring.set(cx - r + stroke / 2, cy - r + stroke / 2, cx + r - stroke / 2, cy + r - stroke / 2);
                // The fraction is capped at 1. After 2500 ms of a 10000 ms duration it is 0.25, a
                // 90° sweep clockwise from the top, since -90° is twelve o'clock.
                float progress = Math.min(1f, (float) (SystemClock.uptimeMillis() - recordStart) / duration);
                canvas.drawArc(ring, -90, 360 * progress, false, paint);
                // Asking for the next frame only while recording keeps the ring moving and stops
                // the redraws once the state changes.
                postInvalidateOnAnimation();
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(r / 3);
            paint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the text sits centred on cy.
            canvas.drawText(getResources().getString(R.string.camera_shoot), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
