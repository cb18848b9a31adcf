/*
 * Hosts a single SurfaceView inside a FrameLayout, so the surface always fills its container and
 * its z-order can be changed after creation. Each z-order setter detaches and reattaches the
 * surface so that the new ordering takes effect.
 */
package im.zego.reactnative;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class ZegoSurfaceView extends FrameLayout {
    private SurfaceView surfaceView;

    public ZegoSurfaceView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        removeView(surfaceView);
        surfaceView.setZOrderMediaOverlay(isMediaOverlay);
        addView(surfaceView);
    }

    public void setZOrderOnTop(boolean onTop) {
        removeView(surfaceView);
        surfaceView.setZOrderOnTop(onTop);
        addView(surfaceView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The surface is laid out to the full size given in the measure specs before the frame
        // measures itself.
        surfaceView.layout(0, 0, viewWidth, viewHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public SurfaceView getView() {
        return surfaceView;
    }
}
