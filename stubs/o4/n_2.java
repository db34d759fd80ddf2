// Stand-in for an unserved colour-picker library: told each change of the colour in the picker.
package o4;

public interface n_2 {
    void a(int color);
}
