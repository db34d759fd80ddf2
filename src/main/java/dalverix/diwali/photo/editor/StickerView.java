/*
 * Wraps one ImageView in a padded FrameLayout and gives it RelativeLayout params that centre it in
 * its parent. The yellow outline is a StateListDrawable background drawn only in the selected
 * state, so setSelected and deselect turn it on and off. Touches are tracked in raw screen
 * coordinates. A move becomes a drag once the finger passes the system touch slop, and from then
 * on each move shifts the view by the same amount through setX and setY. A release without a drag
 * performs a click. The static imageView field is shared by all instances.
 */
package dalverix.diwali.photo.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A sticker on the photo, centred when added: the user drags it to move it, and it is outlined
 * while selected (when added, and from a touch until deselect()). A tap without a drag clicks it.
 */
public class StickerView extends FrameLayout {
    /** The picture of the sticker made last; its maker sets it right after construction. */
    public static ImageView imageView;
    private final int touchSlop;
    private float lastX, lastY;
    private boolean dragging;

    public StickerView(Context context) {
        super(context);
        // Each construction replaces the static reference, so only the newest sticker's picture is
        // reachable through it.
        imageView = new ImageView(context);
        addView(imageView);
        // Converts 4 dp of padding into pixels, for example 12 px at density 3.0; the stroke is
        // half that, 6 px, and the padding leaves room for it around the picture.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(pad / 2, Color.YELLOW);
        StateListDrawable background = new StateListDrawable();
        // Only the selected state has a drawable, so an unselected sticker has no background at
        // all.
        background.addState(new int[]{android.R.attr.state_selected}, outline);
        setBackground(background);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // CENTER_IN_PARENT only takes effect when the parent is a RelativeLayout; once the sticker
        // is dragged, setX and setY move it away from that centre.
        setLayoutParams(params);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because setX and setY move the view itself, so
                // coordinates relative to the view would shift under the finger while dragging.
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragging = false;
                setSelected(true);
                // Returning true on ACTION_DOWN claims the gesture, so the following move and up
                // events are delivered here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
                // With a touchSlop of 24 px, a move of (10, 10), about 14 px, changes nothing and
                // keeps lastX and lastY. A later move to (20, 20) from the down point, about 28
                // px, starts the drag, and the sticker jumps the full 20 px on each axis at once.
                if (dragging || Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    setX(getX() + dx);
                    setY(getY() + dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag ends without a click; only a touch that never passed the slop counts as a
                // tap.
                if (!dragging) {
                    performClick();
                }
                return true;
        }
        // Any other action, such as ACTION_CANCEL, goes to the default FrameLayout handling.
        return super.onTouchEvent(event);
    }
}
