/*
 * Robolectric tests drive MainActivity through its lecture list, seek bar, buttons, action bar
 * menu and device music query, and check results through the shadows of the views and MediaPlayer.
 * Before each test, launch builds and sets up a fresh activity and fetches its list and seek bar;
 * close destroys it afterwards. Playback is faked by registering a MediaInfo or an exception for a
 * row's path before tapping the row, then idling the main looper so the prepared callback runs.
 * The play, source and text helpers bundle those steps. MusicProvider is registered only in the
 * test that reads the device's music.
 */
package com.ixnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that close and the seek bar test act on the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;
    private SeekBar seekBar;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.listView);
        seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
    }

    @After
    public void close() {
        // seekBarFollowsPlaybackOnceASecondUntilDestroyed destroys the activity itself, so close
        // destroys it only when no test has already done so.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    // Gives the lecture at a row a stream of the given length, taps the row and lets it prepare.
    private MediaPlayer play(int row, int duration) {
        // Registered before the tap because the shadow player looks up the stream's length by this
        // data source when the activity sets it.
        ShadowMediaPlayer.addMediaInfo(source(row), new MediaInfo(duration, 0));
        shadowOf(list).performItemClick(row);
        // Running the queued work delivers the prepared callback, and the activity starts the
        // player only then.
        shadowOf(Looper.getMainLooper()).idle();
        // Each tap replaces activity.mp, so this returns the player that this tap created.
        return activity.mp;
    }

    private DataSource source(int row) {
        // Built from the same Path that the activity plays, so it matches the key the shadow
        // player uses.
        return DataSource.toDataSource(activity.fullsongpath.get(row).Path);
    }

    private String text(int row, int id) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
        // that would be off screen, such as 19, can still be read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTheLecturesInOrder() {
        // 22 is the number of built-in lectures.
        assertEquals(22, list.getAdapter().getCount());
        assertEquals("معنى كلمة المفهوم", text(0, R.id.textView));
        assertEquals("مفاهيم6", text(0, R.id.textView2));
        assertEquals("التربية الروحية", text(19, R.id.textView));
    }

    @Test
    public void tapPlaysTheRowAndStopsTheOldPlayer() {
        ShadowMediaPlayer.addMediaInfo(source(0), new MediaInfo(60_000, 0));
        shadowOf(list).performItemClick(0);
        MediaPlayer first = activity.mp;
        // The tap returns before the stream is prepared; the player starts once it is.
        assertEquals(State.PREPARING, shadowOf(first).getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(source(0), shadowOf(first).getDataSource());
        assertEquals(State.STARTED, shadowOf(first).getState());
        // The seek bar's maximum follows the stream's length in milliseconds, here 60000.
        assertEquals(60_000, seekBar.getMax());

        MediaPlayer second = play(1, 90_000);
        // The first player reaches END, meaning it was released, once the second row is tapped.
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(source(1), shadowOf(second).getDataSource());
        assertEquals(State.STARTED, shadowOf(second).getState());
        assertEquals(90_000, seekBar.getMax());
    }

    @Test
    public void failingStreamIsCaughtAndALaterTapStillPlays() {
        // Setting this path now throws the IOException, so the player stays IDLE and the activity
        // must keep working for row 3.
        ShadowMediaPlayer.addException(source(2), new IOException("no network"));
        shadowOf(list).performItemClick(2);
        assertEquals(State.IDLE, shadowOf(activity.mp).getState());

        assertEquals(State.STARTED, shadowOf(play(3, 60_000)).getState());
    }

    @Test
    public void seekBarFollowsPlaybackOnceASecondUntilDestroyed() throws InterruptedException {
        MediaPlayer player = play(0, 60_000);
        // Moves the main looper's clock forward 5 seconds, so the fake stream's position becomes
        // 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The polling thread runs on real time, so this real sleep lets it make at least one more
        // pass before the looper is idled.
        Thread.sleep(1_100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5_000, player.getCurrentPosition());
        assertEquals(5_000, seekBar.getProgress());

        // Each test destroys its activity, so every polling thread, this one's too, must end.
        controller.destroy();
        assertEquals(State.END, shadowOf(player).getState());
        // Checks every live thread of that class, including threads left over from earlier tests,
        // and waits up to 2.5 s for each one to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MainActivity.mythread) {
                thread.join(2_500);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void liftingTheFingerSeeksToTheBarsValue() {
        MediaPlayer player = play(0, 60_000);
        seekBar.setProgress(42_000);
        // Calling the listener directly stands in for lifting the finger; setProgress on its own
        // does not call onStopTrackingTouch.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42_000, player.getCurrentPosition());
    }

    @Test
    public void layoutButtonsPlayPauseAndStop() {
        MediaPlayer player = play(0, 60_000);
        activity.findViewById(R.id.pause).performClick();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        activity.findViewById(R.id.play).performClick();
        assertEquals(State.STARTED, shadowOf(player).getState());
        activity.findViewById(R.id.stop).performClick();
        assertEquals(State.STOPPED, shadowOf(player).getState());
    }

    @Test
    public void actionBarMenuHoldsSettings() {
        // The toolbar is found by the action_bar id from the support library's appcompat.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem settings = bar.getMenu().findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        // Nothing handles the item: it goes on to super.onOptionsItemSelected.
        assertFalse(bar.getMenu().performIdentifierAction(R.id.action_settings, 0));
    }

    @Test
    public void getAllSongsAppendsTheDevicesMusic() {
        // With no media provider registered, the query adds nothing, so the count stays at 22.
        activity.getAllSongs();
        assertEquals(22, list.getAdapter().getCount());

        // Registered under "media", the authority that MediaStore URIs use.
        ShadowContentResolver.registerProviderInternal("media", new MusicProvider());
        activity.getAllSongs();
        // Only the two music rows are appended after the 22 lectures, at indexes 22 and 23.
        assertEquals(24, list.getAdapter().getCount());
        assertEquals("one.mp3", text(22, R.id.textView));
        assertEquals("First", text(22, R.id.textView2));
        assertEquals("/music/two.mp3", activity.fullsongpath.get(23).Path);
        assertEquals("Second", activity.fullsongpath.get(23).artist_name);
    }

    // The device's MediaStore: it answers the selection that MainActivity sends, leaving out the
    // row that isn't music, and nothing else.
    public static class MusicProvider extends ContentProvider {
        /**
         * Each row matches the cursor's column order: display name, path, album, artist, then the
         * is-music flag.
         */
        private static final Object[][] ROWS = {
                {"one.mp3", "/music/one.mp3", "First", "Singer", 1},
                {"ring.ogg", "/tones/ring.ogg", "Tones", "Phone", 0},
                {"two.mp3", "/music/two.mp3", "Second", "Singer", 1},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any other selection gets null, so the test fails if the activity's music filter
            // changes.
            if (!(Media.IS_MUSIC + " != 0").equals(selection)) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(
                    new String[] {Media.DISPLAY_NAME, Media.DATA, Media.ALBUM, Media.ARTIST, Media.IS_MUSIC});
            for (Object[] row : ROWS) {
                // Drops rows whose flag is 0, the way that filter would, so ring.ogg is left out.
                if ((int) row[4] != 0) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // True reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
