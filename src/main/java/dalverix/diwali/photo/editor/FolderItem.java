/*
 * Holds one folder's picture list and display name for the folder list. The bucket id and cover
 * uri passed to the constructor are not stored, and the picture list is kept and returned by
 * reference.
 */
package dalverix.diwali.photo.editor;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One image folder (MediaStore bucket): its pictures and name.
 */
public class FolderItem {
    private final ArrayList<PictureItem> pictures;
    private final String name;

    public FolderItem(ArrayList<PictureItem> pictures, String name, int bucketId, Uri cover) {
        this.pictures = pictures;
        this.name = name;
    }

    public ArrayList<PictureItem> getPictures() {
        return pictures;
    }

    public String getName() {
        return name;
    }
}
