// Stand-in for the BlurView library (not served by any registry we reach): a FrameLayout that shows its children over
// the overlay colour; the blur itself is rendering work that isn't rebuilt, so the blur settings are accepted and unused.
package eightbitlab.com.blurview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    private int overlayColor;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // app:blurOverlayColor, declared by the app's resources when its layouts use it
        int attr = context.getResources().getIdentifier("blurOverlayColor", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr}, defStyleAttr, 0);
            overlayColor = a.getColor(0, 0);
            a.recycle();
        }
    }

    // The builder calls return this view, so they chain as with the library's facade.
    public BlurView setupWith(ViewGroup rootView) {
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable frameClearDrawable) {
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        return this;
    }

    public BlurView setBlurAutoUpdate(boolean enabled) {
        return this;
    }

    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }

    public BlurView setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (overlayColor != 0) {
            canvas.drawColor(overlayColor);
        }
        super.dispatchDraw(canvas);
    }
}
