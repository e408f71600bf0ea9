/*
 * Draws separator bands between RecyclerView items. The constructor loads the theme's list divider
 * drawable and builds a fill paint in the given color. getItemOffsets reserves dividerHeight
 * pixels under every item, and onDraw chooses one or both drawing passes by orientation. Each pass
 * walks the attached children and paints the theme drawable, then a solid rectangle with the same
 * bounds on top of it.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{
    public Context context;
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public Drawable divider;
    /**
     * Band thickness in pixels; the constructor always replaces the default 2.
     */
    public int dividerHeight =2;
    public int orientation;
    public Paint paint;
    /**
     * In dp, and used only by drawVertical.
     */
    public int leftInset = 0;

    public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor, int leftInset) {
        this.context = context;
        this.orientation = orientation;
        this.leftInset = leftInset;
        // divider stays null if the theme has no listDivider; both passes check for that.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();

        this.dividerHeight = dividerHeight;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only bottom space is reserved, for every orientation.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // VERTICAL runs drawHorizontal, HORIZONTAL runs drawVertical, and any other value runs
        // both.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
            drawVertical(c, parent);
        }
    }

    /**
     * Draws a band dividerHeight wide to the right of each child, spanning the parent's padded
     * height; a child with right edge 300, right margin 8 and dividerHeight 2 gets x 308 to 310.
     */
    public final void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerHeight;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public final void drawVertical(Canvas c, RecyclerView parent) {
        // leftInset is in dp. For example, 16 at density 2.0 gives a 32 px left inset.
        int left = parent.getPaddingLeft() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftInset, this.context.getResources().getDisplayMetrics());
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Bands start just below the child's bottom margin; bottom 120, margin 4 and
            // dividerHeight 2 give y 124 to 126.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
