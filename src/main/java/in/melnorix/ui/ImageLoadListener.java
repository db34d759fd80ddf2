/*
 * Glide listener for one preview page. On success it puts the loaded drawable into the page
 * holder's image view itself, and on failure it shows a toast on the activity. Both callbacks
 * return true, which tells Glide the event is handled, so Glide does not update the target itself.
 */
package in.melnorix.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import extensions.ToastUtils;

public final class ImageLoadListener implements RequestListener<Drawable> {
    final ImagePreviewActivity activity;
    /**
     * Page whose image view receives the drawable in onResourceReady.
     */
    final ImagePreviewActivity.PreviewHolder holder;

    ImageLoadListener(ImagePreviewActivity activity, ImagePreviewActivity.PreviewHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        ToastUtils.showToast(this.activity, "Photo could not be load");
        return true;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Glide skips its own target update because true is returned, so this line is what makes
        // the image appear.
        this.holder.getView().setImageDrawable(resource);
        return true;
    }
}
