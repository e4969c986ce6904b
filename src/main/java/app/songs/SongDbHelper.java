/*
 * Opens dbSongs.db at version 1 and creates a single songs table with an integer primary key and
 * four text columns. Both upgrade and downgrade drop the table and create it again, so every
 * stored row is lost on any version change.
 */
package app.songs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDbHelper extends SQLiteOpenHelper {

    public SongDbHelper(Context context){
        super(context,"dbSongs.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        String sql = "CREATE TABLE songs("+
                "id INTEGER PRIMARY KEY,"+
                "name TEXT,"+
                "category TEXT,"+
                "favourite TEXT,"+
                "showName TEXT"+
                ")";

        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db,oldVersion,newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS songs");
        onCreate(db);
    }
}
