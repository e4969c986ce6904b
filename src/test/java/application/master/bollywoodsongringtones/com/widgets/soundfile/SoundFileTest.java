/*
 * Builds small MP3 files whose frame offsets and gains are known in advance. Checks that SoundFile
 * finds each frame after the ID3 tag, skips an Info first frame, stops when its listener says so
 * and copies frame ranges exactly. Two tests check WaveformView's zoom and time conversions.
 */
package application.master.bollywoodsongringtones.com.widgets.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An ID3v2 tag of 20 bytes, then MPEG 1 Layer III frames (128 kbit/s, 44.1 kHz, mono: 417
     * bytes, 418 padded), the global gain of each being its number times 10.
     */
    private File mp3(int frames) throws Exception {
        return mp3(frames, false);
    }

    /** With info, the first frame holds an Info tag after its side information, as lame writes. */
    private File mp3(int frames, boolean info) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The last size byte gives a 20-byte tag body after this 10-byte header, so frames begin
        // at byte 30.
        bytes.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
        bytes.write(new byte[20]);
        for (int i = 0; i < frames; i++) {
            // Odd frames set the padding bit: 144 × 128000 / 44100 is 417.96, so frames start at
            // 30, 447 and 865, and three frames end at 1282.
            byte[] frame = new byte[i % 2 == 1 ? 418 : 417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) (i % 2 == 1 ? 0x92 : 0x90);
            // 0x90 is 128 kbit/s at 44.1 kHz, 0x92 adds padding, and 0xC0 is mono, whose side
            // information is 17 bytes.
            frame[3] = (byte) 0xC0;
            // Side information bits 39 to 46 hold the global gain.
            int gain = i * 10 % 256;
            // Bit 39 is the lowest bit of side-information byte 4, so it takes the gain's top bit
            // and the upper bits of byte 5 take the rest: a gain of 200 writes 1 and 144.
            frame[4 + 4] = (byte) (gain >> 7);
            frame[4 + 5] = (byte) ((gain & 0x7f) << 1);
            if (info && i == 0) {
                System.arraycopy("Info".getBytes(), 0, frame, 4 + 17, 4);
            }
            bytes.write(frame);
        }
        // TemporaryFolder.newFile fails on a name that already exists, so one test can build each
        // combination of frame count and info only once.
        File file = folder.newFile("song" + frames + info + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        return file;
    }

    @Test
    public void framesAreFoundAfterTheTagWithOffsetsGainsAndBytes() throws Exception {
        File file = mp3(3);
        SoundFile sound = SoundFile.openFile(file.getPath(), fraction -> true);
        assertEquals(3, sound.getNumFrames());
        assertEquals(30, sound.timeToFrame(0));
        assertEquals(447, sound.timeToFrame(1));
        assertEquals(865, sound.timeToFrame(2));
        assertEquals(-1, sound.timeToFrame(3));
        assertEquals(-1, sound.timeToFrame(-1));
        assertArrayEquals(new int[]{0, 10, 20}, Arrays.copyOf(sound.getFrameGains(), 3));
        assertEquals(44100, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());

        File part = folder.newFile("part.mp3");
        sound.writeSegment(part, 1, 2);
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 447, 1282), Files.readAllBytes(part.toPath()));
    }

    @Test
    public void anInfoFirstFrameIsNeitherCountedNorCopied() throws Exception {
        File file = mp3(3, true);
        SoundFile sound = SoundFile.openFile(file.getPath(), fraction -> true);
        // The Info frame is skipped, so frame 0 is the file's second frame, at 447 with gain 10,
        // and segments leave the Info frame out.
        assertEquals(2, sound.getNumFrames());
        assertEquals(447, sound.timeToFrame(0));
        assertArrayEquals(new int[]{10, 20}, Arrays.copyOf(sound.getFrameGains(), 2));

        File part = folder.newFile("part.mp3");
        sound.writeSegment(part, 0, 2);
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 447, 1282), Files.readAllBytes(part.toPath()));
    }

    @Test
    public void zoomingOutAndBackInKeepsTheOffsetWithinTheWaveform() throws Exception {
        WaveformView view = new WaveformView(RuntimeEnvironment.getApplication(), null);
        view.setSoundFile(SoundFile.openFile(mp3(500).getPath(), fraction -> true));
        // Only measure runs, giving a 320-pixel width; after two zoom-outs and two zoom-ins the
        // length is 500 again and the offset must sit 160, half that width, short of it.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.zoomOut();
        view.zoomOut();
        view.zoomIn();
        view.zoomIn();
        assertEquals(500, view.getMaxPos());
        assertEquals(500 - 160, view.getOffset());
    }

    @Test
    public void unknownExtensionGivesNullAndTheListenerCanStop() throws Exception {
        assertNull(SoundFile.openFile(folder.newFile("song.wav").getPath(), fraction -> true));
        // An array lets the lambda keep the last fraction, as lambdas capture only effectively
        // final locals.
        double[] last = {0};
        SoundFile sound = SoundFile.openFile(mp3(5).getPath(), fraction -> {
            assertTrue(fraction > last[0] && fraction <= 1);
            last[0] = fraction;
            // Returning false stops reading; with five frames the test expects two counted.
            return fraction < 0.4;
        });
        assertEquals(2, sound.getNumFrames());
    }

    @Test
    public void waveformConversionsFollowTheZoomButFramesStayUnzoomed() throws Exception {
        WaveformView view = new WaveformView(RuntimeEnvironment.getApplication(), null);
        view.setSoundFile(SoundFile.openFile(mp3(100).getPath(), fraction -> true));
        // 44100 / 1152 = 38.28 frames a second.
        assertEquals(100, view.getMaxPos());
        // One pixel is one frame at the starting zoom; the expected values round 38.28 pixels a
        // second to 38, to 77 at twice the zoom and to 10 at a quarter.
        assertEquals(38, view.secondsToPixel(1.0));
        assertEquals(38, view.secondsToPixelChecked(1.0));
        // 100 frames of 1152 samples at 44100 Hz last 2.6122 s, so pixel 100, the end, is 2612 ms
        // here, as are 200 and 25 at the later zooms.
        assertEquals(2612, view.pixelToMillis(100));
        view.setSelection(10, 20, 0);

        view.zoomIn();
        assertEquals(200, view.getMaxPos());
        assertEquals(20, view.getStart());
        assertEquals(40, view.getEnd());
        assertEquals(38, view.secondsToPixel(1.0));
        assertEquals(77, view.secondsToPixelChecked(1.0));
        assertEquals(77, view.millisToPixel(1000));
        assertEquals(2612, view.pixelToMillis(200));
        // The checked conversion clamps: 60 s, about 4594 pixels here, stops at the length 200,
        // and a negative time gives 0.
        assertEquals(200, view.secondsToPixelChecked(60));
        assertEquals(0, view.secondsToPixelChecked(-1));

        // Two zoom-ins from the start reach the top level; four zoom-outs then reach the bottom, a
        // quarter of the 100 frames.
        view.zoomIn();
        assertFalse(view.canZoomIn());
        for (int i = 0; i < 4; i++) {
            view.zoomOut();
        }
        assertFalse(view.canZoomOut());
        assertEquals(25, view.getMaxPos());
        assertEquals(38, view.secondsToPixel(1.0));
        assertEquals(10, view.secondsToPixelChecked(1.0));
        assertEquals(2612, view.pixelToMillis(25));
    }
}
