// Stand-in for an unserved colour-picker library: the builder of the colour-picker dialog.
package o4;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public class g_2 {
    private final Context context;
    private CharSequence title;
    private int initialColor = Color.WHITE;
    private int density = 10;
    private n_2 onChanged;
    private o_2 onSelected;
    private CharSequence positiveText;
    private f_2 positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean withHexField;
    private int hexTextColor = Color.BLACK;

    private g_2(Context context) {
        this.context = context;
    }

    public static g_2 q(Context context) {
        return new g_2(context);
    }

    /** Title. */
    public g_2 n(int titleRes) {
        title = context.getText(titleRes);
        return this;
    }

    /** Initial colour. */
    public g_2 g(int color) {
        initialColor = color;
        return this;
    }

    /** Picker type; the stand-in shows every type as the same grid. */
    public g_2 p(h_2.c_2 type) {
        return this;
    }

    /** Number of hues in the grid. */
    public g_2 c(int density) {
        this.density = density;
        return this;
    }

    /** Told each change of colour. */
    public g_2 k(n_2 listener) {
        onChanged = listener;
        return this;
    }

    /** Told each tapped colour. */
    public g_2 l(o_2 listener) {
        onSelected = listener;
        return this;
    }

    /** Positive button, told the picked colour. */
    public g_2 m(CharSequence text, f_2 listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** Negative button. */
    public g_2 j(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** Whether the hex field is shown. */
    public g_2 o(boolean show) {
        withHexField = show;
        return this;
    }

    /** Text colour of the hex field. */
    public g_2 i(int color) {
        hexTextColor = color;
        return this;
    }

    public AlertDialog b() {
        h_2 picker = new h_2(context, initialColor, density, withHexField, hexTextColor);
        picker.setListeners(onChanged, onSelected);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(picker);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveListener != null) {
                    positiveListener.a(dialog, picker.getColor(), new Integer[]{picker.getColor()});
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
