package dalverix.diwali.photo.editor;

import android.net.Uri;

/**
 * One picture of a folder: its content uri, MediaStore id and folder name.
 */
public class PictureItem {
    private final Uri uri;
    private final int id;
    private final String folderName;

    public PictureItem(Uri uri, int id, String folderName) {
        this.uri = uri;
        this.id = id;
        this.folderName = folderName;
    }

    /** The content uri. */
    public Uri a() {
        return uri;
    }
}
