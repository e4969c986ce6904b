package application.master.bollywoodsongringtones.com.widgets.soundfile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * An MP3 file read frame by frame from its bytes, without decoding: each frame's offset and
 * length, and a gain for the waveform (the frame's global gain). An ID3v2 tag at the start and
 * a Xing or Info frame are skipped.
 */
public class SoundFile {

    public interface ProgressListener {
        /**
         * Called for each frame read with the share of the file done; false stops the reading.
         */
        boolean onProgress(double fractionComplete);
    }

    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    // By the header's version bits: 0 MPEG 2.5, 1 reserved, 2 MPEG 2, 3 MPEG 1.
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private final File file;
    private int numFrames;
    private int[] frameOffsets = new int[256];
    private int[] frameLens = new int[256];
    private int[] frameGains = new int[256];
    private int sampleRate;
    private int samplesPerFrame;

    private SoundFile(File file) {
        this.file = file;
    }

    /**
     * Returns null for a file whose extension is not .mp3; throws when the file can't be read or
     * holds no MP3 frame.
     */
    public static SoundFile openFile(String path, ProgressListener listener) throws IOException {
        if (!path.toLowerCase(Locale.US).endsWith(".mp3")) {
            return null;
        }
        SoundFile soundFile = new SoundFile(new File(path));
        soundFile.readFrames(listener);
        return soundFile;
    }

    private void readFrames(ProgressListener listener) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        int pos = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag's size is four 7-bit bytes after the 10-byte header; a footer adds 10.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0) {
                pos += 10;
            }
        }
        while (pos + 4 <= data.length) {
            int length = frameLength(data, pos);
            if (length <= 0 || pos + length > data.length) {
                pos++;
                continue;
            }
            addFrame(data, pos, length);
            pos += length;
            if (!listener.onProgress((double) pos / data.length)) {
                break;
            }
        }
        if (numFrames == 0) {
            throw new IOException("No MP3 frame in " + file);
        }
    }

    /**
     * The length of the MPEG Layer III frame whose header starts at pos, or 0 where none does.
     */
    private static int frameLength(byte[] data, int pos) {
        int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
        int version = (b1 >> 3) & 3, bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
        if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
        int rate = SAMPLE_RATES[version][rateIndex];
        return (mpeg1 ? 144 : 72) * bitrate / rate + ((b2 >> 1) & 1);
    }

    private void addFrame(byte[] data, int pos, int length) {
        int b1 = data[pos + 1] & 0xff;
        int version = (b1 >> 3) & 3;
        boolean mpeg1 = version == 3;
        boolean mono = (data[pos + 3] & 0xc0) == 0xc0;
        if (numFrames == 0) {
            sampleRate = SAMPLE_RATES[version][(data[pos + 2] >> 2) & 3];
            samplesPerFrame = mpeg1 ? 1152 : 576;
        }
        if (numFrames == frameOffsets.length) {
            frameOffsets = grow(frameOffsets);
            frameLens = grow(frameLens);
            frameGains = grow(frameGains);
        }
        // Side information follows the header and its optional CRC; the global gain of the first
        // granule's first channel sits after main_data_begin, the private bits, scfsi (MPEG 1),
        // part2_3_length and big_values.
        int sideInfo = (pos + 4 + ((b1 & 1) == 0 ? 2 : 0)) * 8;
        // A first frame whose side information is followed by a Xing or Info tag holds the
        // encoder's notes and no audio: it is not counted.
        int tag = sideInfo / 8 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        if (numFrames == 0 && tag + 4 <= data.length) {
            String name = new String(data, tag, 4);
            if (name.equals("Xing") || name.equals("Info")) {
                return;
            }
        }
        int gainBit = mpeg1 ? (mono ? 39 : 41) : (mono ? 30 : 31);
        frameOffsets[numFrames] = pos;
        frameLens[numFrames] = length;
        frameGains[numFrames] = readBits(data, sideInfo + gainBit, 8);
        numFrames++;
    }

    private static int readBits(byte[] data, int bit, int count) {
        int value = 0;
        for (int i = bit; i < bit + count; i++) {
            int index = i >> 3;
            int b = index < data.length ? data[index] & 0xff : 0;
            value = value << 1 | (b >> (7 - (i & 7))) & 1;
        }
        return value;
    }

    private static int[] grow(int[] values) {
        int[] bigger = new int[values.length * 2];
        System.arraycopy(values, 0, bigger, 0, values.length);
        return bigger;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * The byte offset in the file of that frame, or -1 where there is no such frame.
     */
    public int timeToFrame(int frame) {
        return frame >= 0 && frame < numFrames ? frameOffsets[frame] : -1;
    }

    /**
     * Copies the bytes of numFrames frames from startFrame on into outputFile.
     */
    public void writeSegment(File outputFile, int startFrame, int numFrames) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            byte[] buffer = new byte[4096];
            for (int i = startFrame; i < startFrame + numFrames; i++) {
                if (frameLens[i] > buffer.length) {
                    buffer = new byte[frameLens[i]];
                }
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, frameLens[i]);
                out.write(buffer, 0, frameLens[i]);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
