package dalverix.diwali.photo.editor;

import android.net.Uri;

/**
 * One image row read from MediaStore: its id, content uri and folder (bucket) name.
 */
public class MediaItem {
    private final long id;
    private final Uri uri;
    private final String folderName;

    public MediaItem(long id, String path, Uri uri, String folderName) {
        this.id = id;
        this.uri = uri;
        this.folderName = folderName;
    }

    public Uri getUri() {
        return uri;
    }

    public long getId() {
        return id;
    }

    public String getFolderName() {
        return folderName;
    }
}
