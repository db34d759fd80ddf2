package overlay;

/** Told when the user touches the photo, so that the screen clears its sticker selection. */
public interface StickerOverlayListener {
    void onSelectionCleared();
}
