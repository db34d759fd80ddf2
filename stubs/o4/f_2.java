// Stand-in for an unserved colour-picker library: told the picked colour when the positive button is pressed.
package o4;

import android.content.DialogInterface;

public interface f_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
