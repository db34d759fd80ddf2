/*
 * An ad listener for the preview activity's native ad loader; it keeps that activity but overrides
 * no callbacks.
 */
package dalverix.diwali.photo.editor;

import com.google.android.gms.ads.AdListener;

class PreviewAdListener extends AdListener {
    final EditPhotoPreviewActivity activity;

    PreviewAdListener(EditPhotoPreviewActivity photoPreviewActivity) {
        activity = photoPreviewActivity;
    }


}
