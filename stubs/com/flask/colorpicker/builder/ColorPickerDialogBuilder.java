// Stand-in for an unserved colour-picker library: the builder of the colour-picker dialog.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Collects the dialog's options through chained setters, then build() creates a ColorPickerView
 * from them and wraps it in an AlertDialog; the positive button reads the view's colour at the
 * moment it is pressed.
 */
public class ColorPickerDialogBuilder {
    private final Context context;
    private CharSequence title;
    private int initialColor = Color.WHITE;
    private int density = 10;
    private OnColorChangedListener onChanged;
    private OnColorSelectedListener onSelected;
    private CharSequence positiveText;
    private ColorPickerClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean withHexField;
    private int hexTextColor = Color.BLACK;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /** Title. */
    public ColorPickerDialogBuilder setTitle(int titleRes) {
        title = context.getText(titleRes);
        return this;
    }

    /** Initial colour. */
    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /** Picker type; the stand-in shows every type as the same grid. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** Number of hues in the grid. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /** Told each change of colour. */
    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        onChanged = listener;
        return this;
    }

    /** Told each tapped colour. */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onSelected = listener;
        return this;
    }

    /** Positive button, told the picked colour. */
    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** Negative button. */
    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** Whether the hex field is shown. */
    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        withHexField = show;
        return this;
    }

    /** Text colour of the hex field. */
    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        hexTextColor = color;
        return this;
    }

    public AlertDialog build() {
        ColorPickerView picker = new ColorPickerView(context, initialColor, density, withHexField, hexTextColor);
        picker.setListeners(onChanged, onSelected);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(picker);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, picker.getColor(), new Integer[]{picker.getColor()});
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
