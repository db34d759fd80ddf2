package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dalverix.diwali.photo.editor.R;

/** The frame list: each item shows a frame; a tap hands its drawable id to the listener. */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {
    public interface FrameListener {
        void setFrameResource(int resId);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final Integer[] frames;
    private final FrameListener listener;

    public FrameAdapter(Context context, Integer[] frames, FrameListener listener) {
        this.context = context;
        this.frames = frames;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int resId = frames[position];
        ((ImageView) holder.itemView).setImageResource(resId);
        holder.itemView.setOnClickListener(v -> listener.setFrameResource(resId));
    }

    @Override
    public int getItemCount() {
        return frames.length;
    }
}
