/*
 * Draws from its State alone: callers change radius, elevation or config directly and call
 * updateState to redraw. When a config is present, enabled and elevation is above 0, a translucent
 * black rounded rectangle the size of the bounds is drawn shifted down by the elevation, then the
 * white rectangle on top of it. Both shapes use the same radius and the one shared paint.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import config.ShadowConfig;

/**
 * A rounded rectangle with a shadow below it as deep as the elevation, when the config enables
 * shadows.
 */
public class ShadowDrawable extends Drawable {

    /**
     * Public mutable fields set by callers such as ViewHelper; a null config means no shadow.
     */
    public static class State {
        public float radius;
        public float elevation;
        public ShadowConfig config;
    }

    public final State state = new State();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Redraws after a change of state.
     */
    public void updateState() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        if (state.config != null && state.config.enable && state.elevation > 0) {
            // Alpha 64 of 255 gives the shadow about a quarter opacity.
            paint.setColor(Color.argb(64, 0, 0, 0));
            RectF shadowBounds = new RectF(bounds);
            shadowBounds.offset(0, state.elevation);
            canvas.drawRoundRect(shadowBounds, state.radius, state.radius, paint);
        }
        // The shared paint is set back to white, and the body is drawn last so it covers all but
        // the lower elevation-high strip of the shadow.
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(bounds, state.radius, state.radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the shadow strip is only partly opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
