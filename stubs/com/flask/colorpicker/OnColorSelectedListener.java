// Stand-in for an unserved colour-picker library: told each colour the user taps in the picker.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
