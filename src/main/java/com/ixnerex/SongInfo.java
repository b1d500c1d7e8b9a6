package com.ixnerex;

// One entry of the list: a built-in lecture or a track from the device's MediaStore.
public class SongInfo {
    /**
     * Path is what the player gets as its data source when the row is tapped.
     */
    public String Path;
    public String song_name;
    public String album_name;
    public String artist_name;

    public SongInfo(String Path, String song_name, String album_name, String artist_name) {
        this.Path = Path;
        this.song_name = song_name;
        this.album_name = album_name;
        this.artist_name = artist_name;
    }
}
