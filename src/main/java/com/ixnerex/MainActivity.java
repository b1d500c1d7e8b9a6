/*
 * Plays a fixed list of remote audio tracks in a list view with an ad banner, a seek bar and play,
 * pause and stop buttons. onCreate fills fullsongpath, binds it to the list through
 * MyCustomAdapter, and starts mythread. A list click swaps in a new MediaPlayer for the tapped
 * entry. mythread pushes that player's position to the seek bar each second until onDestroy
 * releases the player and sets mp to null. The seek bar, the button handlers and mythread all
 * reach the player through the shared mp field, so each acts on whichever player the last click
 * installed.
 */
package com.ixnerex;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * volatile because mythread reads mp while the UI thread replaces it on each click and nulls
     * it in onDestroy; the volatile write lets the loop see the change.
     */
    volatile MediaPlayer mp = new MediaPlayer();
    SeekBar seekBar1;
    /**
     * Last seek bar progress in milliseconds, because onPrepared sets the bar's max to the track
     * duration. It also changes when mythread sets progress, not only when the user drags.
     */
    int fprogress;
    Cursor cursor;
    /**
     * Backs the list view, so a row's position is its index here. Entries keep the order they were
     * added, and the first one added is position 0.
     */
    ArrayList<SongInfo> fullsongpath = new ArrayList<SongInfo>();
    private AdView mAdView;

    ShareActionProvider mShareActionProvider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Load ads into Banner Ads
        mAdView = (AdView) findViewById(R.id.adView);
        // A default request with no targeting; the banner view comes from the activity layout.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        seekBar1 = (SeekBar) findViewById(R.id.seekBar);

        seekBar1.setOnSeekBarChangeListener
                (new SeekBar.OnSeekBarChangeListener() {

                     @Override
                     public void onStopTrackingTouch(SeekBar seekBar) {
                         // Seeks once, on release, to the last value onProgressChanged stored,
                         // rather than on every drag step. Before a click prepares a track the
                         // bar's max is unchanged, so the value is not a track position.
                         mp.seekTo(fprogress);

                     }

                     @Override
                     public void onStartTrackingTouch(SeekBar seekBar) {

                     }

                     @Override
                     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                         // Fires for the programmatic setProgress in mythread as well, so
                         // fprogress follows playback between drags.
                         fprogress = progress;
                     }
                 }


                );


        // Started before the list is filled; the thread only needs mp and seekBar1, which already
        // exist. The initial mp is never prepared, and getCurrentPosition reads it until the first
        // click.
        new mythread().start();
        String s1 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/01.mp3";
        String n1 = "معنى كلمة المفهوم";
        // Fourth argument is the same for every entry in this list; the third is the entry's
        // number as text.
        fullsongpath.add(new SongInfo(s1, n1, "1", "مفاهيم6"));

        String s2 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/02.mp3";
        String n2 = "التدين والالتزام";
        fullsongpath.add(new SongInfo(s2, n2, "2", "مفاهيم6"));

        String s3 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/03.mp3";
        String n3 = "التدين والالتزام";
        fullsongpath.add(new SongInfo(s3, n3, "3", "مفاهيم6"));

        String s4 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/04.mp3";
        String n4 = "الخلاف الفقهي";
        fullsongpath.add(new SongInfo(s4, n4, "4", "مفاهيم6"));

        String s5 = "https://ia600300.us.archive.org/5/items/IxneRex_mp3/05.mp3";
        String n5 = "الجهاد";
        fullsongpath.add(new SongInfo(s5, n5, "5", "مفاهيم6"));

        String s6 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/06.mp3";
        String n6 = "الولاء والبراء";
        fullsongpath.add(new SongInfo(s6, n6, "6", "مفاهيم6"));

        String s7 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/07.mp3";
        String n7 = "الحرية";
        fullsongpath.add(new SongInfo(s7, n7, "7", "مفاهيم6"));

        String s8 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/08.mp3";
        String n8 = "مفهوم الحرية";
        fullsongpath.add(new SongInfo(s8, n8, "8", "مفاهيم6"));

        String s9 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/09.mp3";
        String n9 = "التشدد في الدين 1";
        fullsongpath.add(new SongInfo(s9, n9, "9", "مفاهيم6"));
        String s10 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/10.mp3";
        String n10 = "التشدد في الدين 2";
        fullsongpath.add(new SongInfo(s10, n10, "10", "مفاهيم6"));

        String s11 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/11.mp3";
        String n11 = "مفهوم السف جزء الاول";
        fullsongpath.add(new SongInfo(s11, n11, "11", "مفاهيم6"));
        String s12 = "https://ia600300.us.archive.org/5/items/IxneRex_mp3/12.mp3";
        String n12 = "مفهوم السف جزء الثاني";
        fullsongpath.add(new SongInfo(s12, n12, "12", "مفاهيم6"));


        String s13 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/13.mp3";
        String n13 = "العلاقة بين الرجل والمرأة1";
        fullsongpath.add(new SongInfo(s13, n13, "13", "مفاهيم6"));

        String s14 = "https://ia600300.us.archive.org/5/items/IxneRex_mp3/14.mp3";
        String n14 = "العلاقة بين الرجل والمرأة2";
        fullsongpath.add(new SongInfo(s14, n14, "14", "مفاهيم6"));

        String s15 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/15.mp3";
        String n15 = "العلاقة بين الرجل والمرأة3";
        fullsongpath.add(new SongInfo(s15, n15, "15", "مفاهيم6"));

        String s16 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/16.mp3";
        String n16 = "ليلة القدر";
        fullsongpath.add(new SongInfo(s16, n16, "16", "مفاهيم6"));

        String s17 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/17.mp3";
        String n17 = "الحب";
        fullsongpath.add(new SongInfo(s17, n17, "17", "مفاهيم6"));

        String s18 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/18.mp3";
        String n18 = "الغيبيات1";
        fullsongpath.add(new SongInfo(s18, n18, "18", "مفاهيم6"));

        String s19 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/19.mp3";
        String n19 = "الغيبيات2";
        fullsongpath.add(new SongInfo(s19, n19, "19", "مفاهيم6"));


        String s20 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/20.mp3";
        String n20 = "التربية الروحية";
        fullsongpath.add(new SongInfo(s20, n20, "20", "مفاهيم6"));

        String s21 = "https://ia800300.us.archive.org/5/items/IxneRex_mp3/21.mp3";
        String n21 = "اسئلة ومراجعات1";
        fullsongpath.add(new SongInfo(s21, n21, "21", "مفاهيم6"));
        String s22 = "https://ia600300.us.archive.org/5/items/IxneRex_mp3/22.mp3";
        String n22 = "اسئلة ومراجعات2";
        fullsongpath.add(new SongInfo(s22, n22, "22", "مفاهيم6"));


        ListView ls = (ListView) findViewById(R.id.listView);
        // Set after fullsongpath is filled, so the adapter's first getCount sees all entries
        // without a change notification.
        ls.setAdapter(new MyCustomAdapter());
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                try {
                    // Stops and releases the current player before it is replaced, so two tracks do
                    // not play at once and the old instance frees its decoder and stream.
                    mp.stop();
                    mp.release();
                    mp = new MediaPlayer();
                    // position indexes fullsongpath directly, matching getItemId, which returns
                    // the position.
                    mp.setDataSource(fullsongpath.get(position).Path);
                    // prepareAsync() buffers these remote URLs without blocking the UI thread, and
                    // the player starts once it is prepared. A failure, such as no network, falls to
                    // the catch or to the player's error report, and leaves the new player unstarted.
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                            // Max is the duration in milliseconds, the same unit as
                            // getCurrentPosition and seekTo, so bar progress maps straight to a
                            // playback offset. For example, progress 30000 seeks to 30 seconds.
                            seekBar1.setMax(player.getDuration());
                        }
                    });
                    mp.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads every device audio row flagged as music and appends it after the entries already in
     * fullsongpath.
     */
    public void getAllSongs() {
        Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        // A null projection returns all columns. A null sort order leaves the row order to the
        // provider.
        cursor = managedQuery(allsongsuri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndex returns -1 for a column the cursor lacks, which getString
                    // cannot read.
                    String song_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String album_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    // The file path and display name come from the row; the album name is passed
                    // in both of the last two arguments.
                    fullsongpath.add(new SongInfo(fullpath, song_name, album_name, album_name));
                } while (cursor.moveToNext());
            }
            // The activity requeries its managed cursors on restart, which fails on a closed one.
            stopManagingCursor(cursor);
            cursor.close();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Returning true lets the inflated menu be shown.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
        }

        // Every item, the settings one included, goes to the superclass, which handles the
        // standard items it knows.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; the null mp ends mythread's loop.
        mp.release();
        mp = null;
    }

    // Updates the seek bar with the playback position once a second
    class mythread extends Thread {

        @Override
        public void run() {
            // onDestroy sets mp to null, which ends this loop.
            while (mp != null) {
                try {
                    // One second between updates. An interrupt is swallowed and the loop keeps
                    // going, so only a null mp stops it.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // SeekBar must be touched on the UI thread, so the update is posted to it. mp is
                // read when the Runnable runs, so it follows whichever player the list click last
                // installed, and is null once the activity is destroyed.
                seekBar1.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mp != null) {
                            seekBar1.setProgress(mp.getCurrentPosition());
                        }
                    }
                });

            }

        }
    }

    /**
     * Reads fullsongpath live, so getCount reflects its current size. getItem returns null, and
     * callers go through the list by position instead.
     */
    private class MyCustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fullsongpath.size();
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row layout with no parent on every call.
            View myView = getLayoutInflater().inflate(R.layout.item, null);

            SongInfo s = fullsongpath.get(position);

            TextView textView = myView.findViewById(R.id.textView);
            // The top text view takes the title and the second one takes the artist name, both
            // from the entry at this position.
            textView.setText(s.song_name);

            TextView textView1 = myView.findViewById(R.id.textView2);
            textView1.setText(s.artist_name);


            return myView;
        }

    }

    /**
     * Called with the tapped View, the signature a layout onClick attribute needs. It resumes a
     * paused or prepared player.
     */
    public void buplay(View view) {
        mp.start();
    }

    /**
     * After stop() a MediaPlayer must be prepared again before start() plays. A list click does
     * this by building and preparing a new player.
     */
    public void bustop(View view) {
        mp.stop();
    }

    public void bupuse(View view) {

        // Keeps the position, so buplay continues from where playback paused.
        mp.pause();
    }
}
