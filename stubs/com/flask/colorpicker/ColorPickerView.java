// Stand-in for an unserved colour-picker library: the picker view, a grid of hues and shades
// under a preview of the current colour, with an optional hex field.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

public class ColorPickerView extends LinearLayout {

    /** The look of the picker; the stand-in shows every type as the same grid. */
    public enum WHEEL_TYPE { FLOWER }

    /** Saturation and value of each row of hues; a row of greys follows. */
    private static final float[][] SHADES = {{0.3f, 1f}, {0.6f, 1f}, {1f, 1f}, {1f, 0.75f}, {1f, 0.5f}};

    private final View preview;
    private EditText hexField;
    private boolean settingField;
    private int color;
    private OnColorChangedListener onChanged;
    private OnColorSelectedListener onSelected;

    /**
     * Unlike the library's view, which also has the usual Context and AttributeSet constructors so
     * it can be placed in an XML layout, this stub can only be made with every setting passed
     * here, as ColorPickerDialogBuilder does.
     */
    public ColorPickerView(Context context, int initialColor, int density, boolean withHexField, int hexTextColor) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(dp(16), dp(8), dp(16), 0);
        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
        int columns = Math.max(2, density);
        for (float[] shade : SHADES) {
            LinearLayout row = addRow();
            for (int i = 0; i < columns; i++) {
                addCell(row, Color.HSVToColor(new float[]{360f * i / columns, shade[0], shade[1]}));
            }
        }
        LinearLayout greys = addRow();
        for (int i = 0; i < columns; i++) {
            int v = 255 - 255 * i / (columns - 1);
            addCell(greys, Color.rgb(v, v, v));
        }
        if (withHexField) {
            hexField = new EditText(context);
            hexField.setSingleLine();
            hexField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            hexField.setTextColor(hexTextColor);
            hexField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString().trim();
                    if (!settingField && text.matches("#?[0-9a-fA-F]{6}")) {
                        setColor(0xFF000000 | Integer.parseInt(text.substring(text.length() - 6), 16), false);
                    }
                }
            });
            addView(hexField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        color = initialColor;
        showColor(true);
    }

    public void setListeners(OnColorChangedListener onChanged, OnColorSelectedListener onSelected) {
        this.onChanged = onChanged;
        this.onSelected = onSelected;
    }

    public int getColor() {
        return color;
    }

    private void setColor(int newColor, boolean tapped) {
        color = newColor;
        showColor(tapped);
        if (onChanged != null) {
            onChanged.onColorChanged(newColor);
        }
        if (tapped && onSelected != null) {
            onSelected.onColorSelected(newColor);
        }
    }

    /** Shows the colour in the preview, and in the hex field unless the user is typing there. */
    private void showColor(boolean updateField) {
        preview.setBackgroundColor(color);
        if (hexField != null && updateField) {
            settingField = true;
            hexField.setText(String.format(Locale.US, "#%06X", color & 0xFFFFFF));
            settingField = false;
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp(28));
        params.topMargin = dp(2);
        addView(row, params);
        return row;
    }

    private void addCell(LinearLayout row, int cellColor) {
        View cell = new View(getContext());
        cell.setBackgroundColor(cellColor);
        cell.setOnClickListener(v -> setColor(cellColor, true));
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        params.rightMargin = dp(2);
        row.addView(cell, params);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
