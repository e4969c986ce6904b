package application.master.bollywoodsongringtones.com.widgets.soundfile;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A focusable marker at one end of the selection; touch, focus and the arrow and enter keys reach
 * its listener.
 */
public class MarkerView extends ImageView {

    public interface MarkerViewListener {
        void onMarkerTouchStart(MarkerView marker, float x);

        /** The finger moved to x (screen coordinates, as onMarkerTouchStart's). */
        void onMarkerFocus(MarkerView marker, float x);

        void onMarkerRelease(MarkerView marker);

        /** The marker took the focus. */
        void markerFocusHelper(MarkerView marker);

        /** Left key: the marker moves back by the given pixels. */
        void onMarkerNudgeBack(MarkerView marker, int keyCode);

        /** Right key: the marker moves on by the given pixels. */
        void onMarkerDrag(MarkerView marker, int newX);

        void onMarkerClick(MarkerView marker);
    }

    private MarkerViewListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.onMarkerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerFocus(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerRelease(this);
                break;
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.markerFocusHelper(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key moves the marker further with each repeat.
        int step = event.getRepeatCount() + 1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                listener.onMarkerNudgeBack(this, step);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                listener.onMarkerDrag(this, step);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                listener.onMarkerClick(this);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
