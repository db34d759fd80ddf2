/*
 * Backs the text dialog's font grid. Each position maps to one asset font path; the item at a
 * position is that path and its id is the position. getView reuses the recycled cell when it is
 * given one, or inflates font_list_item otherwise, and then sets the cell's typeface from the
 * asset at that position.
 */
package dalverix.diwali.photo.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The font grid of the text dialog: each cell shows a sample in one asset font, in the given order. */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fontFiles;

    public FontAdapter(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
    }

    @Override
    public int getCount() {
        return fontFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return fontFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; the root of font_list_item must be a TextView, or
        // this cast fails.
        TextView sample = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.font_list_item, parent, false));
        // A new Typeface is created from assets on each call, and createFromAsset throws a
        // RuntimeException if the path names no font asset.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFiles[position]));
        return sample;
    }
}
