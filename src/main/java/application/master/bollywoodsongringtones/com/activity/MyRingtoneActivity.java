/*
 * Lists every plain file in AppStorage.appDir and lets the user play, pause, share or delete one
 * through MyRingtoneAdapter's callbacks. paths is filled once in onCreate and is the list the
 * adapter shows, so each callback's index points into it. Playback goes through MusicAdapter's
 * static player, and playingIndex remembers which item was last started. Contact-picker results go
 * on to DefaultRingtoneActivity.setContactRingtone.
 */
package application.master.bollywoodsongringtones.com.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import application.master.bollywoodsongringtones.com.R;

import app.ringtone.AppStorage;
import app.ringtone.list.MusicAdapter;
import app.ringtone.list.MyRingtoneAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The ringtones saved so far: the files in the app folder.
 */
public class MyRingtoneActivity extends AppCompatActivity implements MyRingtoneAdapter.OnRingtoneActionListener {
    ArrayList<String> paths = new ArrayList<>();
    MyRingtoneAdapter adapter;
    /**
     * -1 matches no item, so the first tap always plays.
     */
    int playingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_genral);
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty. Subfolders are skipped.
        File[] files = new File(AppStorage.appDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyRingtoneAdapter(this, this, paths, MyMusicActivity.imageLoader(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(int itemIndex) {
        // A second tap on the item that is playing pauses it. Any other tap, including one on a
        // paused item, plays the tapped path.
        if (itemIndex == playingIndex && MusicAdapter.player != null && MusicAdapter.player.isPlaying()) {
            MusicAdapter.player.pause();
            return;
        }
        MusicAdapter.play(paths.get(itemIndex));
        if (MusicAdapter.player != null) {
            MusicAdapter.player.start();
        }
        playingIndex = itemIndex;
    }

    @Override
    public void onItemShare(int itemIndex) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(itemIndex))));
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    @Override
    public void onItemDelete(int itemIndex) {
        // The file is deleted first and then its path is removed, so later items shift down one
        // index before the whole list is redrawn.
        new File(paths.get(itemIndex)).delete();
        paths.remove(itemIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DefaultRingtoneActivity.setContactRingtone(this, requestCode, resultCode, data);
    }
}
