/*
 * A custom view that draws a pannable, zoomable, rotatable bitmap underneath a frame bitmap that
 * fills the view. XML attributes set the image, frame, zoom limits and whether panning and
 * rotation are enabled; onMeasure sizes the view to the frame's aspect ratio and calls fitImage,
 * which scales and centers the image. Touch events go to a ScaleGestureDetector, a
 * RotationDetector and single-pointer drag tracking, which update scale, rotationAngle, offset and
 * rotationCenter; onDraw then applies them. The getters report the pan offset and rotation center
 * as fractions of the view size, along with the rotation and the user's relative zoom.
 */
package dalverix.diwali.photo.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class FramedImageView extends View implements ScaleGestureDetector.OnScaleGestureListener, RotationDetector.Listener {
    private int viewWidth, viewHeight;
    private Bitmap image, frame;
    private ScaleGestureDetector scaleDetector;
    /**
     * Limits for previousScale, the zoom the user applies relative to the fitted size, not for the
     * absolute draw scale.
     */
    private float minScale = 0.25f, maxScale = 5f;
    /**
     * scale is the absolute factor used in onDraw and starts at the fit ratio; previousScale is
     * the user zoom relative to that fit, reset to 1 by fitImage and returned by getScale.
     */
    private float scale = 1, previousScale = 1;
    private Rect frameRect = new Rect();
    private boolean translationEnabled, rotationEnabled;
    /**
     * rotationAngle is the accumulated rotation; lastRotation is the detector angle seen last in
     * the current gesture, reset on ACTION_UP so each new gesture counts from zero.
     */
    private float rotationAngle = 0f, lastRotation = 0f;
    private RotationDetector rotationDetector;
    private float lastTouchX, lastTouchY;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;
    /**
     * offset is the pan in pixels; rotationCenter is the rotation pivot, and it moves along with
     * each drag.
     */
    private PointF offset = new PointF();
    private PointF rotationCenter = new PointF();


    public FramedImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initFromAttributes(context, attributeSet);
    }

    @Override
    public void onRotation(RotationDetector rotationDetector) {
        if (rotationEnabled) {
            // Only the change since the last callback is added; for example, detector angles of 10
            // and then 25 add 10 and then 15, for a total of 25.
            rotationAngle += rotationDetector.getAngle() - lastRotation;
            lastRotation = rotationDetector.getAngle();
            // The pivot is the last tracked touch point, so the image turns around the tracked
            // finger.
            rotationCenter.x = lastTouchX;
            rotationCenter.y = lastTouchY;
            invalidate();
        }
    }

    protected void initFromAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.FramedImageView, 0, 0);
            // A missing attribute yields -1, which skips loading that bitmap.
            final int imageResId = typedArray.getResourceId(R.styleable.FramedImageView_fiImage, -1);
            if (-1 != imageResId) {
                this.setImage(imageResId);
            }
            final int frameResId = typedArray.getResourceId(R.styleable.FramedImageView_fiFrame, -1);
            if (-1 != frameResId) {
                this.setFrame(frameResId);
            }
            minScale = typedArray.getFloat(R.styleable.FramedImageView_fiMinScale, minScale);
            maxScale = typedArray.getFloat(R.styleable.FramedImageView_fiMaxScale, maxScale);
            translationEnabled = typedArray.getBoolean(R.styleable.FramedImageView_fiPanEnabled, translationEnabled);
            rotationEnabled = typedArray.getBoolean(R.styleable.FramedImageView_fiRotateEnabled, rotationEnabled);
            typedArray.recycle();
        }
        // Both detectors are created even when there are no attributes, because onTouchEvent uses
        // both unconditionally.
        scaleDetector = new ScaleGestureDetector(context, this);
        rotationDetector = new RotationDetector(this);
    }

    public void fitImage() {
        if (image != null) {
            final float imageWidth = image.getWidth();
            final float imageHeight = image.getHeight();
            // The smaller ratio makes the whole image fit. For example, a 1000×500 image in a
            // 500×500 view gives min(0.5, 1) = 0.5, so it is drawn 500×250 at offset (0, 125);
            // onDraw applies the offset only when panning is enabled.
            final float minRatio = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            scale = minRatio;
            previousScale = 1;
            offset.x = (viewWidth - imageWidth * minRatio) / 2;
            offset.y = (viewHeight - imageHeight * minRatio) / 2;
            rotationAngle = 0;
        }
    }

    public PointF getOffset() {
        // Fractions of the view size; for example, an offset of 125 px in a 500 px tall view gives
        // 0.25.
        return new PointF(offset.x / viewWidth, offset.y / viewHeight);
    }

    public float getRotation() {
        // This overrides View.getRotation and returns the same signed angle that onDraw passes to
        // canvas.rotate.
        return -rotationAngle;
    }

    public PointF getRotationCenter() {
        return new PointF(rotationCenter.x / viewWidth, rotationCenter.y / viewHeight);
    }

    public float getScale() {
        // This is the user zoom relative to the fitted size, not the absolute scale used for
        // drawing.
        return previousScale;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            // The canvas calls are applied to the bitmap in reverse order: it is scaled, then
            // offset, then rotated about rotationCenter. save and restore keep these transforms
            // off the frame drawn afterwards.
            canvas.save();
            if (rotationEnabled) {
                canvas.rotate(-rotationAngle, rotationCenter.x, rotationCenter.y);
            }
            if (translationEnabled) {
                canvas.translate(offset.x, offset.y);
            }
            canvas.scale(scale, scale);
            canvas.drawBitmap(image, 0, 0, null);
            canvas.restore();
        }
        if (frame != null) {
            // The frame is stretched to frameRect, which onMeasure sets to the full view size, and
            // it is drawn over the image.
            canvas.drawBitmap(frame, null, frameRect, null);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (frame != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            float width = frame.getWidth();
            float height = frame.getHeight();
            // Where a dimension is UNSPECIFIED, the frame's own pixel size is used for it.
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                viewWidth = (int) width;
            }
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                viewHeight = (int) height;
            }
            // Shrinks the view to the frame's aspect ratio; for example, a 1000×800 frame with an
            // exact 500×500 spec gives min(0.5, 0.625) = 0.5, so the view becomes 500×400.
            float min = Math.min(viewWidth / width, viewHeight / height);
            viewWidth = (int) (width * min);
            viewHeight = (int) (height * min);
        }
        // fitImage runs on every measure pass, so each layout resets zoom, pan and rotation angle.
        fitImage();
        frameRect.right = viewWidth;
        frameRect.bottom = viewHeight;
        setMeasuredDimension(frameRect.right, frameRect.bottom);
    }

    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Java reads scale / previousScale before the assignment inside the expression runs. For
        // example, with fit scale 0.5, previousScale 1 and factor 2, previousScale becomes 2 and
        // scale becomes 0.5 / 1 × 2 = 1; once the value is clamped at maxScale, further factors
        // leave scale unchanged.
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        // rescale by the ratio of the new clamped zoom to the old one
        scale = scale / previousScale * (previousScale = Math.max(minScale, Math.min(previousScale * scaleFactor, maxScale)));
        invalidate();
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Both detectors see every event before the drag logic below runs, so during a pinch the
        // tracked finger also moves the offset.
        scaleDetector.onTouchEvent(motionEvent);
        rotationDetector.handleTouch(motionEvent);
        super.onTouchEvent(motionEvent);
        try {
            int action = motionEvent.getAction();
            int maskedAction = action & MotionEvent.ACTION_MASK;
            if (maskedAction == MotionEvent.ACTION_DOWN) {
                activePointerId = motionEvent.getPointerId(0);
                lastTouchX = motionEvent.getX(activePointerId);
                lastTouchY = motionEvent.getY(activePointerId);
                return true;
            } else if (maskedAction == MotionEvent.ACTION_UP) {
                activePointerId = -1;
                lastRotation = 0.0f;
                return true;
            } else if (maskedAction == MotionEvent.ACTION_MOVE) {
                // The tracked pointer is found by id, because pointer indices shift as fingers go
                // down or up.
                int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                float x = motionEvent.getX(pointerIndex);
                float y = motionEvent.getY(pointerIndex);
                if (translationEnabled) {
                    offset.x += x - lastTouchX;
                    offset.y += y - lastTouchY;
                    rotationCenter.x += x - lastTouchX;
                    rotationCenter.y += y - lastTouchY;
                    invalidate();
                }
                lastTouchX = x;
                lastTouchY = y;
                return true;
            } else if (maskedAction != MotionEvent.ACTION_POINTER_UP) {
                return false;
            } else {
                // When the tracked finger lifts, tracking moves to index 0 or 1, whichever is not
                // lifting, and the last position resets so the next move does not jump.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (motionEvent.getPointerId(pointerIndex) == activePointerId) {
                    int otherPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = motionEvent.getX(otherPointerIndex);
                    lastTouchY = motionEvent.getY(otherPointerIndex);
                    activePointerId = motionEvent.getPointerId(otherPointerIndex);
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void setFrame(int resId) {
        setFrame(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setFrame(Bitmap bitmap) {
        frame = bitmap;
        // requestLayout is needed because the frame determines the view's size in onMeasure.
        requestLayout();
    }

    public void setImage(int resId) {
        setImage(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        // Before the first measure the view size is 0, so this gives a zero scale; the fitImage
        // call in onMeasure later sets the real fit.
        fitImage();
        invalidate();
    }
}
