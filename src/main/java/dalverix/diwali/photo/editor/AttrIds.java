package dalverix.diwali.photo.editor;

/** Attribute id arrays for obtainStyledAttributes; each index is the one its reader uses. */
public final class AttrIds {
    private AttrIds() {
    }

    /** FramedImageView: 0 frame, 1 image, 2 max scale, 3 min scale, 4 translation, 5 rotation. */
    public static final int[] attrIdsSixBand = {R.attr.fiFrame, R.attr.fiImage, R.attr.fiMaxScale,
            R.attr.fiMinScale, R.attr.fiPanEnabled, R.attr.fiRotateEnabled};

    /** The drawable behind each effect preview. */
    public static final int[] attrIdsSingleRim = {android.R.attr.selectableItemBackground};
}
