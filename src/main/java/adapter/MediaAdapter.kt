/*
 * Feeds a RecyclerView grid from a list of Uris that the given AsyncDifferConfig diffs when a new
 * list is submitted. Each cell is one ImageView that Glide fills with a centre-cropped thumbnail.
 * When the gallery lists videos, Glide takes frame 0 of each one. A tap passes the holder's
 * current position to onItemClick rather than the Uri, so the receiver maps the position back to
 * an item itself.
 */
package adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import core.MediaType
import dalverix.diwali.photo.editor.R

/** Grid cells of the gallery: one thumbnail per Uri; a tap reports the cell's position. */
class MediaAdapter(
    private val mediaType: MediaType,
    config: AsyncDifferConfig<Uri>,
    private val onItemClick: (Int) -> Unit,
) : ListAdapter<Uri, MediaAdapter.MediaViewHolder>(config) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gallery_media_item, parent, false)
        // The cast assumes the root of gallery_media_item is an ImageView; any other root throws
        // ClassCastException here, before binding.
        return MediaViewHolder(view as ImageView)
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        // A video's thumbnail is its first frame.
        val request = Glide.with(holder.imageView).load(getItem(position)).centerCrop()
        if (mediaType == MediaType.VIDEO) {
            request.apply(RequestOptions.frameOf(0)).into(holder.imageView)
        } else {
            request.into(holder.imageView)
        }
    }

    inner class MediaViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
        init {
            // The position is read when the tap happens, so a holder moved by a list update
            // reports where it is now; it is RecyclerView.NO_POSITION (-1) if its item was removed
            // and layout has not yet caught up.
            imageView.setOnClickListener { onItemClick(bindingAdapterPosition) }
        }
    }
}
