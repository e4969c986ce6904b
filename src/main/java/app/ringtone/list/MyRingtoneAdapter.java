/*
 * Lists audio files by path in a RecyclerView and shows each file's name, length, size and an
 * album-based thumbnail. From each row the user can play the file, share it, delete it or set it
 * as a system sound. Row taps, share and delete go back to the OnRingtoneActionListener with the
 * item index, while play, set-as and contact assignment are handled here. Setting a sound
 * registers the file in MediaStore again and makes the new entry the default ringtone,
 * notification or alarm. Each row's options panel opens and closes when its background is tapped.
 */
package app.ringtone.list;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.bollywoodsongringtones.com.R;
import application.master.bollywoodsongringtones.com.activity.MyRingtoneActivity;

import app.ringtone.AppStorage;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MyRingtoneAdapter extends RecyclerView.Adapter {
    ArrayList<String> ringtonePaths;
    Context context;
    /**
     * Replaced on every bind and released at the end of that bind, so it holds no open source
     * between rows.
     */
    MediaMetadataRetriever retriever;
    ImageLoader imageLoader = null;
    /**
     * Length of the most recently bound file in milliseconds, or 0 when it could not be read.
     */
    private int duration;
    /**
     * Holds only the most recently bound file; the click handlers read their paths from
     * ringtonePaths instead.
     */
    File file;

    OnRingtoneActionListener listener;

    public MyRingtoneAdapter(Context context, OnRingtoneActionListener actionListener, ArrayList<String> ringtonePaths, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.listener = actionListener;
        this.ringtonePaths = ringtonePaths;
    }

    /**
     * Each callback receives the index into ringtonePaths of the row that was tapped.
     */
    public interface OnRingtoneActionListener {
        void onItemSelected(int itemIndex);

        void onItemShare(int itemIndex);

        void onItemDelete(int itemIndex);
    }

    /**
     * Converts bytes to mebibytes rounded to two decimals. For example, 1,572,864 bytes is 1.5,
     * times 100 rounds to 150, and 150 / 100 gives "1.5 MB".
     */
    private String formatFileSize(File file) {
        double bytes = file.length();
        double size = Math.round((bytes / 1024 / 1024 * 100));
        return size / 100 + " MB";
    }

    /**
     * Builds a MediaStore row for the file, deletes any row with the same absolute path, inserts
     * the new row and sets its URI as the default for the chosen type. method should be
     * "Ringtone", "Notification" or "Alarntone". Any other value still inserts the row with only
     * the IS_MUSIC flag, but sets no default and shows no toast.
     */
    private void setAsSound(String path, String method) {
        File soundFile = new File(path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
        // The title is the file name after the last slash with the extension removed, so
        // "/sdcard/tones/song.mp3" becomes "song".
        values.put(MediaStore.MediaColumns.TITLE, path.substring(path.lastIndexOf("/") + 1).replaceAll(".mp3", ""));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // matches takes a regular expression, but these literals contain no special characters, so
        // each test works as an exact whole-string comparison.
        if (method.matches("Ringtone")) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
        } else if (method.matches("Notification")) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
        } else if (method.matches("Alarntone")) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        ContentResolver contentResolver = context.getContentResolver();
        Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Remove any existing media entry for this file before inserting it again
        contentResolver.delete(baseUri, MediaStore.MediaColumns.DATA + "=?", new String[]{soundFile.getAbsolutePath()});
        // RingtoneManager stores the URI of the inserted row as the default below, not the file
        // path.
        Uri newUri = contentResolver.insert(baseUri, values);

        if (method.matches("Ringtone")) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(context, "Successfully Set as Ringtone", Toast.LENGTH_SHORT).show();
        } else if (method.matches("Notification")) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
            Toast.makeText(context, "Successfully Set as Notification", Toast.LENGTH_SHORT).show();
        } else if (method.matches("Alarntone")) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
            Toast.makeText(context, "Successfully Set as Alarm", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return ringtonePaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because inflateViewHolder creates every holder as a RingtoneViewHolder.
        bindItem((RingtoneViewHolder) holder, position);
    }

    @SuppressLint("DefaultLocale")
    public void bindItem(RingtoneViewHolder holder, final int position) {

        file = new File(ringtonePaths.get(position));
        Uri uri = Uri.parse(String.valueOf(file));
        retriever = new MediaMetadataRetriever();
        try {
            // A failed setDataSource is ignored here; the duration step below then falls back to
            // 0.
            retriever.setDataSource(context, uri);
        } catch (Exception e) {
        }
        try {
            // extractMetadata returns the length in milliseconds as text. A null or non-numeric
            // value makes parseInt throw, which sets duration to 0 and shows "00:00".
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            duration = 0;
        }
        String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        try {
            retriever.release();
        } catch (Exception e) {
        }
        // The album text is passed to ImageLoader as the image URI. ic_play shows while loading,
        // on failure and for an empty URI, and a loaded bitmap is scaled to 150×150 and drawn with
        // rounded corners.
        if (album != null) {
            holder.thumbnail.setImageResource(0);
            imageLoader.displayImage(album, holder.thumbnail, new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_play).showImageOnFail(R.drawable.ic_play).showImageForEmptyUri(R.drawable.ic_play).cacheOnDisk(true).cacheInMemory(true)
                    .resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(100)).postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                        }
                    }).build()
            );
        } else {
            // A recycled view shows no image from the item it showed before.
            imageLoader.cancelDisplayTask(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_musicdicsn);
        }

        holder.nameView.setText(file.getName());
        // Shows minutes, then the leftover seconds. For example, 125,000 ms gives 2 minutes and
        // 125 − 120 = 5 seconds, shown as "02:05".
        holder.durationView.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));

        String fileSize = formatFileSize(file);
        holder.sizeView.setText(fileSize);


        // These three handlers capture the position at bind time, while the holder's own handlers
        // read getAdapterPosition when tapped.
        holder.musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(position);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemShare(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(position);
            }
        });
        // Each bound row starts with its panel closed; a tap on the row opens it.
        holder.setToneLayout.setVisibility(View.GONE);
    }

    public RingtoneViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_myringtone, parent, false);
        return new RingtoneViewHolder(itemView);
    }

    class RingtoneViewHolder extends RecyclerView.ViewHolder {
        LinearLayout musicLayout, backgroundLayout, setToneLayout;
        LinearLayout playLayout;
        RelativeLayout ringtoneLayout, contactLayout, shareLayout, deleteLayout, notificationLayout, alarmLayout;
        ImageView thumbnail, shareButton, deleteButton;
        TextView nameView, durationView, sizeView;

        /**
         * The listeners set here are attached once per holder and look up the path with
         * getAdapterPosition at tap time, so they follow whichever item the recycled holder shows.
         */
        RingtoneViewHolder(View itemView) {
            super(itemView);
            playLayout = itemView.findViewById(R.id.llplay);
            musicLayout = itemView.findViewById(R.id.llmusicview);
            backgroundLayout = itemView.findViewById(R.id.ll_background);
            setToneLayout = itemView.findViewById(R.id.llsetringtone);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            nameView = itemView.findViewById(R.id.tv_videoName);
            durationView = itemView.findViewById(R.id.fileduration);
            sizeView = itemView.findViewById(R.id.filesize);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            shareButton = itemView.findViewById(R.id.iv_share);
            ringtoneLayout = itemView.findViewById(R.id.relativeViewRingtone);
            alarmLayout = itemView.findViewById(R.id.relativeViewAlaram);
            notificationLayout = itemView.findViewById(R.id.relativeViewNotification);
            contactLayout = itemView.findViewById(R.id.relativeViewContact);
            shareLayout = itemView.findViewById(R.id.relativeViewShare);
            deleteLayout = itemView.findViewById(R.id.relativeViewDelete);

            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(ringtonePaths.get(getAdapterPosition()));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setDataAndType(Uri.fromFile(file), "audio/*");
                    context.startActivity(i);
                    Log.e("tk", "*********data******" + Uri.parse(ringtonePaths.get(getAdapterPosition())));
                }
            });

            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the set-as panel between shown and hidden.
                    if (setToneLayout.getVisibility() == View.VISIBLE) {
                        setToneLayout.setVisibility(View.GONE);
                    } else {
                        setToneLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            ringtoneLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    setAsSound(ringtonePaths.get(getAdapterPosition()), "Ringtone");
                }
            });

            alarmLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    // "Alarntone" is the exact key that setAsSound checks for the alarm case.
                    setAsSound(ringtonePaths.get(getAdapterPosition()), "Alarntone");
                }
            });

            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    setAsSound(ringtonePaths.get(getAdapterPosition()), "Notification");
                }
            });

            contactLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    // The chosen path goes into the static AppStorage.currentPath before the
                    // picker opens. context must be a MyRingtoneActivity, so the result for
                    // request code 1 comes back to that activity.
                    AppStorage.currentPath = ringtonePaths.get(getAdapterPosition());

                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    ((MyRingtoneActivity) context).startActivityForResult(contactPickerIntent, 1);
                }
            });

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    // The panel's share and delete entries report the same callbacks as the row's
                    // share and delete buttons.
                    listener.onItemShare(getAdapterPosition());
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    listener.onItemDelete(getAdapterPosition());
                }
            });
        }
    }
}
