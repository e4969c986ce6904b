/*
 * One node of a two-level list: findByCategory makes groups of type 0 and children of type 1, and
 * children stays null unless assigned.
 */
package app.songs;

import java.util.List;

public class SongTrack {

    public int type;
    public String title, fileName;
    public List<SongTrack> children;

    public SongTrack(int type, String title, String fileName) {
        this.type = type;
        this.title = title;
        this.fileName = fileName;
    }
}
