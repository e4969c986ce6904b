package application.master.bollywoodsongringtones.com.widgets.soundfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a SoundFile's frame gains, the selection and the playhead, and reports touch, fling and
 * drawing to its listener. Positions are pixels at the current zoom: at the unzoomed level one
 * pixel is one frame, each zoom step in or out doubles or halves that.
 */
public class WaveformView extends View {

    public interface WaveformViewListener {
        void onWaveformTouchStart(float x);

        void onWaveformScroll(float x);

        void onWaveformTap();

        void onWaveformFling(float x);

        /** Drawn with no sound file loaded. */
        void onWaveformIdle();

        /** A touch ended without a tap or a fling. */
        void onWaveformSettled();

        /** Drawn with a sound file: the listener may move things on. */
        void onWaveformLayout();
    }

    private static final int ZOOM_LEVELS = 5;
    private static final int UNZOOMED = 2;

    private final Paint wavePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private WaveformViewListener listener;
    private SoundFile soundFile;
    private int minGain, maxGain;
    private int zoomLevel = UNZOOMED;
    private int offset, selectionStart, selectionEnd;
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFF757575);
        selectedPaint.setColor(0xFFFFC107);
        playbackPaint.setColor(0xFFFFFFFF);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.onWaveformFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformViewListener listener) {
        this.listener = listener;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        zoomLevel = UNZOOMED;
        minGain = Integer.MAX_VALUE;
        maxGain = 0;
        int[] gains = soundFile.getFrameGains();
        for (int i = 0; i < soundFile.getNumFrames(); i++) {
            minGain = Math.min(minGain, gains[i]);
            maxGain = Math.max(maxGain, gains[i]);
        }
    }

    /**
     * The screen's density: the playhead is drawn one dp wide.
     */
    public void setDensity(float density) {
        playbackPaint.setStrokeWidth(density);
    }

    public boolean canZoomIn() {
        return zoomLevel < ZOOM_LEVELS - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    /**
     * Rescales the selection, the playhead and the offset, keeping the centre of the view in
     * place where the waveform allows.
     */
    private void setZoomLevel(int level) {
        double ratio = Math.pow(2, level - zoomLevel);
        int half = getMeasuredWidth() / 2;
        selectionStart = (int) (selectionStart * ratio);
        selectionEnd = (int) (selectionEnd * ratio);
        if (playbackPos >= 0) {
            playbackPos = (int) (playbackPos * ratio);
        }
        zoomLevel = level;
        // Kept within the waveform, as the activity keeps its own offset.
        offset = Math.max(0, Math.min(getMaxPos() - half, (int) ((offset + half) * ratio) - half));
        invalidate();
    }

    /** Pixels a frame at the current zoom. */
    private double zoom() {
        return Math.pow(2, zoomLevel - UNZOOMED);
    }

    private double framesPerSecond() {
        return (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    public int getMaxPos() {
        return (int) (soundFile.getNumFrames() * zoom());
    }

    public double pixelToSeconds(int pixels) {
        return pixels / zoom() / framesPerSecond();
    }

    public int pixelToMillis(int pixels) {
        return (int) (1000 * pixelToSeconds(pixels) + 0.5);
    }

    public int millisToPixel(int millis) {
        return (int) (millis / 1000.0 * framesPerSecond() * zoom() + 0.5);
    }

    /**
     * The pixel at that time at the current zoom, kept within 0 and getMaxPos().
     */
    public int secondsToPixelChecked(double seconds) {
        int pixel = (int) (seconds * framesPerSecond() * zoom() + 0.5);
        return Math.max(0, Math.min(getMaxPos(), pixel));
    }

    /**
     * The frame at that time: the unzoomed scale, whatever the zoom, since callers index the
     * SoundFile's frames with it.
     */
    public int secondsToPixel(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public void setSelection(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /** -1 hides the playhead. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformScroll(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformTap();
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onWaveformSettled();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            if (listener != null) {
                listener.onWaveformIdle();
            }
            return;
        }
        int[] gains = soundFile.getFrameGains();
        int maxPos = getMaxPos();
        float center = getMeasuredHeight() / 2f;
        int range = Math.max(1, maxGain - minGain);
        for (int x = 0; x < getMeasuredWidth() && offset + x < maxPos; x++) {
            int pos = offset + x;
            if (pos < 0) {
                continue;
            }
            // The quietest frame still shows a line a tenth of the height.
            float height = center * (0.1f + 0.9f * (gains[(int) (pos / zoom())] - minGain) / range);
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : wavePaint;
            canvas.drawLine(x, center - height, x, center + height, paint);
            if (pos == playbackPos) {
                canvas.drawLine(x, 0, x, 2 * center, playbackPaint);
            }
        }
        if (listener != null) {
            listener.onWaveformLayout();
        }
    }
}
