/*
 * Draws a horizontal line under each RecyclerView item. getItemOffsets reserves a bottom gap as
 * tall as the stroke width. onDraw paints the line inside that gap, follows each child's
 * translation and fades the line with the child's alpha, so it moves and fades with item
 * animations.
 */
package app.ringtone;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    /**
     * The color's own alpha, kept so each line can be scaled from it.
     */
    private final int alpha;

    public LineDividerDecoration(final int color, final float size) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(size);
        alpha = paint.getAlpha();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Views whose layout position is below the item count get a bottom gap as tall as the stroke; the rest get
        // none.
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() < state.getItemCount()) {
            outRect.set(0, 0, 0, (int) paint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A line is drawn centered on its y, so placing it half a stroke below the child fills the
        // reserved gap exactly: with size 4, the center is at bottom+2 and the line covers bottom
        // to bottom+4.
        int dividerInset = (int) (paint.getStrokeWidth() / 2);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);

            if (((RecyclerView.LayoutParams) childView.getLayoutParams()).getViewLayoutPosition() < state.getItemCount()) {
                // A child at alpha 0.5 with an opaque color gives 0.5 × 255, truncated to 127.
                paint.setAlpha((int) (childView.getAlpha() * alpha));
                float dividerTop = childView.getBottom() + dividerInset + childView.getTranslationY();
                c.drawLine(
                        childView.getLeft() + childView.getTranslationX(), dividerTop,
                        childView.getRight() + childView.getTranslationX(), dividerTop,
                        paint
                );

            }
        }
    }

}
