/*
 * Fits frame drawables into the shared drawable list. The boxed Integer array is copied into an
 * int array once, at construction, and a picked id goes to FrameListener.setFrameResource.
 */
package adapters;

import android.content.Context;

/** The frame list: a tap hands the frame's drawable id to the listener. */
public class FrameAdapter extends DrawableListAdapter {
    public interface FrameListener {
        void setFrameResource(int resId);
    }

    private final FrameListener listener;

    public FrameAdapter(Context context, Integer[] frames, FrameListener listener) {
        super(context, unbox(frames));
        this.listener = listener;
    }

    private static int[] unbox(Integer[] frames) {
        int[] resIds = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            // Auto-unboxing throws NullPointerException here if any element of frames is null.
            resIds[i] = frames[i];
        }
        return resIds;
    }

    @Override
    void onPick(int resId) {
        listener.setFrameResource(resId);
    }
}
