/*
 * Trims or cuts audio from a song chosen on the previous screen. The activity decodes the file
 * into a SoundFile for a zoomable waveform with two markers, and plays the chosen range through a
 * MediaPlayer whose output feeds a Visualizer wave. startPos, endPos, maxPos and viewOffset are
 * waveform pixels at the current zoom, while playStartPos and playEndPos are milliseconds. Loading
 * runs on two background threads that post their results back through handler. Saving either
 * writes the selected range or, depending on saveDirect, joins the audio before and after the
 * selection into one file, then registers it in MediaStore and opens MyRingtoneActivity.
 */
package application.master.bollywoodsongringtones.com.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.master.bollywoodsongringtones.com.R;
import application.master.bollywoodsongringtones.com.widgets.MusicWave;
import application.master.bollywoodsongringtones.com.widgets.soundfile.MarkerView;
import application.master.bollywoodsongringtones.com.widgets.soundfile.SeekSupportChecker;
import application.master.bollywoodsongringtones.com.widgets.soundfile.SongInfoReader;
import application.master.bollywoodsongringtones.com.widgets.soundfile.SoundFile;
import application.master.bollywoodsongringtones.com.widgets.soundfile.WaveformView;
import app.songs.SongDetails;
import app.ringtone.AppStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Implements the marker and waveform listener callbacks, so touches, keys and layout passes from
 * those views drive the shared position fields and call updateDisplay to redraw.
 */
public class Mp3CutterActivity extends AppCompatActivity
        implements MarkerView.MarkerViewListener, WaveformView.WaveformViewListener {

    TextView titleView, startText, endText, startTimeView, allTimeView;
    ImageView rewButton, ffwdButton, playButton, zoomInButton, zoomOutButton;
    LinearLayout saveButton;
    File inputFile;
    /**
     * filePath keeps its "record" default only until onCreate replaces it with the song's path,
     * and extension holds the dot-prefixed suffix that every output name reuses.
     */
    String extension, filePath = "record", tempPath, tempPath1;
    private Runnable stopPlaybackRunnable;
    /**
     * Length of the current selection in milliseconds, recomputed on every tick of updateRunnable.
     */
    private int playbackMs;
    float density;
    /**
     * seekAdjust is the millisecond offset to add to player.getCurrentPosition() to get a position
     * in the whole file: it equals playStartPos when the player was given only a byte range, and 0
     * when it plays the full file. The marker offsets and padding are density-scaled pixel sizes
     * set in initWaveformAndControls.
     */
    int seekAdjust, startMarkerOffset, startMarkerTop, markerPaddingBottom;
    /**
     * lastStartShown and lastEndShown remember the pixel values last written to the text fields,
     * and -1 forces the next refresh to rewrite them.
     */
    int lastStartShown, endMarkerOffset;
    /**
     * targetOffset is the scroll offset the view eases toward, flingVelocity decays toward 0 on
     * each updateDisplay call, and touchStartPos and touchStartEnd hold the marker positions at
     * touch-down.
     */
    int lastEndShown, viewWidth, targetOffset, flingVelocity, touchStartPos, touchStartEnd;
    /**
     * startPos and endPos bound the selection, maxPos is the last pixel of the waveform, and
     * viewOffset is the pixel shown at the left edge.
     */
    int startPos, viewOffset, endPos, maxPos;
    boolean startMarkerShown, endMarkerShown;
    /**
     * touchStartOffset is viewOffset at touch-down, and playStartPos and playEndPos bound the
     * range being played, in milliseconds.
     */
    int touchStartOffset, playStartPos, playEndPos;
    /**
     * Time of the last progress-dialog update, used to throttle updates to one per 100 ms.
     */
    long lastProgressTime;
    /**
     * seekSupported is written by the player-setup thread, keepLoading is cleared by cancelling
     * the load dialog, touchScrolling blocks automatic scrolling while a finger drives the view,
     * and dragging marks marker movement in progress.
     */
    boolean seekSupported, releaseOnExit, touchScrolling, dragging, playing, keepLoading;
    private boolean saveDirect = true;
    WaveformView waveformView;
    SongDetails musicItem;
    MusicWave musicWave;
    Visualizer visualizer;
    ProgressDialog progressDialog;
    MarkerView startMarker, endMarker;
    MediaPlayer player;
    SoundFile soundFile;
    String songTitle, artistName;
    boolean autoPlay;
    float touchX;
    long touchDownTime;
    /**
     * Both Handlers are created with the activity on the main thread, so runnables posted to them
     * from worker threads run on the UI thread.
     */
    Handler handler = new Handler();
    Handler delayHandler = new Handler();
    /**
     * Self-rescheduling UI refresh that runs every 100 ms. It rewrites a time field only when its
     * value changed and the field is not focused, so a value being typed is not overwritten.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        public void run() {
            if (startPos != lastStartShown && !startText.hasFocus()) {
                startText.setText(formatTime(startPos));
                lastStartShown = startPos;
            }
            if (endPos != lastEndShown && !endText.hasFocus()) {
                endText.setText(formatTime(endPos));
                lastEndShown = endPos;
            }
            if (player != null) {
                int ms = player.getCurrentPosition();
                startTimeView.setText("" + AppStorage.formatDuration("" + ms));
            }
            // Worked example: a selection lasting 75500 ms gives 1 minute, and 75 - 60 = 15
            // seconds, so the label shows "01:15".
            playbackMs = pixelToMillis(endPos - startPos);
            allTimeView.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(playbackMs),
                    TimeUnit.MILLISECONDS.toSeconds(playbackMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playbackMs))));
            // Reposting keeps the loop alive; it stops only when a caller removes updateRunnable
            // from handler.
            handler.postDelayed(updateRunnable, 100);
        }
    };

    /**
     * Synchronized with startPlayback so a toggle and a completion callback cannot interleave.
     * Passing -1 to setPlayback moves the waveform playhead off the visible pixel range, even when
     * the player was not playing.
     */
    private synchronized void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            visualizer.setEnabled(false);
        }
        waveformView.setPlayback(-1);
        playing = false;
        updatePlayButton();
    }

    /**
     * Pauses playback first so the player is idle while files are written. The direct branch saves
     * only the selected range, and the other branch saves everything outside it.
     */
    private void saveSong() {
        if (playing) {
            pausePlayback();
        }
        if (saveDirect) {
            Log.e("tk", "inland");
            // The output name is the song title followed by "Mp3 Cutter_" and a yyyyMMdd_HHmmss
            // timestamp; the extension is appended later from extension.
            String audio_name = musicItem.getTitle() + "Mp3 Cutter_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File old = new File(AppStorage.appDir, audio_name);
            File newfile = old;
            old.renameTo(newfile);
            MediaScannerConnection.scanFile(this, new String[]{newfile.getPath()}, new String[]{audio_name}, null);
            String file = "file://" + AppStorage.appDir + "/" + audio_name;
            MediaScannerConnection.scanFile(this, new String[]{newfile.getPath()}, new String[]{file}, null);
            String file1 = AppStorage.appDir + "/" + audio_name;
            MediaScannerConnection.scanFile(this, new String[]{newfile.getPath()}, new String[]{file1}, null);
            saveSelection(audio_name);
        } else {
            Log.e("tk", "inbhosdo");
            // "Temp" and "Temp1" name the two intermediate segment files in AppStorage.tempDir
            // that SaveAudioTask writes before joining them.
            String audio_name = "Temp";
            File old = new File(AppStorage.tempDir, audio_name);
            File newfile = old;
            old.renameTo(newfile);
            tempPath = AppStorage.tempDir + audio_name;

            String audio_name1 = "Temp1";
            File old1 = new File(AppStorage.tempDir, audio_name1);
            File newfile1 = old1;
            old1.renameTo(newfile1);
            tempPath1 = AppStorage.tempDir + "/" + audio_name1;

            String audio_name2 = musicItem.getTitle() + "Mp3 Cutter_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File old2 = new File(AppStorage.appDir, audio_name2);
            File newfile2 = old2;
            old2.renameTo(newfile2);
            MediaScannerConnection.scanFile(this, new String[]{newfile2.getPath()}, new String[]{audio_name2}, null);
            String file = "file://" + AppStorage.appDir + "/" + audio_name2;
            MediaScannerConnection.scanFile(this, new String[]{newfile2.getPath()}, new String[]{file}, null);
            String file1 = AppStorage.appDir + "/" + audio_name2;
            MediaScannerConnection.scanFile(this, new String[]{newfile2.getPath()}, new String[]{file1}, null);

            // Argument order matters: first temp name, second temp name, final name, matching the
            // param indexes read in cutAndSave.
            saveWithTemps(audio_name, audio_name1, audio_name2);
        }

    }

    /**
     * The dialog is shown before setContentView so the custom layout replaces the content the
     * dialog builds on first show. A BadTokenException, thrown when the window cannot be attached,
     * is ignored and the unshown dialog is still returned.
     */
    public ProgressDialog createSaveDialog(Context context) {
        ProgressDialog progress_dialog = new ProgressDialog(context);
        try {
            progress_dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        progress_dialog.setCancelable(false);
        progress_dialog.setContentView(R.layout.save_progressdialog);
        progress_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress_dialog.setMessage("Please Wait Until File Is Saved....");
        return progress_dialog;
    }

    private void updateZoomButtons() {
        zoomInButton.setEnabled(waveformView.canZoomIn());
        zoomOutButton.setEnabled(waveformView.canZoomOut());
    }

    /**
     * Rounds to two decimals by hand. For example, 12.347 gives 12 and (int)(0.5 + 34.7) = 35, so
     * "12.35". For 3.999 the fraction rounds to 100, which carries into 4 with fraction 0, so
     * "4.00". For 5.04 the fraction is 4, which is padded to "5.04".
     */
    private String formatSeconds(double time) {
        int integerPart = (int) time;
        int fractionPart = (int) (0.5D + 100.0D * (time - integerPart));
        if (fractionPart >= 100) {
            integerPart++;
            fractionPart -= 100;
            if (fractionPart < 10) {
                fractionPart *= 10;
            }
        }
        return fractionPart < 10 ? integerPart + ".0" + fractionPart : integerPart + "." + fractionPart;
    }

    /**
     * Returns an empty string until a decoded file is attached, so the labels stay blank while
     * loading.
     */
    private String formatTime(int pixels) {
        if (waveformView != null && waveformView.hasSoundFile()) {
            return formatSeconds(waveformView.pixelToSeconds(pixels));
        } else {
            return "";
        }
    }

    /**
     * Keeps the dot, so "/music/song.mp3" gives ".mp3". If the path has no dot, lastIndexOf
     * returns -1 and substring throws.
     */
    private String getFileExtension(String path) {
        return path.substring(path.lastIndexOf('.'), path.length());
    }

    private void initViews() {
        // Must run first: it finds waveformView, the markers and the text fields that the rest of
        // the activity dereferences.
        initWaveformAndControls();
        musicWave = findViewById(R.id.musicWave);
        startTimeView = findViewById(R.id.starttime);
        allTimeView = findViewById(R.id.alltime);
        saveButton = findViewById(R.id.savesong);
        // Stops the player, the visualizer and the refresh loop before saving. The loop is not
        // reposted here; onResume posts it again.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                    visualizer.setEnabled(false);
                    handler.removeCallbacks(updateRunnable);
                    delayHandler.removeCallbacks(stopPlaybackRunnable);
                }
                saveSong();
            }
        });

    }

    /**
     * Starts two independent worker threads. One checks seek support and prepares the MediaPlayer
     * plus Visualizer. The other decodes the file into soundFile while a cancellable progress
     * dialog shows.
     */
    private void loadAudioFile() {
        inputFile = new File(filePath);
        extension = getFileExtension(filePath);
        SongInfoReader songInfo = new SongInfoReader(this, filePath);
        songTitle = songInfo.title;
        artistName = songInfo.artist;
        String titleLabel = songTitle;
        if (artistName != null && artistName.length() > 0) {
            titleLabel += " - " + artistName;
        }
        setTitle(titleLabel);
        lastProgressTime = System.currentTimeMillis();
        keepLoading = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        // Cancelling clears keepLoading. The progress listener then returns false to SoundFile,
        // and when openFile returns, the decode thread calls finish instead of showing the
        // waveform.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                keepLoading = false;
            }
        });
        progressDialog.show();

        final SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
            public boolean onProgress(double fractionComplete) {
                long now = System.currentTimeMillis();
                // Throttles dialog updates to at most one per 100 ms. The return value is read on
                // every callback, so cancellation is still noticed immediately.
                if (now - lastProgressTime > 100) {
                    progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
                    lastProgressTime = now;
                }
                return keepLoading;
            }
        };

        seekSupported = false;
        new Thread() {
            public void run() {
                // Runs on this worker thread and sets seekSupported, which startPlayback later
                // reads to decide between byte-range playback and seeking in the full file.
                seekSupported = SeekSupportChecker.check(getPreferences(MODE_PRIVATE));
                Log.e("Seek test done", "  creating media player.");
                System.out.println("Seek test done, creating media player.");
                // Any earlier player is stopped and reset before being replaced, so only one
                // MediaPlayer is referenced.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    player = null;
                }
                try {
                    player = new MediaPlayer();
                    player.setDataSource(inputFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    // The Visualizer is tied to the prepared player's audio session, so it can
                    // only be built after prepare succeeds.
                    initVisualizer();
                } catch (final IOException e) {
                    // Errors are posted to the main thread because handleFatalError shows a
                    // dialog.
                    handler.post(new Runnable() {
                        public void run() {
                            handleFatalError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    });
                }
            }
        }.start();

        new Thread() {
            public void run() {
                try {
                    soundFile = SoundFile.openFile(inputFile.getAbsolutePath(), listener);
                    // A null result means the file type was not recognised. The message is chosen
                    // from the lowercased name: "song.xyz" splits into ["song", "xyz"] and reports
                    // "xyz", while "song" has one part and gets no_extension_error.
                    if (soundFile == null) {
                        progressDialog.dismiss();
                        String name = inputFile.getName().toLowerCase();
                        String[] components = name.split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(R.string.no_extension_error);
                        } else {
                            err = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                handleFatalError("UnsupportedExtension", err, new Exception());
                            }
                        });
                        return;
                    }
                    progressDialog.dismiss();
                    if (keepLoading) {
                        // onSoundFileLoaded touches views, so it is posted to the UI thread.
                        // Because it is posted, it also runs after onCreate has finished binding
                        // the views.
                        handler.post(new Runnable() {
                            public void run() {
                                onSoundFileLoaded();
                            }
                        });
                    } else {
                        finish();
                    }
                } catch (final Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            handleFatalError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Uses the largest capture size in the supported range and half the maximum capture rate, and
     * requests waveform data only (FFT off). Each captured byte array is handed to musicWave for
     * drawing.
     */
    private void initVisualizer() {
        visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                musicWave.setWaveform(bytes);

            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    /**
     * Runs on the UI thread after decoding. It attaches the SoundFile, resets scroll and fling
     * state, selects from the start onward, clamps endPos to maxPos and redraws.
     */
    private void onSoundFileLoaded() {
        waveformView.setSoundFile(soundFile);
        waveformView.setDensity(density);
        maxPos = waveformView.getMaxPos();
        lastStartShown = -1;
        lastEndShown = -1;
        touchScrolling = false;
        viewOffset = 0;
        targetOffset = 0;
        flingVelocity = 0;
        resetMarkers();
        if (endPos > maxPos) {
            endPos = maxPos;
        }
        updateDisplay();
        if (autoPlay) {
            startPlayback(startPos);
        }
    }

    /**
     * Sizes are converted from dp with the screen density. On a 2.0 density screen,
     * startMarkerOffset is 92 px, endMarkerOffset 96 px, and the top and bottom paddings 20 px
     * each.
     */
    private void initWaveformAndControls() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        startMarkerOffset = (int) (46 * density);
        endMarkerOffset = (int) (48 * density);
        startMarkerTop = (int) (10 * density);
        markerPaddingBottom = (int) (10 * density);
        startText = findViewById(R.id.starttext);
        // Both watchers parse whichever field holds focus as seconds and move the matching marker
        // through secondsToPixelChecked. Input that is not a number, such as "" or "-", throws
        // NumberFormatException and is ignored, leaving the marker where it was.
        startText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (startText.hasFocus()) {
                    try {
                        startPos = waveformView.secondsToPixelChecked(Double.parseDouble(startText.getText().toString()));
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                }
                if (endText.hasFocus()) {
                    try {
                        endPos = waveformView.secondsToPixelChecked(Double.parseDouble(endText.getText().toString()));
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        endText = findViewById(R.id.endtext);
        endText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (startText.hasFocus()) {
                    try {
                        startPos = waveformView.secondsToPixelChecked(Double.parseDouble(startText.getText().toString()));
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                }
                if (endText.hasFocus()) {
                    try {
                        endPos = waveformView.secondsToPixelChecked(Double.parseDouble(endText.getText().toString()));
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View sender) {
                // Toggles: startPlayback pauses when already playing, and otherwise plays from the
                // start marker.
                startPlayback(startPos);
            }
        });

        rewButton = findViewById(R.id.rew);
        rewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View sender) {
                // While playing, the seek target is computed in whole-file milliseconds and then
                // converted back to player time. Example: seekAdjust 20000 and player at 3000
                // gives 23000 - 5000 = 18000, which is clamped to playStartPos 20000, so
                // seekTo(0). When not playing, the button jumps to the start marker.
                if (playing) {
                    int newPos = player.getCurrentPosition() + seekAdjust - 5000;
                    if (newPos < playStartPos)
                        newPos = playStartPos;
                    player.seekTo(newPos - seekAdjust);
                } else {
                    startMarker.requestFocus();
                    markerFocusHelper(startMarker);
                }
            }
        });

        ffwdButton = findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View sender) {
                // Mirror of rewind: plus 5 seconds, clamped to playEndPos, then converted to
                // player time with seekAdjust. When not playing, the button jumps to the end
                // marker.
                if (playing) {
                    int newPos = 5000 + player.getCurrentPosition() + seekAdjust;
                    if (newPos > playEndPos)
                        newPos = playEndPos;
                    player.seekTo(newPos - seekAdjust);
                } else {
                    endMarker.requestFocus();
                    markerFocusHelper(endMarker);
                }
            }
        });

        zoomInButton = findViewById(R.id.mZoomInButton);
        // Zooming rescales the waveform, so the marker, max and offset pixels are read back from
        // the view. Setting targetOffset equal to viewOffset stops updateDisplay from animating a
        // scroll afterwards.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View sender) {
                waveformView.zoomIn();
                startPos = waveformView.getStart();
                endPos = waveformView.getEnd();
                maxPos = waveformView.getMaxPos();
                viewOffset = waveformView.getOffset();
                targetOffset = viewOffset;
                updateZoomButtons();
                updateDisplay();
            }
        });

        zoomOutButton = findViewById(R.id.mZoomOutButton);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View sender) {
                waveformView.zoomOut();
                startPos = waveformView.getStart();
                endPos = waveformView.getEnd();
                maxPos = waveformView.getMaxPos();
                viewOffset = waveformView.getOffset();
                targetOffset = viewOffset;
                updateZoomButtons();
                updateDisplay();
            }
        });
        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);
        // maxPos 0 and -1 for the shown values keep the display consistent until a sound file is
        // attached.
        maxPos = 0;
        lastStartShown = -1;
        lastEndShown = -1;
        // Attaches the sound file now only if decoding already finished; otherwise
        // onSoundFileLoaded does it.
        if (soundFile != null) {
            waveformView.setSoundFile(soundFile);
            waveformView.setDensity(density);
            maxPos = waveformView.getMaxPos();
        }
        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(255);
        // Markers are made focusable so focus and key events reach the MarkerView listener
        // callbacks below.
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerShown = true;
        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerShown = true;
        updateDisplay();
    }

    private void updatePlayButton() {
        if (playing) {
            playButton.setImageResource(R.drawable.ic_music_pause);
            playButton.setContentDescription(getResources().getText(R.string.stop));
            // Re-enables the visualizer whenever the button switches to the pause state;
            // pausePlayback and onPause disable it.
            visualizer.setEnabled(true);
        } else {
            playButton.setImageResource(R.drawable.ic_music_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Central redraw. It follows the playhead, advances any fling or eased scroll by one step,
     * pushes the selection and offset to the waveform, and positions both markers. Each call moves
     * the animation one step only; onWaveformLayout calls it again while something is still
     * moving.
     */
    private synchronized void updateDisplay() {
        if (playing) {
            // Converts player time to whole-file milliseconds and keeps the playhead centred.
            // Playback is paused once it reaches playEndPos, which ends ranges that stop before
            // the end of the data source.
            int now = player.getCurrentPosition() + seekAdjust;
            int nowx = waveformView.millisToPixel(now);
            waveformView.setPlayback(nowx);
            setViewOffset(nowx - viewWidth / 2);
            if (now >= playEndPos) {
                pausePlayback();
            }
        }
        if (!touchScrolling) {
            if (flingVelocity != 0) {
                // Fling motion is velocity / 30 pixels per step, with velocity decaying by 80 each
                // step. Example: 400 moves 13 px and leaves 320, then 320 moves 10 px and leaves
                // 240; any value within ±80 drops to 0.
                int delta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }
                viewOffset += delta;
                // The fling stops at either edge. The right limit keeps the view centre from
                // passing maxPos.
                if (viewOffset + viewWidth / 2 > maxPos) {
                    viewOffset = maxPos - viewWidth / 2;
                    flingVelocity = 0;
                }
                if (viewOffset < 0) {
                    viewOffset = 0;
                    flingVelocity = 0;
                }
                targetOffset = viewOffset;
            } else {
                // Eases toward targetOffset: one tenth of the gap when it exceeds 10 px, otherwise
                // 1 px. Example: a gap of 150 moves 15, then 135 moves 13, and so on until the gap
                // closes.
                int delta = targetOffset - viewOffset;
                if (delta > 10) {
                    delta = delta / 10;
                } else if (delta > 0) {
                    delta = 1;
                } else if (delta < -10) {
                    delta = delta / 10;
                } else if (delta < 0) {
                    delta = -1;
                } else {
                    delta = 0;
                }
                viewOffset += delta;
            }
        }
        waveformView.setSelection(startPos, endPos, viewOffset);
        waveformView.invalidate();
        startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + formatTime(startPos));
        endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + formatTime(endPos));
        // A marker whose right edge would sit left of the view is hidden with alpha 0 and parked
        // at x 0. Re-showing is posted to the handler, so it takes effect after this layout pass.
        int startX = startPos - viewOffset - startMarkerOffset;
        if (startX + startMarker.getWidth() < 0) {
            if (startMarkerShown) {
                startMarker.setAlpha(0);
                startMarkerShown = false;
            }
            startX = 0;
        } else if (!startMarkerShown) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    startMarkerShown = true;
                    startMarker.setAlpha(255);
                }
            }, 0);
        }
        int endX = endPos - viewOffset - endMarker.getWidth() + endMarkerOffset;
        if (endX + endMarker.getWidth() < 0) {
            if (endMarkerShown) {
                endMarker.setAlpha(0);
                endMarkerShown = false;
            }
            endX = 0;
        } else {
            if (!endMarkerShown) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerShown = true;
                        endMarker.setAlpha(255);
                    }
                }, 0);
            }
        }
        // The +47 and -50 are raw pixel adjustments, not scaled by density. The end marker sits at
        // the waveform's bottom, less its own height and markerPaddingBottom.
        AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        startX + 47,
                        startMarkerTop);
        startMarker.setLayoutParams(params);
        params = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                endX - 50,
                waveformView.getMeasuredHeight()
                        - endMarker.getHeight()
                        - markerPaddingBottom);
        endMarker.setLayoutParams(params);
    }

    /**
     * Starts the selection at 0 seconds; onSoundFileLoaded then caps endPos at maxPos.
     */
    private void resetMarkers() {
        startPos = waveformView.secondsToPixelChecked(0.0);
        endPos = waveformView.secondsToPixelChecked(maxPos);
    }

    /**
     * Has no effect while a finger is scrolling. Otherwise the target is clamped so the view
     * centre stays within the waveform: with maxPos 1000 and viewWidth 400, any target above 800
     * becomes 800, and a negative one becomes 0.
     */
    private void setViewOffset(int newOffset) {
        if (!touchScrolling) {
            targetOffset = newOffset;
            if (targetOffset + viewWidth / 2 > maxPos)
                targetOffset = maxPos - viewWidth / 2;
            if (targetOffset < 0)
                targetOffset = 0;
        }
    }

    /**
     * Keeps a pixel position within 0..maxPos.
     */
    private int clampPosition(int position) {
        if (position < 0)
            return 0;
        if (position > maxPos)
            return maxPos;
        return position;
    }

    /**
     * Returns 0 until a sound file is attached, so updateRunnable can run before loading ends.
     */
    private int pixelToMillis(int pixels) {
        if (waveformView != null && waveformView.hasSoundFile()) {
            return waveformView.pixelToMillis(pixels);
        } else
            return 0;
    }

    /**
     * Acts as a toggle: a call while playing only pauses. Otherwise the play range depends on
     * where startPosition falls relative to the selection, and -1 or a missing player does
     * nothing.
     */
    private void startPlayback(int startPosition) {
        synchronized (this) {
            if (playing) {
                pausePlayback();

            } else if (player != null && startPosition != -1) {
                try {
                    playStartPos = waveformView.pixelToMillis(startPosition);
                    // With startPos 100 and endPos 300: starting at 50 plays 50..100, starting at
                    // 350 plays 350..maxPos, and starting at 200 plays 200..300, each converted to
                    // milliseconds.
                    playEndPos = startPosition < startPos ?
                            waveformView.pixelToMillis(startPos) :
                            startPosition > endPos ? waveformView.pixelToMillis(maxPos) : waveformView.pixelToMillis(endPos);
                    seekAdjust = 0;
                    int startFrame = waveformView.secondsToPixel(playStartPos * 0.001);
                    int endFrame = waveformView.secondsToPixel(playEndPos * 0.001);
                    int start_byte = soundFile.timeToFrame(startFrame);
                    int end_byte = soundFile.timeToFrame(endFrame);
                    // With seek support and valid offsets, the player is handed only the byte
                    // range, so its time 0 is playStartPos and seekAdjust takes that value. If
                    // that fails it falls back to the whole file with seekAdjust 0. Without seek
                    // support it keeps the full-file source prepared during loading.
                    if (seekSupported && start_byte >= 0 && end_byte >= 0) {
                        try {
                            player.reset();
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            FileInputStream file = new FileInputStream(inputFile.getAbsolutePath());
                            player.setDataSource(file.getFD(), start_byte, end_byte - start_byte);
                            player.prepare();
                            seekAdjust = playStartPos;
                        } catch (Exception e) {
                            System.out.println("Exception trying to play file subset");
                            player.reset();
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            player.setDataSource(inputFile.getAbsolutePath());
                            player.prepare();
                            seekAdjust = 0;
                        }
                    }
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public synchronized void onCompletion(MediaPlayer arg0) {
                            pausePlayback();
                        }
                    });
                    playing = true;
                    // A zero seekAdjust means the player holds the whole file, so it must seek to
                    // the range start itself.
                    if (seekAdjust == 0)
                        player.seekTo(playStartPos);
                    player.start();
                    updateDisplay();
                    updatePlayButton();
                } catch (Exception e) {
                    // Any failure here shows the play_error dialog, whose OK button finishes the
                    // activity.
                    showErrorDialog(e, R.string.play_error);
                }
            }
        }
    }

    private void showErrorDialog(Exception exception, int messageResourceId) {
        showErrorMessage(exception, getResources().getText(messageResourceId));
    }

    /**
     * A non-null exception gives a failure title and RESULT_CANCELED after logging the stack
     * trace; a null one gives the success title. In both cases the dialog cannot be dismissed
     * except by OK, which finishes the activity.
     */
    private void showErrorMessage(Exception exception, CharSequence message) {
        CharSequence title;
        if (exception != null) {
            Log.e("", "Error: " + message);
            Log.e("", stackTraceToString(exception));
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.i("Ringdroid", "Success: " + message);
            title = getResources().getText(R.string.alert_title_success);
        }
        new AlertDialog.Builder(this, android.R.style.Theme_Translucent)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Sets the eased scroll target and redraws at once; the two scrollTo marker helpers below only
     * set the target and leave the redraw to the caller.
     */
    private void scrollToPosition(int startPosition) {
        setViewOffset(startPosition);
        updateDisplay();
    }

    private void scrollToStartMarker() {
        setViewOffset(startPos - viewWidth / 2);
    }

    private void scrollToEndMarker() {
        setViewOffset(endPos - viewWidth / 2);
    }

    private void centerOnStartMarker() {
        scrollToPosition(startPos - viewWidth / 2);
    }

    private void centerOnEndMarker() {
        scrollToPosition(endPos - viewWidth / 2);
    }

    /**
     * Resolves title plus extension inside AppStorage.appDir and returns its absolute path whether
     * or not the file already exists.
     */
    private String musicFilePath(CharSequence title, String extension) {
        File file_ = new File(AppStorage.appDir, title + extension);
        if (file_.exists()) {
            return file_.getAbsolutePath();
        } else {
            return file_.getAbsolutePath();
        }
    }

    /**
     * The PrintWriter auto-flushes on println, which printStackTrace uses, so the buffer holds the
     * full trace when converted.
     */
    private String stackTraceToString(Exception e) {
        ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(out_stream, true);
        e.printStackTrace(writer);
        return out_stream.toString();
    }

    /**
     * Converts the marker pixels to seconds and back to get the frame bounds handed to
     * writeSegment. Duration is rounded to whole seconds: a range from 12.3 s to 47.9 s gives
     * (int)(35.6 + 0.5) = 36.
     */
    private void saveSelection(final CharSequence title) {
        final String outPath = musicFilePath(title, extension);
        if (outPath == null) {
            showErrorDialog(new Exception(), R.string.no_unique_filename);
            return;
        }
        double startTime = waveformView.pixelToSeconds(startPos);
        double endTime = waveformView.pixelToSeconds(endPos);
        final int startFrame = waveformView.secondsToPixel(startTime);
        final int endFrame = waveformView.secondsToPixel(endTime);
        progressDialog = createSaveDialog(this);
        progressDialog.show();
        final int duration = (int) (endTime - startTime + 0.5);
        // Writing runs off the UI thread. The written file is then opened again with a listener
        // that never cancels, and its result is discarded. registerSavedAudio is posted back
        // because it shows dialogs and starts an activity.
        new Thread() {
            public void run() {
                final File outFile = new File(outPath);
                try {
                    soundFile.writeSegment(outFile, startFrame, endFrame - startFrame);
                    SoundFile.openFile(outPath, new SoundFile.ProgressListener() {
                        public boolean onProgress(double fractionComplete) {
                            return true;
                        }
                    });
                    progressDialog.dismiss();
                    handler.post(new Runnable() {
                        public void run() {
                            registerSavedAudio(title, outPath, outFile, duration);
                        }
                    });
                } catch (Exception e) {
                    progressDialog.dismiss();
                    CharSequence errorMessage;
                    Exception error;
                    // An exception whose message is exactly "No space left on device" shows
                    // no_space_error and passes no exception; any other exception shows
                    // write_error with the exception attached.
                    if ("No space left on device".equals(e.getMessage())) {
                        errorMessage = getResources().getText(R.string.no_space_error);
                        error = null;
                    } else {
                        errorMessage = getResources().getText(R.string.write_error);
                        error = e;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            handleWriteError("WriteError", errorMessage, error);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Same as musicFilePath but inside AppStorage.tempDir, used for the two intermediate segments.
     */
    private String tempFilePath(CharSequence title, String extension) {
        File file_ = new File(AppStorage.tempDir, title + extension);

        if (file_.exists()) {
            return file_.getAbsolutePath();
        } else {
            return file_.getAbsolutePath();
        }
    }

    /**
     * Raw AsyncTask: onPreExecute shows the save dialog on the UI thread, doInBackground runs
     * cutAndSave, and onPostExecute dismisses the dialog whether or not the cut succeeded.
     */
    class SaveAudioTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            return cutAndSave((CharSequence[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissSaveDialog((Void) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createSaveDialog(Mp3CutterActivity.this);
            progressDialog.show();
        }

        /**
         * Removes the selection. It writes the audio from 0 to startPos into the first temp file
         * and from endPos to maxPos into the second, then joins them. Example: for a 60 s file
         * with 20–35 s selected, the parts are 20 s and 25 s, giving about 45 s.
         */
        protected Void cutAndSave(CharSequence... param) {
            CharSequence title = param[0];
            CharSequence title1 = param[1];
            CharSequence title2 = param[2];
            String outPath = tempFilePath(title, extension);
            String outPath1 = tempFilePath(title1, extension);
            String outPath2 = outputFilePath(title2, extension);
            try {
                double startTime = waveformView.pixelToSeconds(0);
                // The first segment ends at the start marker, so a selection starting at pixel 0
                // makes this segment empty.
                double endTime = waveformView.pixelToSeconds(startPos);
                int startFrame = waveformView.secondsToPixel(startTime);
                int endFrame = waveformView.secondsToPixel(endTime);
                File outFile = new File(outPath);
                soundFile.writeSegment(outFile, startFrame, endFrame - startFrame);
                SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
                    public boolean onProgress(double fractionComplete) {
                        return true;
                    }
                };
                SoundFile.openFile(outPath, listener);
                Log.e("temppath time", " " + (int) (endTime - startTime + 0.5));

                // The second segment runs from the end marker to the last waveform pixel, so a
                // selection ending at maxPos makes it empty.
                double startTime1 = waveformView.pixelToSeconds(endPos);
                double endTime1 = waveformView.pixelToSeconds(maxPos);
                int startFrame1 = waveformView.secondsToPixel(startTime1);
                int endFrame1 = waveformView.secondsToPixel(endTime1);
                int duration1 = (int) (endTime1 - startTime1 + 0.5);
                File outFile1 = new File(outPath1);
                soundFile.writeSegment(outFile1, startFrame1, endFrame1 - startFrame1);
                SoundFile.ProgressListener listener1 = new SoundFile.ProgressListener() {
                    public boolean onProgress(double fractionComplete) {
                        return true;
                    }
                };
                SoundFile.openFile(outPath1, listener1);
                Log.e("temppath 1 time", " " + duration1);
                File outFile2 = new File(outPath2);
                File file11 = new File(outPath, outPath1);
                file11.listFiles();
                Log.e("temap path", " " + outPath);
                Log.e("temap path1", " " + outPath1);
                Log.e("final path", " " + outPath2);
                try {
                    // A failed join is only logged; the metadata read that follows then fails on
                    // the missing or partial output and is caught below.
                    concatFiles(outPath, outPath1, outPath2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The parsed path has no scheme, so MediaMetadataRetriever treats it as a plain
                // file path. Its duration comes back in milliseconds as a string, and a null value
                // makes parseInt throw into the outer catch.
                Uri uri = Uri.parse(outPath2);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getApplicationContext(), uri);
                String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int durationMs = Integer.parseInt(durationString);
                Log.e("final total time", " " + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(durationMs),
                        TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs))));
                // The measured length is passed in whole seconds, matching the units saveSelection
                // uses.
                registerSavedAudio(title2, outPath2, outFile2, durationMs / 1000);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        protected void dismissSaveDialog(Void param) {
            super.onPostExecute(param);
            progressDialog.dismiss();
        }
    }

    /**
     * SequenceInputStream yields every byte of the first file and then every byte of the second,
     * so the output is the two files end to end. Bytes are copied one at a time without buffering.
     */
    public static void concatFiles(String file1Name, String file2Name, String file3Name) throws IOException {
        // reading
        FileInputStream file1 = new FileInputStream(file1Name);

        // reading
        FileInputStream file2 = new FileInputStream(file2Name);

        SequenceInputStream file = new SequenceInputStream(file1, file2);

        FileOutputStream file3 = new FileOutputStream(file3Name);
        int temp;

        // writing
        while ((temp = file.read()) != -1) {
            file3.write(temp);
        }

        file3.close();

        file.close();

        file1.close();
        file2.close();
    }

    /**
     * Resolves the three paths and launches SaveAudioTask with the names in the order cutAndSave
     * reads them.
     */
    private void saveWithTemps(CharSequence title, final CharSequence title1, CharSequence title2) {
        String outPath = tempFilePath(title, extension);
        String outPath1 = tempFilePath(title1, extension);
        String outPath2 = outputFilePath(title2, extension);
        if (outPath == null) {
            showErrorDialog(new Exception(), R.string.no_unique_filename);
            return;
        }

        if (outPath1 == null) {
            showErrorDialog(new Exception(), R.string.no_unique_filename);
            return;
        }
        if (outPath2 == null) {
            showErrorDialog(new Exception(), R.string.no_unique_filename);
            return;
        }
        new SaveAudioTask().execute(new CharSequence[]{title, title1, title2});

    }

    /**
     * Same resolution as musicFilePath: title plus extension inside AppStorage.appDir, returned
     * whether or not it exists.
     */
    private String outputFilePath(CharSequence title, String extension) {
        File file_ = new File(AppStorage.appDir, title + extension);
        if (file_.exists()) {
            return file_.getAbsolutePath();
        } else {
            return file_.getAbsolutePath();
        }
    }

    /**
     * Logs and shows errorInfo's companion message through showErrorMessage; the dialog's OK
     * button closes the activity.
     */
    private void handleFatalError(
            final CharSequence errorInfo,
            final CharSequence shortError,
            final Exception e) {
        Log.i("Ringdroid", "handleFatalError");
        showErrorMessage(e, shortError);
    }

    /**
     * Same path as handleFatalError, used for save failures from saveSelection.
     */
    private void handleWriteError(
            final CharSequence errorInfo,
            final CharSequence shortError,
            final Exception e) {
        Log.i("Ringdroid", "handleWriteError");
        showErrorMessage(e, shortError);
    }

    /**
     * Output of 512 bytes or less is deleted and reported as too small, and the activity stays
     * open. Otherwise the file is inserted into the MediaStore table that getContentUriForPath
     * picks from the path, the new Uri is returned as the result, and the ringtone list opens.
     */
    private void registerSavedAudio(CharSequence title, String outPath, File outFile, int duration) {
        ContentValues values = new ContentValues();
        if (outFile.length() <= 512) {
            outFile.delete();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
            return;
        }

        long fileSize = outFile.length();

        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, musicItem.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, "Example Artist");
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        values.put(MediaStore.Audio.AlbumColumns.ALBUM_ART, String.valueOf(new SimpleDateFormat("yyyyMMdd_HHmmss")));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        final Uri newUri = getContentResolver().insert(uri, values);
        setResult(RESULT_OK, new Intent().setData(newUri));
        Intent i = new Intent(Mp3CutterActivity.this, MyRingtoneActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Dragging the start marker moves the whole selection by newX, keeping its length, while the
     * end marker moves alone. Example: start 100, end 300 and newX 20 give 120 and 320; with
     * maxPos 310 the end stops at 310 and the selection shrinks. Only the upper bound is clamped
     * here.
     */
    @Override
    public void onMarkerDrag(MarkerView marker, int newX) {
        dragging = true;

        if (marker == startMarker) {
            int saved_start_pos = startPos;
            startPos += newX;
            if (startPos > maxPos)
                startPos = maxPos;
            endPos += (startPos - saved_start_pos);
            if (endPos > maxPos)
                endPos = maxPos;
            centerOnStartMarker();
        }
        if (marker == endMarker) {
            endPos += newX;
            if (endPos > maxPos)
                endPos = maxPos;
            centerOnEndMarker();
        }
        updateDisplay();
    }

    /**
     * Clears dragging so onWaveformLayout may animate, sets the scroll target to centre the
     * marker, and redraws 100 ms later to start easing toward it.
     */
    @Override
    public void markerFocusHelper(MarkerView marker) {
        dragging = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    /**
     * Records the touch x and both marker positions; onMarkerFocus measures movement from these
     * saved values, not incrementally.
     */
    @Override
    public void onMarkerTouchStart(MarkerView marker, float x) {
        touchScrolling = true;
        touchX = x;
        touchStartPos = startPos;
        touchStartEnd = endPos;
    }

    /**
     * Handles marker movement relative to touch-down. The start marker shifts both ends, each
     * clamped separately. Example: start 100, end 300 and delta -150 give 0 and 150. The end
     * marker moves alone but never before startPos.
     */
    @Override
    public void onMarkerFocus(MarkerView marker, float x) {
        float delta = x - touchX;
        if (marker == startMarker) {
            startPos = clampPosition((int) (touchStartPos + delta));
            endPos = clampPosition((int) (touchStartEnd + delta));
        } else {
            endPos = clampPosition((int) (touchStartEnd + delta));
            if (endPos < startPos)
                endPos = startPos;
        }
        updateDisplay();
    }

    @Override
    public void onMarkerRelease(MarkerView marker) {
    }

    /**
     * keyCode is used directly as the step in pixels. The end follows the start by the distance
     * the start actually moved. Example: start 5, end 200 and step 10 clamp the start to 0, a move
     * of 5, so the end becomes 195.
     */
    @Override
    public void onMarkerNudgeBack(MarkerView marker, int keyCode) {
        dragging = true;

        if (marker == startMarker) {
            int saved_start_pos = startPos;
            startPos = clampPosition(startPos - keyCode);
            endPos = clampPosition(endPos - (saved_start_pos - startPos));
            centerOnStartMarker();
        }
        if (marker == endMarker) {

            // When the selection has zero length, both markers move back together instead of the
            // end passing the start.
            if (endPos == startPos) {
                startPos = clampPosition(startPos - keyCode);
                endPos = startPos;
            } else {
                endPos = clampPosition(endPos - keyCode);
            }
            centerOnEndMarker();
        }
        updateDisplay();
    }

    /**
     * Re-enables automatic scrolling and centres the view on the clicked marker.
     */
    @Override
    public void onMarkerClick(MarkerView marker) {
        touchScrolling = false;
        if (marker == startMarker) {
            centerOnStartMarker();
        } else {
            centerOnEndMarker();
        }
    }

    /**
     * Stops any fling and records the touch origin and time; onWaveformTap uses the time to tell a
     * tap from a press.
     */
    @Override
    public void onWaveformTouchStart(float x) {
        touchScrolling = true;
        touchX = x;
        touchStartOffset = viewOffset;
        flingVelocity = 0;
        touchDownTime = System.currentTimeMillis();
    }

    /**
     * Dragging right scrolls back. Example: touchStartOffset 200, touchX 300 and x 350 give 150.
     * The result is clamped to 0..maxPos, not to the centred limit setViewOffset uses.
     */
    @Override
    public void onWaveformScroll(float x) {
        int new_offset = (int) (touchStartOffset + (touchX - x));
        new_offset = clampPosition(new_offset);
        viewOffset = new_offset;
        updateDisplay();
    }

    @Override
    public void onWaveformTap() {
        touchScrolling = false;
        targetOffset = viewOffset;
        // A press held 300 ms or longer counts as a scroll, not a tap, and only ends touch
        // scrolling.
        if (System.currentTimeMillis() - touchDownTime >= 300) {
            return;
        }
        // While playing, a tap inside the playing range seeks there in player time, and a tap
        // outside stops playback. When stopped, playback starts from the tapped pixel, and
        // startPlayback picks the range end from where that pixel falls.
        if (playing) {
            int seek_ms = waveformView.pixelToMillis((int) (touchX + viewOffset));
            if (seek_ms >= playStartPos && seek_ms < playEndPos) {
                player.seekTo(seek_ms - seekAdjust);
            } else {
                pausePlayback();
            }
        } else {
            startPlayback((int) (touchX + viewOffset));
        }
    }

    /**
     * The velocity is negated because a leftward swipe (negative x) must raise viewOffset.
     * Example: x = -1200 gives velocity 1200 and a first step of 40 px.
     */
    @Override
    public void onWaveformFling(float x) {
        touchScrolling = false;
        targetOffset = viewOffset;
        flingVelocity = (int) (-x);
        updateDisplay();
    }

    @Override
    public void onWaveformIdle() {
    }

    @Override
    public void onWaveformSettled() {
        dragging = false;
        updateDisplay();
    }

    @Override
    public void onWaveformLayout() {
        // viewWidth is read from the measured waveform width, which the centring arithmetic
        // depends on. The condition reads (target differs and not dragging) or playing or
        // flinging, and each true case advances updateDisplay by one step.
        viewWidth = waveformView.getMeasuredWidth();
        if (targetOffset != viewOffset && !dragging || playing || flingVelocity != 0) {
            updateDisplay();
        }
    }

    public void actionbarBack(View view) {
        setResult(RESULT_CANCELED);
        // Here the player is released only when releaseOnExit is set; onDestroy releases it too.
        if (releaseOnExit) {
            player.release();
        }
        finish();
    }

    /**
     * Order matters: the layout must be set before any findViewById. loadAudioFile starts its
     * threads before initViews binds the widgets, and relies on its results being posted to the UI
     * thread so they run after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // to remove title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // to remove Status Bar

        setContentView(R.layout.activity_mp3_cutter);
        // The "music" extra must hold a SongDetails.
        musicItem = (SongDetails) getIntent().getSerializableExtra("music");
        filePath = musicItem.getPath();
        titleView = findViewById(R.id.actionbar_title);
        titleView.setSelected(true);
        titleView.setText(musicItem.getTitle());
        loadAudioFile();
        initViews();
        handler.postDelayed(updateRunnable, 100);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null && player.isPlaying()) {
            player.stop();
            visualizer.setEnabled(false);
            playButton.setImageResource(R.drawable.ic_music_pause);
            handler.removeCallbacks(updateRunnable);
            delayHandler.removeCallbacks(stopPlaybackRunnable);
        }
        handler.removeCallbacks(updateRunnable);
        if (player != null) {
            player.release();
        }
        if (visualizer != null) {
            visualizer.release();
        }
    }

    /**
     * Space toggles playback from the start marker; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                startPlayback(startPos);
                return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and stop the refresh loop when leaving the screen. This only happens if audio is
        // playing; onResume starts the loop again.
        if (player != null && player.isPlaying()) {
            player.pause();
            playing = false;
            visualizer.setEnabled(false);
            updatePlayButton();
            handler.removeCallbacks(updateRunnable);
            delayHandler.removeCallbacks(stopPlaybackRunnable);
        }
    }

    @Override
    protected void onResume() {
        // The runnable is removed before reposting so repeated resumes never run two refresh
        // loops.
        super.onResume();
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 100);
    }
}
