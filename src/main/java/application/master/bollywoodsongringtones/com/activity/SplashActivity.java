package application.master.bollywoodsongringtones.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.ringtone.AppStorage;
import app.songs.SongRepository;

import model.AppInfo;

import splash.SplashLoader;

import java.util.ArrayList;

/**
 * The launcher: prepares the folders and the song table, asks for the promotion catalogue and
 * opens the built-in ringtones once it has answered.
 */
public class SplashActivity extends AppCompatActivity implements SplashLoader.SplashCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStorage.createAppDirectories(this);
        SongRepository songRepository = new SongRepository(this);
        songRepository.deleteAll();
        songRepository.populate();
        new SplashLoader().fetchSplash(this, getPackageName(), false);
    }

    @Override
    public void onSplashResult(ArrayList<AppInfo> obj, boolean isExit) {
        // The catalogue is optional: the app goes on with it or without it.
        startActivity(new Intent(this, DefaultRingtoneActivity.class));
        finish();
    }
}
