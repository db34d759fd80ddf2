/*
 * Every touch goes first to a pinch detector and a turn detector, and then drives a one-finger
 * drag that follows a single pointer id across finger changes. The drag offset, zoom and angle
 * live in fields and only accumulate. updateMatrix rebuilds the whole image matrix from those
 * fields after each change, and also when the size or the bitmap changes. The first touch of any
 * gesture tells the listener to clear the sticker selection.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import dalverix.diwali.photo.editor.RotationDetector;

/**
 * Shows the photo being edited, fitted and centred: a drag moves it, a pinch zooms it when
 * scaleEnabled and a two-finger turn rotates it when rotateEnabled. A new picture keeps the
 * user's move, zoom and turn.
 */
public class StickerOverlayView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, RotationDetector.Listener {
    /**
     * Both start false, so until a caller sets them a pinch or a turn changes nothing, while drags
     * still work.
     */
    public boolean scaleEnabled, rotateEnabled;
    private final StickerOverlayListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final RotationDetector rotationDetector = new RotationDetector(this);
    /**
     * zoom multiplies the fit-to-view scale; moveX and moveY are screen pixels added after
     * centring; lastX and lastY are the followed finger's previous position.
     */
    private float zoom = 1, angle, lastAngle, moveX, moveY, lastX, lastY;
    /**
     * Holds -1 until the first ACTION_DOWN sets the id of the finger the drag follows.
     */
    private int pointerId = -1;

    public StickerOverlayView(Context context, StickerOverlayListener listener) {
        super(context);
        this.listener = listener;
        scaleDetector = new ScaleGestureDetector(context, this);
        // MATRIX is needed for setImageMatrix to take effect; with other scale types ImageView
        // computes its own matrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the width is 0 and updateMatrix does nothing, so the fit is
        // redone here once the size is known.
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Without a picture, before layout, or for a drawable with no intrinsic size (which
        // reports -1), there is nothing to fit, and the previous matrix stays.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        // Example: a 40 x 40 picture in a 1080 x 1920 view fits at min(27, 48) = 27, so at zoom 1
        // it is drawn 1080 px square.
        float scale = Math.min(getWidth() / width, getHeight() / height) * zoom;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Continuing the example, the picture sits at x = 0 and y = (1920 - 1080) / 2 = 420, plus
        // the drag offset.
        matrix.postTranslate((getWidth() - width * scale) / 2 + moveX, (getHeight() - height * scale) / 2 + moveY);
        // Matrix turns clockwise on screen for a positive angle.
        matrix.postRotate(-angle, getWidth() / 2f + moveX, getHeight() / 2f + moveY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Both detectors see every event before the switch, so a pinch or turn can run during a
        // drag, and the followed finger keeps moving the picture meanwhile.
        rotationDetector.handleTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onSelectionCleared();
                // The first finger down is the one the drag follows, and its position is the base
                // for the next move's delta.
                pointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // findPointerIndex gives -1 when the followed finger is not in this event, and the
                // move is then ignored.
                int index = event.findPointerIndex(pointerId);
                if (index >= 0) {
                    // Deltas are added, so moving from x = 10 to 25 and then to 30 adds 15 and
                    // then 5 to moveX.
                    moveX += event.getX(index) - lastX;
                    moveY += event.getY(index) - lastY;
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                    updateMatrix();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If the followed finger lifts, the drag goes on with another one.
                int up = event.getActionIndex();
                if (event.getPointerId(up) == pointerId) {
                    // With two fingers this picks the remaining one; with three or more, it takes
                    // index 0 or 1.
                    int other = up == 0 ? 1 : 0;
                    pointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            case MotionEvent.ACTION_UP:
                // onRotation adds only the change in getAngle() since its last call, so resetting
                // to 0 lets the next gesture count from 0 instead of subtracting the old total.
                lastAngle = 0;
                break;
        }
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (scaleEnabled) {
            // The factor is applied to the current zoom, which is then clamped to 0.25 to 5; for
            // instance, zoom 4 times factor 1.5 gives 6, which is held at 5.
            zoom = Math.max(0.25f, Math.min(zoom * detector.getScaleFactor(), 5f));
            updateMatrix();
        }
        // Returning true marks the factor as used, so the detector measures the next factor from
        // the current span rather than from the gesture's start.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false here would make the detector ignore the pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void onRotation(RotationDetector rotationDetector) {
        if (rotateEnabled) {
            // Example: reports of 10 and then 25 degrees add 10 and then 15 to angle.
            angle += rotationDetector.getAngle() - lastAngle;
            lastAngle = rotationDetector.getAngle();
            updateMatrix();
        }
    }
}
