package app.ringtone;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LineDividerDecoration extends RecyclerView.h_2 {

    private final Paint paint;
    private final int alpha;

    public LineDividerDecoration(final int color, final float size) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(size);
        // This is the colour's base alpha, later scaled by each child's own alpha.
        alpha = paint.getAlpha();
    }

    @Override
    public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.u_2 state) {

        // Views whose g() is below state.e() get a bottom gap as tall as the stroke; the rest get
        // none.
        if (((RecyclerView.j_2) view.getLayoutParams()).g() < state.e()) {
            outRect.set(0, 0, 0, (int) paint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void b(Canvas c, RecyclerView parent, RecyclerView.u_2 state) {
        // Half the stroke: a 4 px line centred 2 px below the bottom fills the reserved gap from
        // bottom to bottom + 4.
        int dividerInset = (int) (paint.getStrokeWidth() / 2);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);

            if (((RecyclerView.j_2) childView.getLayoutParams()).g() < state.e()) {
                // A child at alpha 0.5 with a base alpha of 255 draws its line at 127.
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
