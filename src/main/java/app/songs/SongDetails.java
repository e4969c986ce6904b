package app.songs;

import java.io.Serializable;

public class SongDetails implements Serializable {

    public String name, slug, displayName, category;
    public int position;
    /**
     * Stays false unless the constructor or setFlag sets it.
     */
    public boolean flag = false;
    public Long timestamp;
    /**
     * Arguments land in differently named fields: slug gets catSlug, name gets slug, and
     * displayName gets name.
     */
    public SongDetails(String catSlug, String category, String slug, String name, int position, boolean flag, Long timestamp){
        this.slug = catSlug;
        this.category = category;
        this.name = slug;
        this.displayName = name;
        this.position = position;
        this.flag = flag;
        this.timestamp = timestamp;
    }
    public void setFlag(boolean flag){
        this.flag = flag;
    }
    public boolean getFlag(){
        return flag;
    }
    public String getName(){
        return name;
    }
    public String getSlug(){
        return slug;
    }
    public String getCategory(){
        return category;
    }
    public Long getTimestamp(){
        return timestamp;
    }

}
