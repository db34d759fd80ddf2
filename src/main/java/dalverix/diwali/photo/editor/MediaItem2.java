package dalverix.diwali.photo.editor;

import android.net.Uri;

/**
 * One image row read from MediaStore: its id, content uri and folder (bucket) name.
 */
public class MediaItem2 {
    private final long id;
    private final Uri uri;
    private final String folderName;

    public MediaItem2(long id, String path, Uri uri, String folderName) {
        this.id = id;
        this.uri = uri;
        this.folderName = folderName;
    }

    /** The content uri. */
    public Uri a() {
        return uri;
    }

    /** The MediaStore id. */
    public long b() {
        return id;
    }

    /** The folder name. */
    public String c() {
        return folderName;
    }
}
