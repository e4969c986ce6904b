/*
 * Shows audio files as rows with title, duration, size and album art, and plays the tapped file
 * through a single static MediaPlayer. A row tap clears the flag of the row stored in
 * playingPosition, then toggles the tapped item's flag: setting it prepares and starts the file,
 * clearing it pauses playback. bindView turns each flag into a visible use-music layout and a
 * spinning thumbnail, so recycled rows show the right state. Tapping the use-music layout pauses
 * and passes the position to MyMusicActivity.openMenu, so the context must be that activity.
 */
package app.ringtone.list;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.master.bollywoodsongringtones.com.R;
import application.master.bollywoodsongringtones.com.activity.MyMusicActivity;

import app.songs.SongDetails;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter shares one player; play and releasePlayer replace it and set it to
     * null.
     */
    public static MediaPlayer player;
    View rowView;
    ImageLoader imageLoader = null;
    Context context;
    ArrayList<SongDetails> items;
    /**
     * Defaults to 0, so the first tap on any other row clears row 0's flag and rebinds it.
     */
    private int playingPosition;



    public MusicAdapter(Context context, ArrayList<SongDetails> items, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        // Copies the references into a private list, so the caller's later adds or removes don't
        // show here, but flags set on the shared SongDetails objects do.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    /**
     * Converts bytes to megabytes with two decimals: 1572864 bytes is 1.5 MB, times 100 is 150,
     * rounded and divided back gives "1.5 MB"; a missing file has length 0 and gives "0.0 MB".
     */
    private String formatSize(File f) {
        double size = f.length();
        double rounded = Math.round(size / 1024.0 / 1024.0 * 100.0);
        return rounded / 100.0 + " MB";
    }

    /**
     * Prepares synchronously from a file path but does not start; the caller starts it. On failure
     * the exception is printed and player is released, so it is null.
     */
    public static void play(String path) {
        // Drops any earlier player first, so only one file is ever loaded.
        releasePlayer();
        try
        {
           player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            FileInputStream fis = new FileInputStream(path);
            player.setDataSource(fis.getFD());
            fis.close();
            // prepare blocks the calling thread until the file is ready, which is the UI thread
            // when called from a row tap.
            player.prepare();
        }
        catch(Exception e){
            e.printStackTrace();
            releasePlayer();
        }
    }
    /**
     * Stops only a playing player, then resets and releases it; setting it to null is what callers
     * test before start or pause.
     */
    private static void releasePlayer() {
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createMusicHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only returns MusicHolder.
        bindView((MusicHolder) viewHolder, i);
    }

    public void bindView(MusicHolder holder, final int position) {
        holder.nameText.setText(items.get(position).getTitle());
        holder.durationText.setText("Time : " +items.get(position).getDuration());
        // Reads the file length from disk on every bind.
        final String size=formatSize(new File(items.get(position).getPath()));
        holder.sizeText.setText("Size : " +size);

        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        final Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, items.get(position).getAlbumId());

        if (albumArtUri != null) {
            // Clears the recycled row's old image before the new load.
            holder.thumbnail.setImageResource(0);
            imageLoader.displayImage(albumArtUri.toString(), holder.thumbnail,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.ic_musicdicsn)
                            .showImageOnFail(R.drawable.ic_musicdicsn)
                            .showImageForEmptyUri(R.drawable.ic_musicdicsn)
                            .cacheOnDisk(true)
                            .cacheInMemory(true)
                            .resetViewBeforeLoading()
                            .cacheOnDisc()
                            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .delayBeforeLoading(100)
                            .displayer(new RoundedBitmapDisplayer(100))
                            .postProcessor(new BitmapProcessor() {
                                @Override
                                public Bitmap process(Bitmap bm) {
                                    // Scales every loaded bitmap to 150 by 150 before the rounded
                                    // displayer draws it.
                                    return Bitmap.createScaledBitmap(bm, 150, 150, false);
                                }
                            })
                            .build());

        }

        // Sets both visibility and animation in each branch, because a recycled holder may still
        // carry another row's state.
        if (items.get(position).getFlag()) {
            holder.useMusicLayout.setVisibility(View.VISIBLE);
            holder.thumbnail.startAnimation(holder.rotation);
        } else {
            holder.useMusicLayout.setVisibility(View.GONE);
            holder.thumbnail.clearAnimation();
        }
    }

    public MusicHolder createMusicHolder(ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audio, parent, false);
        return new MusicHolder(rowView);
    }

    public void stop() {
        releasePlayer();
    }

    public class MusicHolder extends RecyclerView.ViewHolder {
        LinearLayout musicView;
        ImageView thumbnail;
        TextView nameText,durationText,sizeText;
        LinearLayout background,useMusicLayout;
        Animation rotation;

        public MusicHolder(View itemView) {
            super(itemView);
            musicView = itemView.findViewById(R.id.llmusicview);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            nameText = itemView.findViewById(R.id.tv_videoName);
            background = itemView.findViewById(R.id.ll_background);
            durationText = itemView.findViewById(R.id.fileduration);
            sizeText = itemView.findViewById(R.id.filesize);
            useMusicLayout = itemView.findViewById(R.id.llusemusic);
            // Each holder loads its own rotation animation through the adapter's context.
            rotation = AnimationUtils.loadAnimation(context, R.anim.rotation_img);

            musicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // reset the row that was playing before
                    if (playingPosition != getAdapterPosition()) {
                        // Rebinding the old row through notifyItemChanged hides its controls and
                        // stops its spin.
                        items.get(playingPosition).setFlag(false);
                        notifyItemChanged(playingPosition);
                    }

                    // A clear flag means this row is not playing, so it starts; a second tap on
                    // the same row later calls play again and restarts from the beginning.
                    if (!items.get(getAdapterPosition()).getFlag()) {
                        playingPosition = getAdapterPosition();
                        items.get(getAdapterPosition()).setFlag(true);
                        play(items.get(getAdapterPosition()).getPath());
                        useMusicLayout.setVisibility(View.VISIBLE);
                        thumbnail.startAnimation(rotation);
                        // play leaves player null when preparing fails, so start runs only after a
                        // successful prepare.
                        if (player != null)
                            player.start();
                    } else {
                        // Only pauses; the player stays loaded until the next play or stop.
                        items.get(getAdapterPosition()).setFlag(false);
                        useMusicLayout.setVisibility(View.GONE);
                        thumbnail.clearAnimation();
                        if(player!=null) {
                            if (player.isPlaying())
                                player.pause();
                        }
                    }
                }
            });


            // Pauses and hides the controls but leaves the item's flag set, so a later rebind
            // shows the controls again; then opens the activity's menu for this position.
            useMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(player != null && player.isPlaying())
                    {
                        player.pause();
                        useMusicLayout.setVisibility(View.GONE);
                        thumbnail.clearAnimation();
                    }
                    ((MyMusicActivity) context).openMenu(getAdapterPosition());
                }
            });

        }

    }


}
