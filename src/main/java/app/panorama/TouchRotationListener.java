package app.panorama;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns drag gestures into the scene's pitch and yaw rotation matrices; the device roll arrives
 * through setRoll.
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
     * Written by setRoll and read during scrolls, hence volatile. It starts at pi, so drags are
     * inverted on both axes until a roll arrives.
     */
    public volatile float roll;
    public final float pxPerDegree;

    public TouchRotationListener(Context context, RotationScene scene) {
        this.scene = scene;
        this.pxPerDegree = 25.0f;
        this.detector = new GestureDetector(context, this);
        this.roll = 3.1415927f;
    }

    /**
     * Returning true from onDown keeps the detector delivering the scroll events that follow.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        this.lastTouch.set(event.getX(), event.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // Deltas are measured from the last seen point, not from distanceX/Y. A 50 px drag over
        // pxPerDegree 25 gives 2 degrees.
        float dragX = (moveEvent.getX() - this.lastTouch.x) / this.pxPerDegree;
        float dragY = (moveEvent.getY() - this.lastTouch.y) / this.pxPerDegree;
        this.lastTouch.set(moveEvent.getX(), moveEvent.getY());
        double currentRoll = this.roll;
        float cosRoll = (float) Math.cos(currentRoll);
        float sinRoll = (float)Math.sin(currentRoll);
        // Rotate the drag by the roll so the drag direction follows the device orientation.
        float dx = cosRoll * dragX - sinRoll * dragY;
        float dy = sinRoll * dragX + cosRoll * dragY;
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

    public void setRoll(float[] deviceOrientationMatrix, float deviceRoll) {
        this.roll = -deviceRoll;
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
