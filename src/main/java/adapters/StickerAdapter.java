package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dalverix.diwali.photo.editor.R;

/** The sticker list: each item shows a sticker; a tap hands its drawable id to the listener. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {
    public interface StickerListener {
        void addSticker(int resId);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final int[] stickers;
    private final StickerListener listener;

    public StickerAdapter(Context context, int[] stickers, StickerListener listener) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int resId = stickers[position];
        ((ImageView) holder.itemView).setImageResource(resId);
        holder.itemView.setOnClickListener(v -> listener.addSticker(resId));
    }

    @Override
    public int getItemCount() {
        return stickers.length;
    }
}
