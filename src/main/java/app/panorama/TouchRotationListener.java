package app.panorama;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns drag gestures into the scene's pitch and yaw rotation matrices; the device heading arrives
 * through setYaw.
 */
public final class TouchRotationListener
extends GestureDetector.SimpleOnGestureListener
implements View.OnTouchListener {
    /**
     * The scene state this listener rotates: Media3's SphericalGLSurfaceView.Renderer, which is
     * package-private, so its fields are held here.
     */
    public static final class RotationScene {
        public float pitch;
        public float roll;
        public final float[] pitchMatrix = new float[16];
        public final float[] yawMatrix = new float[16];
        public View view;
    }

    public final RotationScene scene;
    public final GestureDetector detector;
    public final PointF lastTouch = new PointF();
    public final PointF rotation = new PointF();
    /**
     * Written by setYaw and read during scrolls, hence volatile. It starts at pi, so drags are
     * inverted on both axes until a heading arrives.
     */
    public volatile float yaw;
    public final float sensitivity;

    public TouchRotationListener(Context context, RotationScene scene) {
        this.scene = scene;
        this.sensitivity = 25.0f;
        this.detector = new GestureDetector(context, this);
        this.yaw = 3.1415927f;
    }

    /**
     * Returning true from onDown keeps the detector delivering the scroll events that follow.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        this.lastTouch.set(x, y);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        // Deltas are measured from the last seen point, not from distanceX/Y. A 50 px drag over
        // sensitivity 25 gives 2 degrees.
        float focusX = (event2.getX() - this.lastTouch.x) / this.sensitivity;
        float focusY = (event2.getY() - this.lastTouch.y) / this.sensitivity;
        this.lastTouch.set(event2.getX(), event2.getY());
        double yawDouble = this.yaw;
        float cosYaw = (float) Math.cos(yawDouble);
        float sinYaw = (float)Math.sin(yawDouble);
        // Rotate the drag by the heading so the drag direction follows the device orientation.
        float dx = cosYaw * focusX - sinYaw * focusY;
        float dy = sinYaw * focusX + cosYaw * focusY;
        PointF point = this.rotation;
        point.x -= dx;
        // Pitch stays within -45 to 45 degrees; yaw accumulates without bound.
        point.y = Math.max(-45.0f, Math.min(45.0f, point.y + dy));
        RotationScene scene = this.scene;
        PointF current = this.rotation;
        // Rebuild the scene's rotation matrices from the accumulated drag angles.
        synchronized (scene) {
            // Others that lock the scene see pitch and both matrices updated together.
            float pitch = scene.pitch = current.y;
            Matrix.setRotateM(scene.pitchMatrix, 0, -pitch, (float) Math.cos(scene.roll), (float) Math.sin(scene.roll), 0.0F);
            Matrix.setRotateM(scene.yawMatrix, 0, -current.x, 0.0F, 1.0F, 0.0F);
        }
        return true;
    }

    public void setYaw(float[] values, float angle) {
        this.yaw = -angle;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return this.scene.view.performClick();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.detector.onTouchEvent(motionEvent);
    }
}
