/*
 * Plain holder for the four text values stored per row of the songs table; it has no setters, and
 * the no-argument constructor leaves every field null.
 */
package app.songs;

public class Song {
    String name, category, favourite, showName;

    public Song(){

    }

    public Song(String name, String category, String favourite, String showName) {
        this.name = name;
        this.category = category;
        this.favourite = favourite;
        this.showName = showName;
    }

    public String getShowName() {
        return showName;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getFavourite() {
        return favourite;
    }

}
