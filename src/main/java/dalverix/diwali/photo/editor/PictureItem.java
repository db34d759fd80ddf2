package dalverix.diwali.photo.editor;

import android.net.Uri;

/**
 * One picture of a folder, shown by its content uri.
 */
public class PictureItem {
    private final Uri uri;

    public PictureItem(Uri uri, int id, String folderName) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
