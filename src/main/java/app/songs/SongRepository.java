/*
 * Wraps SongDbHelper for the songs table: insert adds one Song, populate adds a fixed list,
 * findByCategory reads rows back and deleteAll empties the table. findByCategory turns each
 * matching row into a two-level SongTrack: a type 0 group holding a single type 1 child. Both
 * carry the row's showName as the title and its name plus ".mp3" as the file name. Each call opens
 * the database itself.
 */
package app.songs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SongRepository {

    /**
     * The order matters, because findByCategory reads index 1 as name and index 4 as showName.
     */
    String[] columns = {"id","name","category","favourite","showName"};
    Context context;
    SongDbHelper dbHelper;

    public SongRepository(Context context) {
        this.context = context;
        this.dbHelper = new SongDbHelper(context);
    }
    /**
     * Opens and closes the database on each call. Returns the new row id, which SQLite assigns
     * through the INTEGER PRIMARY KEY, or -1 if the insert fails.
     */
    public long insert(Song song){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name",song.getName());
        values.put("category",song.getCategory());
        values.put("favourite",song.getFavourite());
        values.put("showName",song.getShowName());
        long id =  db.insert("songs",null,values);
        db.close();
        return id;
    }
    public ArrayList<SongTrack> findByCategory(String category){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "category= ?";
        String selectionArgs[] = {category};
        // No ordering is given, so rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query("songs",columns,selection,selectionArgs,null,null,null);
        ArrayList<SongTrack> lstGroupTracks = new ArrayList<>();
        // A null or empty cursor gives an empty list, never null, and the cursor and database are
        // closed either way.
        if(cursor!=null && cursor.moveToFirst()){
            do {
                // Index 4 is showName, used as the display title.
                String title = cursor.getString(4);
                // The stored name gets the extension added, so "shiv" becomes "shiv.mp3".
                String fileName = cursor.getString(1) + ".mp3";
                SongTrack groupTrack = new SongTrack(0,title,fileName);
                groupTrack.children = new ArrayList<>();
                // The child repeats the group's title and file name, so each group expands to
                // exactly one item.
                groupTrack.children.add(new SongTrack(1,title,fileName));
                lstGroupTracks.add(groupTrack);
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            return lstGroupTracks;
        }else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return lstGroupTracks;
        }
    }
    /**
     * Inserts 75 rows, all with category "1" and favourite "0". Nothing in the table is unique
     * apart from id, so calling this twice stores every song twice; each insert opens and closes
     * the database.
     */
    public void populate(){

        insert( new Song("aankhhaibhari","1","0","Aankh hai Bhari"));
        insert( new Song("aashiqui2","1","0","Aashiqui2"));
        insert( new Song("agartumsathho","1","0","Agar Tum Sathho"));
        insert( new Song("baaghi","1","0","Baaghi"));
        insert( new Song("badtameezdil","1","0","Badtameezdil"));
        insert( new Song("banjaara","1","0","Banjaara"));
        insert( new Song("bezubaanphirse","1","0","Bezubaan Phir se"));
        insert( new Song("bhuladenamamuze","1","0","Bhulade na Muze"));
        insert( new Song("bollywoodflute","1","0","Bollywood Flute"));
        insert( new Song("challakilabdaphire","1","0","Challakilabda Phire"));
        insert( new Song("dhoom","1","0","Dhoom"));
        insert( new Song("dingdangkartihai","1","0","Ding Dang Karti hai"));
        insert( new Song("dondialogue","1","0","Don Dialogue"));
        insert( new Song("gajhiniinstrumental","1","0","Gajhini Instrumental"));
        insert( new Song("galliyantheme","1","0","Galliyan Theme"));
        insert( new Song("goodmusic","1","0","Good Music"));
        insert( new Song("huahaiaajpehlibar","1","0","Hua Hai Aaj Pehlibar"));
        insert( new Song("instrumental","1","0","Instrumental"));
        insert( new Song("jaanekabhothonpe","1","0","Jaane Kab Hothonpe"));
        insert( new Song("jaiho","1","0","Jaiho"));
        insert( new Song("jinemeradillutiya","1","0","Jine Mera Dil Lutiya"));
        insert( new Song("kalhonaho","1","0","Kal Ho Na ho"));
        insert( new Song("kehdutumheyachup","1","0","Keh du tumhe ya chup"));
        insert( new Song("kuchkuchhotahaiwhistle","1","0","Kuchkuch hota hai whistle"));
        insert( new Song("lomaanliya","1","0","Lomaanliya"));
        insert( new Song("loudtune","1","0","Loud tune"));
        insert( new Song("love","1","0","Love"));
        insert( new Song("maakaphone","1","0","Maa Kaphone"));
        insert( new Song("mahive","1","0","Mahive"));
        insert( new Song("mainepayalhaichankai","1","0","Mainepayal hai chankai"));
        insert( new Song("mainepyarkiya","1","0","Maine pyar kiya"));
        insert( new Song("malagmalagdhoom","1","0","Malag malag dhoom"));
        insert( new Song("mantrabahubali","1","0","Mantra Bahubali"));
        insert( new Song("marjaayen","1","0","Marjaayen"));
        insert( new Song("mercybadshah","1","0"," Mercy Badshah"));
        insert( new Song("mererashkeqamar","1","0","Mere Rash Ke Qamar"));
        insert( new Song("milehotum","1","0","Mile ho tum"));
        insert( new Song("milehotumhumko","1","0","Mile ho tum humko"));
        insert( new Song("mohmohkedhaage","1","0","Moh moh ke dhaage"));
        insert( new Song("nashesichadhgayi","1","0","Nashe si chadhgayi"));
        insert( new Song("ohhamsafar","1","0","Oh Hamsafar"));
        insert( new Song("ojioindiaipl2018","1","0","India Ipl2018"));
        insert( new Song("omgflute","1","0","Omg Flute"));
        insert( new Song("omshanthi","1","0","Om Shanthi"));
        insert( new Song("paasaaomeintumhedekhlukareebse","1","0","Dekhlu Kareeb se"));
        insert( new Song("phirmohabbatguitar","1","0","Phir Mohabbat Guitar"));
        insert( new Song("radhekrishankijyo","1","0","Radhe krishankijyo"));
        insert( new Song("ramaiyavastavaiya","1","0","Ramaiyavastavaiya"));
        insert( new Song("rashkeqamarmusic","1","0","Rashke qamar music"));
        insert( new Song("relaxmusic","1","0","Relaxmusic"));
        insert( new Song("sachinabilliondreams","1","0","Sachinabilliondreams"));
        insert( new Song("sadringtone","1","0","Sadringtone"));
        insert( new Song("sapnemeinmiltihai","1","0","Sapne mein miltihai"));
        insert( new Song("shiv","1","0","Shiv"));
        insert( new Song("shivaayshlok","1","0","Shivaay shlok"));
        insert( new Song("sholayultimate","1","0","Sholay ultimate"));
        insert( new Song("sms","1","0","Sms"));
        insert( new Song("sochahaiflute","1","0","Sochahai flute"));
        insert( new Song("sojazarabaahubali","1","0","Soja zara baahubali"));
        insert( new Song("sound","1","0","Sound"));
        insert( new Song("sunsaathiyapiyabasteri","1","0","Sun Saathiya Piyabasteri"));
        insert( new Song("swag","1","0","Swag"));
        insert( new Song("teredarparsanam","1","0","Tere Darparsanam"));
        insert( new Song("tereliyeremix","1","0","Tere liye remix"));
        insert( new Song("terimerifemale","1","0","Teri Meri Female"));
        insert( new Song("thankyouflute","1","0","thankyouflute"));
        insert( new Song("tuhaikinahi","1","0","Tuhai Ki Nahi"));
        insert( new Song("tuhaiwohi","1","0","Tu hai wohi"));
        insert( new Song("tumhihoinstrumental","1","0","Tum hi ho instrumental"));
        insert( new Song("tunemerejana","1","0","Tune mere jana"));
        insert( new Song("veerzaararemix","1","0","Veer zaara remix"));
        insert( new Song("veerzara","1","0","Veer zara"));
        insert( new Song("whistlesound","1","0","Whistle sound"));
        insert( new Song("zaroorat","1","0","Zaroorat"));
        insert( new Song("zubidubi","1","0","Zubi dubi"));

    }
    /**
     * A null where clause removes every row but keeps the table itself.
     */
    public Integer deleteAll(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("songs",null,null);
    }
}
