/*
 * Lists the device's music tracks from MediaStore and opens the chosen one in Mp3CutterActivity.
 * onCreate fills songs before building the MusicAdapter over that same list, and openMenu indexes
 * that list by adapter position. onDestroy stops the adapter. The static imageLoader is shared
 * with MyRingtoneActivity.
 */
package application.master.bollywoodsongringtones.com.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import application.master.bollywoodsongringtones.com.R;

import app.ringtone.AppStorage;
import app.ringtone.list.MusicAdapter;
import app.songs.SongDetails;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * The phone's music, from MediaStore; a song's "use" panel opens it in the MP3 cutter.
 */
public class MyMusicActivity extends AppCompatActivity {
    ArrayList<SongDetails> songs = new ArrayList<>();
    MusicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_genral);
        loadSongs();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicAdapter(this, songs, imageLoader(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The image loader of the song lists, initialised once with its default configuration.
     */
    static ImageLoader imageLoader(Context context) {
        // The ImageLoader is a process-wide singleton, so only the first call initialises it and
        // every later caller gets that instance. Initialising it with the application context
        // keeps this activity out of the singleton.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return ImageLoader.getInstance();
    }

    private void loadSongs() {
        // The columns are read by index below, so their order matters: 0 title, 1 duration, 2 file
        // path, 3 album id. Only rows flagged as music are returned, sorted by title.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves the list empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(2);
            // songs.size() is read before the add, so it equals the new item's position: the third
            // song gets 2.
            songs.add(new SongDetails(cursor.getString(0), path, AppStorage.formatDuration(cursor.getString(1)),
                    new File(path).getName(), songs.size(), false, cursor.getLong(3)));
        }
        cursor.close();
    }

    public void openMenu(int position) {
        Intent intent = new Intent(this, Mp3CutterActivity.class);
        intent.putExtra("music", songs.get(position));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.stop();
    }
}
