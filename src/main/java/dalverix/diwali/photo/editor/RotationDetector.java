package dalverix.diwali.photo.editor;

import android.view.MotionEvent;

/**
 * Follows a two-finger turn. The angle is in degrees, counter-clockwise on screen positive,
 * counted from the first finger down of the gesture; a finger added or lifted on the way keeps it.
 */
public class RotationDetector {
    public interface Listener {
        void onRotation(RotationDetector rotationDetector);
    }

    private final Listener listener;
    private float angle, startLine;
    private boolean rebase;

    public RotationDetector(Listener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                angle = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pair of fingers changes: the next move sets a new base line.
                rebase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    break;
                }
                float line = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
                if (rebase) {
                    startLine = line - angle;
                    rebase = false;
                    break;
                }
                float turned = line - startLine;
                // atan2 wraps at 180 degrees; keep the angle continuous.
                while (turned - angle > 180) turned -= 360;
                while (turned - angle < -180) turned += 360;
                angle = turned;
                listener.onRotation(this);
                break;
        }
    }
}
