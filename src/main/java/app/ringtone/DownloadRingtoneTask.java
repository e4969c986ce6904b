/*
 * Copies one ringtone file into a folder on external storage, then registers it with MediaStore
 * and applies it. onPreExecute shows the shared loading dialog. doInBackground runs downloadFile,
 * which fetches the file by HTTP GET when sourceUrl is set and otherwise copies a raw app
 * resource, returning "Success" or "fail". onPostExecute hands that string to handleResult on the
 * UI thread, which closes the dialog, inserts or updates the MediaStore row and, based on
 * ringtoneType, sets a system default, starts a contact pick or opens a share chooser. outputFile
 * is set in the background step and read afterwards in handleResult.
 */
package app.ringtone;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import application.master.bollywoodsongringtones.com.activity.DefaultRingtoneActivity;

import com.wang.avi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRingtoneTask extends AsyncTask {
    /**
     * fileName is both the name of the file on disk and the tail of the download URL; without its
     * extension it is the raw resource name.
     */
    String fileName, title, sourceUrl;
    /**
     * Either a RingtoneManager type constant, or 100 (contact pick) or 101 (share), which
     * handleResult treats specially.
     */
    int ringtoneType;
    Context context;
    /**
     * Assigned by downloadFile on the worker thread and read by handleResult once the task
     * finishes.
     */
    File outputFile;
    public DownloadRingtoneTask(String fileName, String title, String sourceUrl, int ringtoneType, Context context) {
        this.fileName = fileName;
        this.title = title;
        this.sourceUrl = sourceUrl;
        this.ringtoneType = ringtoneType;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The download reads the constructor fields; the result string is passed on to
        // onPostExecute.
        return downloadFile((String[]) objects);
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onPostExecute(Object o) {
        handleResult((String)o);

    }

    @Override
    protected void onPreExecute() {
        // The dialog stays up until handleResult dismisses it, on success and on failure alike.
        LoadingDialog.showLoading(context);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        handleProgress((String[]) values);
    }

    /**
     * Empty hook that subclasses can override to show progress.
     */
    protected void handleProgress(String... values) {
    }

    @SuppressLint("WrongConstant")
    protected void handleResult(String result){
        LoadingDialog.dismissLoading();
        if(result.equals("Success")){
            // The size on disk goes into the MediaStore SIZE column.
            long filelength = outputFile.length();
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = null;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, filelength);
            values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
            // Sets one IS_ flag and shows the title plus a matching message; the default branch,
            // which also covers 100 and 101, marks the file as a ringtone with no toast.
            switch (ringtoneType) {
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    Toast.makeText(context, title+context.getString(application.master.bollywoodsongringtones.com.R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    Toast.makeText(context, title+context.getString(application.master.bollywoodsongringtones.com.R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    Toast.makeText(context, title+context.getString(application.master.bollywoodsongringtones.com.R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    break;
            }
            // Picks the MediaStore audio table that matches the volume the path is on.
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath());
            // Looks for a row with the same file path, so a file registered earlier is updated
            // rather than inserted a second time.
            Cursor cursor = contentResolver.query(audioUri, new String[]{
                            MediaStore.MediaColumns._ID
                    },
                    MediaStore.MediaColumns.DATA + "=?", new String[] {outputFile.getAbsolutePath()}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long rowId = cursor.getLong(0);
                try {
                    // A failed update is ignored and the existing row id is still used.
                    contentResolver.update(audioUri, values, MediaStore.MediaColumns.DATA + "=?", new String[] {outputFile.getAbsolutePath()});
                } catch (Exception e) {
                }
                uri = ContentUris.withAppendedId(audioUri, rowId);
            } else {
                // insert can return null, which the check below handles.
                uri = contentResolver.insert(audioUri, values);
            }
            if (cursor != null) {
                cursor.close();
            }
            // With no URI nothing is applied and no message is shown.
            if (uri == null) {
                return;
            }
            if (ringtoneType == 100){
                try {
                    // The activity reads this path when the contact pick result for request code 1
                    // arrives; context must be a DefaultRingtoneActivity, and any error ends the
                    // method silently.
                    AppStorage.currentPath = uri.toString();
                    ((DefaultRingtoneActivity)context).startActivityForResult(new Intent (Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
                } catch (Throwable th) {
                    return;
                }
            }
            else if(ringtoneType == 101){
                // Sharing sends a file URI of the saved copy, not the MediaStore URI.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_TEXT, "Bollywood Song Ringtone Create By : " + context.getApplicationContext().getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                ((DefaultRingtoneActivity)context).startActivity(Intent.createChooser(intent, "Share audio File"));
                return;
            }
            else {
                // Makes the file the system default for the given type, for example TYPE_ALARM.
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, uri);
            }

        } else {
            Toast.makeText(context,context.getString(application.master.bollywoodsongringtones.com.R.string.dwld_error),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns "Success" or "fail"; on an IOException the partly written file is deleted, so a
     * later run does not mistake it for a finished copy.
     */
    protected String downloadFile(String... dataUrl) {
        try {
            // The folder name comes from the app_name string; mkdir quietly does nothing when the
            // folder already exists.
            File parentFile = new File(Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_name));
            parentFile.mkdir();
            outputFile = new File(parentFile, this.fileName);
            // Any existing file with this name counts as done and is neither checked nor fetched
            // again; a failed copy deletes its file below.
            if (outputFile.exists()) {
                return "Success";
            }
            if (this.sourceUrl!= null){
                // Spaces become %20: a base ending in "/tones/" plus "kal ho.mp3" requests
                // ".../tones/kal%20ho.mp3".
                HttpURLConnection c = (HttpURLConnection) new URL((this.sourceUrl+this.fileName).replace(" ", "%20")).openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();
                // The output file is opened before the response stream, so an HTTP error that
                // makes getInputStream throw leaves an empty file for the catch below to delete;
                // the connection is closed in every case.
                try (FileOutputStream fos = new FileOutputStream(outputFile); InputStream is = c.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = is.read(buffer);
                        if (len <= 0) {
                            break;
                        }
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    c.disconnect();
                }
                return "Success";
            }
            AssetFileDescriptor afd = null;
            try {
                // The resource name is the file name without its last extension, so "shiv.mp3"
                // looks up raw/shiv.
                afd = this.context.getContentResolver().openAssetFileDescriptor(Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/" + fileName.substring(0, fileName.lastIndexOf('.'))), "r");
            } catch (FileNotFoundException e) {
                // A missing resource fails before any output file is created.
                return "fail";
            }
            byte[] buffer = new byte[1024];
            // Closing the input stream also closes the asset file descriptor.
            try (FileInputStream fis = afd.createInputStream(); FileOutputStream fos = new FileOutputStream(outputFile)) {
                while (true) {
                    int len = fis.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
            }
            return "Success";
        } catch (IOException e) {
            Log.d("Error....", e.toString());
            outputFile.delete();
        }
        return "fail";
    }
}
