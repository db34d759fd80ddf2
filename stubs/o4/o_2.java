// Stand-in for an unserved colour-picker library: told each colour the user taps in the picker.
package o4;

public interface o_2 {
    void a(int selectedColor);
}
