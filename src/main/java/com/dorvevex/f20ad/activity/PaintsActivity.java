/*
 * Lets the user type text and draw it onto a PaintView canvas, with buttons to undo, clear, and
 * choose color, fill or stroke, size, font and style. The font, size and style pickers return an
 * index into parallel label and value arrays built in initView. That index is kept in a field, so
 * each picker reopens at the current choice. Every change goes to the PaintView and is echoed in
 * the button's label. Finish saves the drawing into a temp folder, hands the stroke list over
 * through a static field of EditMediaActivity, and returns a result before closing.
 */
package com.dorvevex.f20ad.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.CustomDialog;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.utilities.TypefaceStyleUtil;
import com.dorvevex.f20ad.utilities.TypefaceUtil;
import com.dorvevex.f20ad.view.ColorPickerDialog;
import com.dorvevex.f20ad.view.NumberPickerDialog;
import com.dorvevex.f20ad.view.PaintView;

import java.io.File;

public class PaintsActivity extends AppCompatActivity implements View.OnClickListener{

    PaintView paintView;

    TextView Click_Backout;
    TextView Click_Clear;
    TextView Click_Color;

    EditText Edit_Text;

    TextView Click_Pattern;
    TextView Click_Size;
    TextView Click_Font;
    TextView Click_Style;

    Button Click_Finish;

    /**
     * textSize, typeface and typefaceStyle are array indexes, not raw values: textSize 14 selects
     * the fifteenth size, 75.
     */
    int textColor = Color.WHITE;
    int textSize = 14;
    int typeface = 0;
    int typefaceStyle = 5;
    /**
     * Label and value arrays for each picker, read with the same index.
     */
    String typefaceStyleDisplays[];
    int typefaceStyles[];
    String typefaceDisplays[];
    String textSizeDisplays[];
    Typeface typefaces[];
    TextWatcher textWatcher;
    private static final String TAG = "xyz PaintsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paints);

        initView();
    }

    void initView(){
        paintView = findViewById(R.id.view_paint);
        Click_Backout = findViewById(R.id.click_backout);
        Click_Clear = findViewById(R.id.click_clear);
        Click_Color = findViewById(R.id.click_color);
        Edit_Text = findViewById(R.id.edit_text);
        // The hint is drawn until the user types, matching the empty-text fallback in the watcher.
        paintView.setText(Edit_Text.getHint().toString());
        // Fill is the starting style, matching the pattern label set below.
        paintView.setPaintStyle(Paint.Style.FILL);
        Click_Pattern = findViewById(R.id.click_pattern);
        Click_Size = findViewById(R.id.click_size);
        Click_Font = findViewById(R.id.click_font);
        Click_Style = findViewById(R.id.click_style);
        Click_Finish = findViewById(R.id.title_action);

        TypefaceStyleUtil typefaceStyleUtil = new TypefaceStyleUtil();
        typefaceStyleDisplays = typefaceStyleUtil.getDisplays();
        typefaceStyles = typefaceStyleUtil.getTypefaceStyles();
        TypefaceUtil typefaceUtil = new TypefaceUtil();
        typefaceDisplays = typefaceUtil.getDisplays();
        typefaces = typefaceUtil.getTypefaces();
        // Fills 51 sizes from 5 to 255 in steps of 5: i=1 puts "5" at index 0 and i=51 puts "255"
        // at index 50.
        textSizeDisplays = new String[51];
        for (int i = 1;i < 52;i++){
            textSizeDisplays[i-1] = (i * 5) + "";
        }
        // The default index 14 was filled at i=15, so the paint starts at size 75.
        paintView.setPaintTextSize(Integer.parseInt(textSizeDisplays[textSize]));

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field falls back to the hint, so the canvas never draws empty text.
                String data = Edit_Text.getText().toString();
                if (data.isEmpty())
                    data = Edit_Text.getHint().toString();
                paintView.setText(data);
            }
        };

        Edit_Text.addTextChangedListener(textWatcher);

        Click_Backout.setOnClickListener(this);
        Click_Clear.setOnClickListener(this);
        Click_Color.setOnClickListener(this);
        Click_Pattern.setOnClickListener(this);
        Click_Size.setOnClickListener(this);
        Click_Font.setOnClickListener(this);
        Click_Style.setOnClickListener(this);
        Click_Finish.setOnClickListener(this);

        // Each label shows its current choice in parentheses; by default the size label ends in
        // "(75)".
        Click_Color.setTextColor(textColor);
        Click_Pattern.setText(String.format("%s(%s)", getResources().getString(R.string.paints_click_pattern), getResources().getString(R.string.text_style_fill)));
        Click_Size.setText(String.format("%s(%d)", getResources().getString(R.string.paints_click_size), Integer.parseInt(textSizeDisplays[textSize])));
        Click_Font.setText(String.format("%s(%s)", getResources().getString(R.string.paints_click_font), typefaceDisplays[typeface]));
        Click_Style.setText(String.format("%s(%s)", getResources().getString(R.string.paints_click_style), typefaceStyleDisplays[typefaceStyle]));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.click_backout:
                paintView.undo();
                break;

            case R.id.click_clear:
                paintView.clearAll();
                break;

            case R.id.click_color:
                // The dialog opens on the current color, and a pick updates the paint and tints
                // the button text.
                final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(int color) {
                        textColor = color;
                        paintView.setPaintColor(textColor);
                        Click_Color.setTextColor(textColor);
                    }
                }, textColor);
                colorPickerDialog.show();
                break;

            case R.id.click_font:
                final NumberPickerDialog numberPickerDialog_font = new NumberPickerDialog(this, getResources().getString(R.string.title_text_font), new NumberPicker.OnValueChangeListener(){
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        // The picker value indexes the same arrays the picker displays; an
                        // unchanged value is ignored.
                        if (oldVal != newVal){
                            typeface = newVal;
                            paintView.setPaintTypeface(typefaces[typeface]);
                            Click_Font.setText(String.format("%s(%s)", getResources().getString(R.string.paints_click_font), typefaceDisplays[typeface]));
                        }
                    }
                }, typeface, typefaceDisplays);
                numberPickerDialog_font.show();
                break;

            case R.id.click_pattern:
                // The dialog reports clicks on the stroke, fill and root views: stroke and fill
                // switch the paint style and keep the dialog open, and a click on the root closes
                // it.
                CustomDialog customDialog = new CustomDialog(this, R.layout.dialog_select_textstyle, new int[]{R.id.click_stroke, R.id.click_fill, R.id.textstyle_main});
                customDialog.setOwnerActivity(this);
                customDialog.setOnCenterItemClickListener(new CustomDialog.OnCenterItemClickListener() {
                    @Override
                    public void OnCenterItemClick(CustomDialog customDialog, View view) {
                        switch (view.getId()){
                            case R.id.click_stroke:
                                paintView.setPaintStyle(Paint.Style.STROKE);
                                Click_Pattern.setText(String.format("%s(%s)", getResources().getString(R.string.paints_click_pattern), getResources().getString(R.string.text_style_stroke)));
                                break;

                            case R.id.click_fill:
                                paintView.setPaintStyle(Paint.Style.FILL);
                                Click_Pattern.setText(String.format("%s(%s)", getResources().getString(R.string.paints_click_pattern), getResources().getString(R.string.text_style_fill)));
                                break;

                            case R.id.textstyle_main:
                                customDialog.dismiss();
                                break;
                        }
                    }
                });
                customDialog.show();
                break;

            case R.id.click_size:
                final NumberPickerDialog numberPickerDialog = new NumberPickerDialog(this, getResources().getString(R.string.title_text_size), new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        if (oldVal != newVal){
                            textSize = newVal;
                            // The picked index is turned back into the number it displays, so
                            // index 3 gives size 20.
                            paintView.setPaintTextSize(Integer.parseInt(textSizeDisplays[textSize]));
                            Click_Size.setText(String.format("%s(%d)", getResources().getString(R.string.paints_click_size), Integer.parseInt(textSizeDisplays[textSize])));
                        }
                    }
                }, textSize, textSizeDisplays);
                numberPickerDialog.show();
                break;

            case R.id.click_style:
                final NumberPickerDialog numberPickerDialog_style = new NumberPickerDialog(this, getResources().getString(R.string.title_text_style), new NumberPicker.OnValueChangeListener(){
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        if (oldVal != newVal){
                            typefaceStyle = newVal;
                            // The style index selects both the value applied to the paint and the
                            // label shown on the button.
                            paintView.setPaintTypefaceStyle(typefaceStyles[typefaceStyle]);
                            Click_Style.setText(String.format("%s(%s)", getResources().getString(R.string.paints_click_style), typefaceStyleDisplays[typefaceStyle]));
                        }
                    }
                }, typefaceStyle, typefaceStyleDisplays);
                numberPickerDialog_style.show();
                break;

            case R.id.title_action:
                // The drawing is written as 1.bin inside a tempimage folder under the media
                // folder, and the folder is created when it is absent.
                String path = String.format("%s/%s", App.getInstance().getMediasFolder(),"tempimage");
                File pathFile = new File(path);
                if (!pathFile.exists()){
                    pathFile.mkdirs();
                }
                Intent mIntent = new Intent();
                // A drawing is saved as a single frame, which the caller receives as "frames" = 1.
                // The edit screens take the strokes instead, from EditMediaActivity.paths.
                mIntent.putExtra("frames",1).putExtra("action", "add_text");
                EditMediaActivity.paths = paintView.getUndoList();
                // Nothing drawn saves nothing: the callers then get no result.
                setResult(paintView.saveImg(path, "1.bin") ? RESULT_OK : RESULT_CANCELED, mIntent);
                // The result is set before closing, so the caller receives it.
                onBackPressed();

                break;
        }
    }
}
