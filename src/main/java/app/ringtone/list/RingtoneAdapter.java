/*
 * Shows bundled raw-resource tracks as an expandable list of header rows (type 0) and action rows
 * (type 1). A header tap either moves the child row after it into track.children, hiding it, or
 * first hides every other expanded header and then puts its own children back, with expanded
 * recording which list positions are open. The play button shares
 * DefaultRingtoneActivity.mediaPlayer and the static currentPath with bind, which uses them to
 * show the equalizer and pause icon on the playing header only. Each child action starts a
 * DownloadRingtoneTask with a type code for its layout.
 */
package app.ringtone.list;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.bollywoodsongringtones.com.R;
import application.master.bollywoodsongringtones.com.activity.DefaultRingtoneActivity;

import app.ringtone.AppStorage;
import app.ringtone.DownloadRingtoneTask;

import app.songs.SongRepository;
import app.songs.SongTrack;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * fileName of the track last started from a header; the stop branch sets it to null.
     */
    public static String currentPath;
    Context context;
    SongRepository ringtoneStore;
    boolean loading = false;
    boolean stopped = false;
    boolean looping = false;
    boolean shuffled = false;
    AudioAttributes audioAttributes;
    AudioManager audioManager;
    AudioFocusRequest focusRequest;
    /**
     * Both arrays are sized from the list at construction and indexed by list position.
     */
    boolean[] checked;
    boolean[] expanded;
    DefaultRingtoneActivity activity;
    private List<SongTrack> items;


    public RingtoneAdapter(DefaultRingtoneActivity activity, List<SongTrack> items) {
        this.context = activity;
        // Keeps the caller's list itself, so collapsing and expanding rows change that list too.
        this.items = items;
        expanded = new boolean[items.size()];
        checked = new boolean[items.size()];
        ringtoneStore = new SongRepository(this.context);
        this.activity = activity;
    }

    /**
     * Registers a file in MediaStore and makes it the default sound for the given type; matches
     * needs the whole string to equal "Ringtone", "Notification" or "Alarntone".
     */
    private void saveRingtone(String realPath, String ringtonetype) {
        File file = new File(realPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // Title is the last path segment with ".mp3" removed, e.g. "/x/tune.mp3" gives "tune".
        values.put(MediaStore.MediaColumns.TITLE, realPath.substring(realPath.lastIndexOf("/") + 1).replaceAll(".mp3", ""));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        if (ringtonetype.matches("Ringtone")) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
        } else if (ringtonetype.matches("Notification")) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
        } else if (ringtonetype.matches("Alarntone")) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        // the entry is finally flagged as usable for every sound type
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Deleting any earlier row with the same path before inserting keeps a single MediaStore
        // entry for the file.
        this.context.getContentResolver().delete(uri, "_data=?", new String[]{file.getAbsolutePath()});
        // insert returns the new entry's content URI, which becomes the default below.
        Uri newUri = this.context.getContentResolver().insert(uri, values);
        if (ringtonetype.matches("Ringtone")) {
            // Writing the default needs the WRITE_SETTINGS permission.
            RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(this.context, "Successfully Set as Ringtone", Toast.LENGTH_SHORT).show();
        } else if (ringtonetype.matches("Notification")) {
            RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_NOTIFICATION, newUri);
            Toast.makeText(this.context, "Successfully Set as Notification", Toast.LENGTH_SHORT).show();
        } else if (ringtonetype.matches("Alarntone")) {
            RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM, newUri);
            Toast.makeText(this.context, "Successfully Set as Alarm", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("WrongConstant")
    private boolean requestAudioFocus() {
        // On Android O and later the request is stored in focusRequest with media attributes and
        // delayed gain allowed; older versions use the stream-based call. Both focus listeners are
        // empty.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int focusChange) {

                                }
                            },
                            new Handler())
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // A delayed grant returns false.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            return true;
        } else {
            return false;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The track's type field selects the layout, so it must be 0 or 1.
        return items.get(position).type;
    }

    @SuppressLint("WrongConstant")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 0: header row, 1: child row with the actions
        switch (viewType) {
            case 0:
                View headerView = inflater.inflate(R.layout.recycle_header, parent, false);
                return new HeaderHolder(headerView);

            case 1:
                View childView = inflater.inflate(R.layout.recycler_child, parent, false);

                return new ChildHolder(childView);
        }
        // Any other type gets no holder.
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SongTrack track = items.get(position);

        switch (track.type) {
            case 0:
                final HeaderHolder header = (HeaderHolder) holder;
                header.item = track;
                header.title.setText(track.title);

                // Resets the header to its idle look first, because a recycled holder may still
                // show another track's playing state.
                header.equalizer.stopBars();
                header.equalizer.setVisibility(View.GONE);
                header.playButton.setImageResource(R.drawable.ic_play);
                header.moreButton.setVisibility(View.VISIBLE);


                // Requires the activity's static mediaPlayer to exist before any header binds;
                // currentPath is only read when something is playing.
                if (DefaultRingtoneActivity.mediaPlayer.isPlaying() && currentPath.equals(track.fileName)) {
                    header.equalizer.animateBars();
                    header.equalizer.setVisibility(View.VISIBLE);
                    header.playButton.setImageResource(R.drawable.ic_pause);
                    header.moreButton.setVisibility(View.GONE);
                }

                header.fullLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int childTotal;
                        // A null children list means the header's child row is in items and shown;
                        // a non-null list holds it while hidden.
                        if (track.children == null) {
                                // collapse: move the following child row into the header's hidden list
                                track.children = new ArrayList<>();
                                // Looks the header up by its object instead of the bound position,
                                // since earlier removals shift positions.
                                int position=items.indexOf(header.item);
                                int nextPosition=position+1;

                                if (items.size() > nextPosition) {
                                if (items.get(nextPosition).type == 1) {
                                    track.children.add(items.remove(nextPosition));
                                    childTotal = 1;
                                } else {
                                    notifyItemRangeRemoved(nextPosition, 0);
                                    expanded[position] = false;
                                    childTotal = 0;
                                }
                            } else {
                                notifyItemRangeRemoved(nextPosition, 0);
                                expanded[position] = false;
                                childTotal = 0;
                            }

                                // Notifies removal of childTotal rows, e.g. a header at 3 with a
                                // child at 4 removes item 4 and notifies (4, 1).
                                notifyItemRangeRemoved(nextPosition, childTotal);
                                expanded[position] = false;
                        } else {

                            // collapse every other expanded header first
                            for (int i = 0; i < expanded.length; i++) {
                                SongTrack parentObj = items.get(i);
                                if (expanded[i]) {
                                    parentObj.children = new ArrayList<>();
                                    int nextIndex = i + 1;

                                    if (items.size() > nextIndex) {
                                        if (items.get(nextIndex).type == 1) {
                                            parentObj.children.add(items.remove(nextIndex));
                                            childTotal = 1;
                                        } else {
                                            notifyItemRangeRemoved(nextIndex, 0);
                                            expanded[i] = false;
                                            childTotal = 0;
                                        }
                                    } else {
                                        notifyItemRangeRemoved(nextIndex, 0);
                                        expanded[i] = false;
                                        childTotal = 0;
                                    }

                                        notifyItemRangeRemoved(nextIndex, childTotal);
                                        expanded[i] = false;
                                }
                            }

                            // expand: put the hidden children back after this header
                            int selectedHeaderIdx = items.indexOf(header.item);
                            int parentIndex = selectedHeaderIdx + 1;

                            int childCount = 0;
                            // Reinserts the stored children in order right after the header, e.g.
                            // header at 2 with one child puts it at 3 and notifies (3, 1).
                            for (SongTrack childTrack : track.children) {
                                items.add(parentIndex + childCount, childTrack);
                                childCount++;
                            }
                            notifyItemRangeInserted(parentIndex, childCount);

                            // Null marks the header as expanded again, so the next tap collapses
                            // it.
                            track.children = null;

                            expanded[selectedHeaderIdx] = true;
                        }
                    }
                });

                header.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A second tap on the playing header stops it and clears currentPath;
                        // notifyDataSetChanged then rebinds every row to the idle look.
                        if (DefaultRingtoneActivity.mediaPlayer.isPlaying() && currentPath.equals(track.fileName)) {

                            currentPath = null;
                            // Stops without releasing; the next start below releases it.
                            DefaultRingtoneActivity.mediaPlayer.stop();

                            header.equalizer.stopBars();
                            header.equalizer.setVisibility(View.GONE);
                            header.playButton.setVisibility(View.VISIBLE);
                            header.moreButton.setVisibility(View.VISIBLE);

                            ((ImageView) view).setImageResource(R.drawable.ic_play);

                            notifyDataSetChanged();
                        } else {


                            // Any other tap starts this track, replacing whatever was playing.
                            currentPath = track.fileName;
                            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            // The old player is stopped, reset and released before being replaced.
                            if (DefaultRingtoneActivity.mediaPlayer != null) {
                                DefaultRingtoneActivity.mediaPlayer.stop();
                                DefaultRingtoneActivity.mediaPlayer.reset();
                                DefaultRingtoneActivity.mediaPlayer.release();
                            }
                            // Drops the extension to get the raw resource name, e.g. "tune.mp3"
                            // looks up raw "tune"; a fileName without a dot makes lastIndexOf
                            // return -1 and substring throw.
                            DefaultRingtoneActivity.mediaPlayer = MediaPlayer.create(
                                    context,
                                    context.getResources().getIdentifier(currentPath.substring(0, currentPath.lastIndexOf('.')), "raw", context.getPackageName()));
                            requestAudioFocus();
                            DefaultRingtoneActivity.mediaPlayer.start();

                            // Rebinding every row moves the equalizer and pause icon from the old
                            // header to this one.
                            notifyDataSetChanged();

                            // When the track ends isPlaying turns false, so the rebind puts every
                            // header back to the play icon.
                            DefaultRingtoneActivity.mediaPlayer.setOnCompletionListener(
                                    new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            notifyDataSetChanged();
                                        }
                                    }
                            );
                        }
                    }
                });

                break;
            case 1:
                final ChildHolder childHolder = (ChildHolder) holder;
                childHolder.item = track;
                childHolder.title.setText(items.get(position).title);

                // Each action layout passes its own code: 4 from the alarm layout, 2 notification,
                // 1 ringtone, 100 contact and 101 share.
                childHolder.alarmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // fileName names a raw resource: the task copies it to the app folder,
                        // registers it with MediaStore and then acts on the type.
                        new DownloadRingtoneTask(track.fileName, track.title, null, 4, context).execute(new String[]{});
                    }
                });

                childHolder.notificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadRingtoneTask(track.fileName, track.title, null, 2, context).execute(new String[]{});
                    }
                });

                childHolder.ringtoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadRingtoneTask(track.fileName, track.title, null, 1, context).execute(new String[]{});
                    }
                });

                childHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadRingtoneTask(track.fileName, track.title, null, 100, context).execute(new String[]{});
                    }
                });

                childHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadRingtoneTask(track.fileName, track.title, null, 101, context).execute(new String[]{});
                    }
                });

                break;
        }
    }

    /**
     * Holds the bound track so the click handlers can find its current index in items.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView playButton;
        public SongTrack item;
        public RelativeLayout fullLayout;
        EqualizerView equalizer;
        public ImageView moreButton;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header_title);
            fullLayout = itemView.findViewById(R.id.relativeFull);
            playButton = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
            moreButton = itemView.findViewById(R.id.moreImg);
        }
    }

    /**
     * Holds the bound track and the five action layouts that start the task.
     */
    private static class ChildHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SongTrack item;
        public RelativeLayout alarmLayout;
        public RelativeLayout contactLayout;
        public RelativeLayout notificationLayout;
        public RelativeLayout ringtoneLayout;
        public RelativeLayout shareLayout;

        public ChildHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt);
            notificationLayout = itemView.findViewById(R.id.relativeViewNotification);
            alarmLayout = itemView.findViewById(R.id.relativeViewAlaram);
            ringtoneLayout = itemView.findViewById(R.id.relativeViewRingtone);
            contactLayout = itemView.findViewById(R.id.relativeViewContact);
            shareLayout = itemView.findViewById(R.id.relativeViewShare);
        }
    }
}
