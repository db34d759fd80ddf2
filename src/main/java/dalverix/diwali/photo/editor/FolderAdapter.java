/*
 * Lists image folders in a RecyclerView, one picker_folder_item row each. Each row is labelled
 * with the folder's name and picture count, for example "Camera (12)". Tapping a row hands that
 * folder's own picture list to OnFolderSelectedListener. The adapter reads the folders list it was
 * given on every bind and does not copy it, so a caller that changes that list must notify the
 * adapter before the rows reflect it.
 */
package dalverix.diwali.photo.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The list of image folders; a tap on a folder hands its pictures to the listener.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    /** Told which folder's pictures to show. */
    public interface OnFolderSelectedListener {
        void onFolderSelected(ArrayList<PictureItem> pictures);
    }

    private final Context context;
    private final ArrayList<FolderItem> folders;
    private final OnFolderSelectedListener listener;

    public FolderAdapter(Context context, ArrayList<FolderItem> folders, OnFolderSelectedListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.picker_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        FolderItem folder = folders.get(position);
        // The count is read when the row is bound, so an empty folder shows "(0)", and pictures
        // added later appear only after a rebind.
        holder.name.setText(folder.getName() + " (" + folder.getPictures().size() + ")");
        // The receiver gets the same ArrayList that the FolderItem holds, not a copy, so any
        // changes it makes show up in this folder too.
        holder.itemView.setOnClickListener(v -> listener.onFolderSelected(folder.getPictures()));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FolderHolder(View itemView) {
            super(itemView);
            // If picker_folder_item lacks picker_folder_name, name is null and the first setText
            // in onBindViewHolder fails.
            name = itemView.findViewById(R.id.picker_folder_name);
        }
    }
}
