/*
 * Loads content URIs for images and videos from the media store and publishes each result as a
 * list through a replaying shared flow. Each load call starts its own coroutine on the IO
 * dispatcher in the view model's scope. It queries with a bundle or with a selection string
 * depending on the platform version, turns each row id into a content URI and emits the whole
 * list. Overlapping calls of the same kind emit in whichever order their queries finish.
 */
package gallery

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import logging.Logger

class GalleryViewModel : ViewModel() {
    /**
     * One spare buffer slot lets emit return without waiting on a slow collector. The last list is
     * replayed, so one emitted before the screen starts collecting (the first load begins in
     * onCreate) is not lost.
     */
    private val mutableImages = MutableSharedFlow<List<Uri>>(replay = 1, extraBufferCapacity = 1)
    /**
     * Read-only view for collectors; a new collector first receives the most recent image list.
     */
    val images: SharedFlow<List<Uri>> = mutableImages.asSharedFlow()
    private val mutableVideos = MutableSharedFlow<List<Uri>>(replay = 1, extraBufferCapacity = 1)
    val videos: SharedFlow<List<Uri>> = mutableVideos.asSharedFlow()

    /**
     * Returns at once; the result arrives later on images, newest modified first, limited to one
     * relative path when one is given.
     */
    fun loadImages(contentResolver: ContentResolver, relativePath: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only API levels above Q, so 30 and later, use the Bundle query; Q itself (29) and
            // older take the selection-string branch.
            val imagesCursor = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val queryUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                val projection = arrayOf(MediaStore.Images.Media._ID)
                val bundle = Bundle().apply {
                    // Without a path, no selection is set and every external image is returned.
                    if (relativePath != null) {
                        putString(
                            ContentResolver.QUERY_ARG_SQL_SELECTION,
                            "${MediaStore.Images.ImageColumns.RELATIVE_PATH} = ?"
                        )
                        putStringArray(
                            ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                            arrayOf(relativePath)
                        )
                    }
                    putString(
                        ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC"
                    )
                }
                // The bundle carries the selection, its argument and the sort order; the final
                // null is the cancellation signal.
                contentResolver.query(
                    queryUri, projection, bundle, null
                )
            } else {
                val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val projection = arrayOf(MediaStore.Images.Media._ID)
                // The older filter matches the file path column with LIKE, so it is a substring
                // test rather than the exact RELATIVE_PATH equality used above.
                val selection = if (relativePath != null) "${MediaStore.Images.ImageColumns.DATA} LIKE ?" else ""
                // Example: relativePath "DCIM/Camera/" becomes "%DCIM/Camera/%", which matches any
                // file whose path contains that text.
                val selectionArgs = relativePath?.let { arrayOf("%$it%") }
                val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC"
                contentResolver.query(queryUri, projection, selection, selectionArgs, sortOrder)
            }
            val images = mutableListOf<Uri>()
            // A null cursor leaves the list empty, and that empty list is still emitted.
            imagesCursor?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    // Row id 42 becomes EXTERNAL_CONTENT_URI followed by /42; the base is the same
                    // whichever branch ran the query.
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                    )
                    images.add(contentUri)
                }
            }
            // A shared flow emits equal lists too, so every finished load reaches collectors.
            mutableImages.emit(images)
        }
    }

    /**
     * Runs the same steps as loadImages against the video tables, then logs the count before
     * emitting to videos.
     */
    fun loadVideos(contentResolver: ContentResolver, relativePath: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val videosCursor = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val queryUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                val projection = arrayOf(MediaStore.Video.Media._ID)
                val bundle = Bundle().apply {
                    if (relativePath != null) {
                        putString(
                            ContentResolver.QUERY_ARG_SQL_SELECTION,
                            "${MediaStore.Video.VideoColumns.RELATIVE_PATH} = ?"
                        )
                        putStringArray(
                            ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                            arrayOf(relativePath)
                        )
                    }
                    putString(
                        ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        MediaStore.Video.Media.DATE_MODIFIED + " DESC"
                    )
                }
                contentResolver.query(
                    queryUri, projection, bundle, null
                )
            } else {
                val queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                val projection = arrayOf(MediaStore.Video.Media._ID)
                val selection = if (relativePath != null) "${MediaStore.Video.VideoColumns.DATA} LIKE ?" else ""
                val selectionArgs = relativePath?.let { arrayOf("%$it%") }
                val sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC"
                contentResolver.query(queryUri, projection, selection, selectionArgs, sortOrder)
            }
            val videos = mutableListOf<Uri>()
            videosCursor?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id
                    )
                    videos.add(contentUri)
                }
            }
            // Logs only the size of the list, not the URIs.
            Logger.log(
                "GalleryViewModel",
                "Emit video list with size ${videos.size}",
            )
            mutableVideos.emit(videos)
        }
    }
}
