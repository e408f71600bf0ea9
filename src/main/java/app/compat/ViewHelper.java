/*
 * Stateless view helpers cover choosing a shadow implementation, small math, syncing a
 * ShadowDrawable with its view, identity strings, editor hints and stretching an AnimatorSet. The
 * shadow methods write the drawable's shared state and call updateState only when a value changes.
 */
package app.compat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import shadow.ShadowDrawable;
import shadow.ShadowImpl;
import shadow.ShadowImplBase;
import shadow.ShadowImplVariant;

import config.ShadowConfig;

import java.util.List;

public class ViewHelper {

    public static ShadowImpl createShadowImpl(int type) {
        // Type 1 selects the variant; any other value falls back to the base implementation.
        if (type == 1) {
            return new ShadowImplVariant();
        }
        return new ShadowImplBase();
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static float lerpFloat(float a, float b, float t) {
        // The result is not clamped: between 10 and 20, t 0.25 gives 12.5, and t outside 0..1
        // extrapolates.
        return a * (1f - t) + b * t;
    }

    public static int clampInt(final int x, final int min, final int max) {
        // Expects min <= max; x below min returns min, and x above max returns max.
        return x < min ? min : (x > max ? max : x);
    }

    public static void setRoundedCornerRadius(View view, float radius) {
        final Drawable bg = view.getBackground();
        if (bg instanceof ShadowDrawable) {
            final ShadowDrawable shadow = (ShadowDrawable) bg;
            if (shadow.state.radius != radius) {
                shadow.state.radius = radius;
                shadow.updateState();
            }
        }
    }

    public static void updateShadowOffset(View host, ShadowDrawable shadow) {
        final ShadowConfig config = shadow.state.config;
        final boolean drawShadow = config != null && config.enable;
        // A missing or disabled config skips the update. Only the ancestors' elevations are
        // summed, not the host's; e.g. parents at 2 and 4 give 6. The loop ends at the first
        // parent that is not a View.
        if (drawShadow) {
            ViewParent parent = host.getParent();
            float elevation = 0f;
            // Sum up the elevation of all ancestor views
            while (parent instanceof View) {
                final View ancestor = (View) parent;
                elevation += ancestor.getElevation();
                parent = parent.getParent();
            }
            if (shadow.state.elevation != elevation) {
                shadow.state.elevation = elevation;
                shadow.updateState();
            }
        }
    }

    public static void appendObjectIdentity(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else {
            String simpleName = o.getClass().getSimpleName();
            // An anonymous class has an empty simple name, so the full name is used with its
            // package cut off; e.g. a.b.Outer$1 becomes Outer$1. The brace after the name is never
            // closed here.
            if (simpleName.length() <= 0) {
                simpleName = o.getClass().getName();
                final int dotPos = simpleName.lastIndexOf('.');
                if (dotPos > 0) {
                    simpleName = simpleName.substring(dotPos + 1);
                }
            }
            sb.append(simpleName);
            sb.append('{');
            sb.append(Integer.toHexString(System.identityHashCode(o)));
        }
    }

    public static InputConnection attachHintText(InputConnection ic, EditorInfo info, View view) {
        // The connection comes back unchanged. Only info is edited, and only when it has no hint
        // yet; it then takes the hint of the nearest WithHint ancestor.
        if (ic == null || info.hintText != null) {
            return ic;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent instanceof WithHint) {
                final WithHint withHint = (WithHint) parent;
                info.hintText = withHint.getHint();
                break;
            }
            parent = parent.getParent();
        }
        return ic;
    }

    public static void playTogetherWithDuration(AnimatorSet target, List<Animator> animators) {
        // The span is the latest child end, start delay plus duration; children at 100+200 and
        // 0+250 give 300, and an empty list gives 0.
        long duration = 0;
        final int count = animators.size();
        for (int i = 0; i < count; i++) {
            final Animator animator = animators.get(i);
            final long delay = animator.getStartDelay();
            duration = Math.max(duration, delay + animator.getDuration());
        }
        // Empty animator that stretches the set to the longest child duration
        final ValueAnimator fakeAnimator = ValueAnimator.ofInt(0, 0);
        fakeAnimator.setDuration(duration);
        // This inserts into the caller's own list, so that list must be mutable.
        animators.add(0, fakeAnimator);
        target.playTogether(animators);
    }
}
