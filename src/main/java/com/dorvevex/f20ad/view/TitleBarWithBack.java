/*
 * A title bar that inflates its layout into itself, binds its child views, and applies custom XML
 * attributes: title text, an end drawable with padding, an optional action button, and whether the
 * file-name editor replaces the title. The back button calls onBackPressed on the hosting
 * activity. An error flag switches the file-name field's background, and the first non-blank edit
 * clears it again.
 */
package com.dorvevex.f20ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevex.f20ad.R;

public class TitleBarWithBack extends LinearLayout {

    /**
     * These fields are filled by ButterKnife.bind in initView and must not be used before it runs.
     */
    @BindView(R.id.back) ImageButton mBack;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.title_action) Button mAction;
    @BindView(R.id.title_filename_container) LinearLayout mFileNameContainer;
    @BindView(R.id.title_filename) EditText mFileName;

    /**
     * Lets the text watcher reset the error state once, instead of on every keystroke.
     */
    private boolean mFileNameError = false;

    public TitleBarWithBack(Context context) {
        this(context, null);
    }

    public TitleBarWithBack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarWithBack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root returns the view itself, so the bind call below fills
        // this object's fields.
        View itemLayout = inflater.inflate(R.layout.view_title_bar_with_back, this);
        ButterKnife.bind(itemLayout);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBarWithBack);
        CharSequence titleText = array.getText(R.styleable.TitleBarWithBack_titleBarTextTitle);
        if (titleText != null) {
            mTitle.setText(titleText);
        }
        Drawable titleEndDrawable = array.getDrawable(R.styleable.TitleBarWithBack_titleBarTitleDrawableEnd);
        int drawablePadding = array.getDimensionPixelSize(R.styleable.TitleBarWithBack_titleBarTitleDrawablePadding, 0);
        if (titleEndDrawable != null) {
            mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, titleEndDrawable, null);
            mTitle.setCompoundDrawablePadding(drawablePadding);
        }
        CharSequence titleActionText = array.getText(R.styleable.TitleBarWithBack_titleBarTextAction);
        // The action button is made visible only when the attribute gives it text.
        if (titleActionText != null) {
            mAction.setVisibility(View.VISIBLE);
            mAction.setText(titleActionText);
        }
        boolean showEditFileName = array.getBoolean(R.styleable.TitleBarWithBack_titleBarEditFileName, false);
        setFileNameEditorVisible(showEditFileName);

        mFileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error as soon as the field holds non-whitespace text; blank input
                // leaves it set.
                if (mFileNameError && s != null && s.toString().trim().length() > 0) {
                    setFileNameError(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Recycled only after every attribute has been read, as the TypedArray cannot be used
        // afterwards.
        array.recycle();
    }

    @OnClick(R.id.back)
    void doClick() {
        // The view's context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) getContext();
        activity.onBackPressed();
    }

    @SuppressWarnings("unused")
    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    @SuppressWarnings("unused")
    public void setTitleActionText(String text) {
        mAction.setText(text);
    }

    @SuppressWarnings("unused")
    public void setTitleActionEnabled(boolean enabled) {
        mAction.setEnabled(enabled);
    }

    @SuppressWarnings("unused")
    public void setFileNameEditorVisible(boolean show) {
        // The editor and the title are mutually exclusive: showing one hides the other.
        mFileNameContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        mTitle.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("unused")
    public void setFileName(String fileName) {
        mFileName.setText(fileName);
        if (fileName != null) {
            // Moves the cursor to the end of the new text; setting a name also resets any error
            // state.
            mFileName.setSelection(fileName.length());
        }
        setFileNameError(false);
    }

    @SuppressWarnings("unused")
    public String getFileName() {
        // Returns the text trimmed, or an empty string when the field has no text.
        return mFileName.getText() == null ? "" : mFileName.getText().toString().trim();
    }

    @SuppressWarnings("unused")
    public void setFileNameError(boolean error) {
        mFileNameError = error;
        // The error flag and background are always changed together, keeping the watcher's check
        // in line with what is shown.
        mFileName.setBackgroundResource(
                error ? R.drawable.bg_title_filename_edit_error : R.drawable.bg_title_filename_edit);
    }
}
