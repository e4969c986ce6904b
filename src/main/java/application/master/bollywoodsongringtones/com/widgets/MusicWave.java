/*
 * Draws the latest sample array handed to setWaveform as connected line segments across the full
 * width, with silence at mid-height.
 */
package application.master.bollywoodsongringtones.com.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the wave of the sound that plays, as the visualizer captures it: unsigned 8-bit samples,
 * 128 being silence.
 */
public class MusicWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] waveform;

    public MusicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFC107);
        paint.setStrokeWidth(2f);
    }

    /**
     * Called from the visualizer's thread, so the redraw is posted.
     */
    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The array is read once into a local, so an array set from another thread mid-draw can't
        // change the length used below.
        byte[] samples = waveform;
        if (samples == null || samples.length < 2) {
            return;
        }
        float half = getHeight() / 2f;
        // n samples make n - 1 segments, so the last point lands on the right edge.
        float step = getWidth() / (float) (samples.length - 1);
        float[] lines = new float[(samples.length - 1) * 4];
        for (int i = 0; i < samples.length - 1; i++) {
            lines[i * 4] = i * step;
            // Adding 128 and casting back to byte centres the sample: 128 gives 0 at mid-height, 0
            // gives -128 at the top, and 255 gives 127 near the bottom.
            lines[i * 4 + 1] = half + (byte) (samples[i] + 128) * half / 128;
            lines[i * 4 + 2] = (i + 1) * step;
            lines[i * 4 + 3] = half + (byte) (samples[i + 1] + 128) * half / 128;
        }
        canvas.drawLines(lines, paint);
    }
}
