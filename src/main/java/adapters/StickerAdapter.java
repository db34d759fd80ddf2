package adapters;

import android.content.Context;

/** The sticker list: a tap hands the sticker's drawable id to the listener. */
public class StickerAdapter extends DrawableListAdapter {
    public interface StickerListener {
        void addSticker(int resId);
    }

    private final StickerListener listener;

    public StickerAdapter(Context context, int[] stickers, StickerListener listener) {
        super(context, stickers);
        this.listener = listener;
    }

    @Override
    void onPick(int resId) {
        listener.addSticker(resId);
    }
}
