/*
 * Serializable holder for one track's title, path, duration text, file name, list position, flag
 * and album id. Its fields are public and also readable through getters; flag is the only field
 * with a setter.
 */
package app.songs;

import java.io.Serializable;

public class SongDetails implements Serializable {

    public String duration, title, fileName, path;
    public int position;
    public boolean flag = false;
    /**
     * A boxed Long, so it can hold null.
     */
    public Long albumId;
    public SongDetails(String title, String path, String duration, String fileName, int position, boolean flag, Long albumId){
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.fileName = fileName;
        this.position = position;
        this.flag = flag;
        this.albumId = albumId;
    }
    public void setFlag(boolean flag){
        this.flag = flag;
    }
    public boolean getFlag(){
        return flag;
    }
    public String getDuration(){
        return duration;
    }
    public String getTitle(){
        return title;
    }
    public String getPath(){
        return path;
    }
    public Long getAlbumId(){
        return albumId;
    }

}
