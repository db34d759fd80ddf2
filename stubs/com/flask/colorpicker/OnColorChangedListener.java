// Stand-in for an unserved colour-picker library: told each change of the colour in the picker.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
