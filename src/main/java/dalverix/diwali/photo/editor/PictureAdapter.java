/*
 * Shows a folder's pictures in a RecyclerView grid, one picker_picture_item cell per PictureItem,
 * in list order. Glide loads each content uri centre-cropped into the cell's image. A tap passes
 * that picture's uri to OnImageSelectedListener. The adapter keeps the caller's list without
 * copying it, so the caller notifies the adapter after changing the list.
 */
package dalverix.diwali.photo.editor;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The grid of a folder's pictures, loaded with Glide; a tap on a picture hands its uri to the
 * listener.
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {

    /** Told which picture was tapped. */
    public interface OnImageSelectedListener {
        void onImageSelected(Uri path);
    }

    private final Context context;
    private final ArrayList<PictureItem> pictures;
    private final OnImageSelectedListener listener;

    public PictureAdapter(Context context, ArrayList<PictureItem> pictures, OnImageSelectedListener listener) {
        this.context = context;
        this.pictures = pictures;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PictureHolder(LayoutInflater.from(context).inflate(R.layout.picker_picture_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
        PictureItem picture = pictures.get(position);
        // The load is tied to the adapter's context lifecycle rather than to the cell. Glide
        // cancels any earlier request into the same ImageView, so a recycled cell does not end up
        // showing the picture it was bound to before.
        Glide.with(context).load(picture.getUri()).centerCrop().into(holder.image);
        // The listener captures this bind's picture, so a recycled cell reports the uri it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.onImageSelected(picture.getUri()));
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    static class PictureHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PictureHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.picker_picture_image);
        }
    }
}
