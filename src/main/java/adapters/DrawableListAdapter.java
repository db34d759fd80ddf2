/*
 * Base for the editor's pick lists. A subclass passes an array of drawable resource ids and
 * implements onPick. Each row is an ImageView from editor_list_item showing one id, and a tap
 * calls onPick with that row's id. The array is held as given, so its length is the item count and
 * its order is the display order.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dalverix.diwali.photo.editor.R;

/** A list of drawables, each item showing one; a tap hands its drawable id to onPick. */
abstract class DrawableListAdapter extends RecyclerView.Adapter<DrawableListAdapter.Holder> {
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final int[] resIds;

    DrawableListAdapter(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    abstract void onPick(int resId);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The id is captured on each bind and the click listener is replaced every time, so a
        // recycled row reports the drawable it now shows.
        int resId = resIds[position];
        ((ImageView) holder.itemView).setImageResource(resId);
        holder.itemView.setOnClickListener(v -> onPick(resId));
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }
}
