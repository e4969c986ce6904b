package stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in for the Visualizer's native capture limits, which Robolectric's ShadowVisualizer leaves
 * out (getCaptureSizeRange answers null). Named in robolectric.properties.
 */
@Implements(Visualizer.class)
public class CaptureVisualizerShadow extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
