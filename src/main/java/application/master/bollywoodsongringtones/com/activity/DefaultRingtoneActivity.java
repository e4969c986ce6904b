package application.master.bollywoodsongringtones.com.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import application.master.bollywoodsongringtones.com.R;

import app.ringtone.AppStorage;
import app.ringtone.list.RingtonePagerAdapter;

/**
 * The built-in ringtones, one pager tab of them, with the way to the phone's music and to the
 * saved ringtones.
 */
public class DefaultRingtoneActivity extends AppCompatActivity {
    /**
     * The one player of the built-in tones, shared by the list and its tab; never null.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_ringtone);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new RingtonePagerAdapter(getSupportFragmentManager(),
                new CharSequence[]{getString(R.string.ringtones)}));
    }

    public void openMyMusic(View view) {
        startActivity(new Intent(this, MyMusicActivity.class));
    }

    public void openMyRingtones(View view) {
        startActivity(new Intent(this, MyRingtoneActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setContactRingtone(this, requestCode, resultCode, data);
    }

    /**
     * Request 1 is the contact picker: the picked contact's ringtone becomes
     * AppStorage.currentPath.
     */
    static void setContactRingtone(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, AppStorage.currentPath);
        activity.getContentResolver().update(data.getData(), values, null, null);
        Toast.makeText(activity, R.string.contact_ringtone_set, Toast.LENGTH_SHORT).show();
    }
}
