/*
 * Robolectric tests that drive PlayerActivity and check its title, lyrics, cover, buttons, seek
 * bar, navigation, rate dialog, ads and analytics. Each test begins with open(), which gives every
 * raw song a fixed length in ShadowMediaPlayer and records each player the activity creates, so
 * player() always returns the newest one. Time passes only through idle(), which moves the main
 * looper's clock, and with it the shadow player's position and any posted updates. Ad and
 * analytics calls are checked through the log lines the stubs write.
 */
package com.norsario.awitingpambata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String PACKAGE = "com.norsario.awitingpambata";
    /**
     * Every player created, in order, and never cleared, so after a second open() in one test,
     * player() still gives the newest.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    /** The host's part: Robolectric's media player plays each raw song for the given time. */
    static void registerSongs(int durationMs) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Each name in song_file is resolved to its raw id and registered under its
        // android.resource URI. The 0 in MediaInfo is the preparation delay, so players prepare at
        // once.
        for (String song : resources.getStringArray(R.array.song_file)) {
            int id = resources.getIdentifier(song, "raw", PACKAGE);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + PACKAGE + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    /** Opens the player as a caller does, with selected_position when given; each song lasts 7 s. */
    private void open(Integer position) {
        registerSongs(7000);
        // The listener is static, so each open() sets it again.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent();
        // A null position leaves the extra out, which tests the activity's own default.
        if (position != null) {
            intent.putExtra("selected_position", position);
        }
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void press(int id) {
        view(id).performClick();
        // idle(0) runs the tasks already due without moving the clock.
        idle(0);
    }

    private String title() {
        return ((TextView) view(R.id.toolbartitle)).getText().toString();
    }

    private static void idle(long ms) {
        // In paused looper mode this advances the clock and runs the tasks due. A playing shadow
        // player's position advances with the same clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Where the paused song stands after the button is tapped at the given time. */
    private int tapAt(int ms, int button) {
        // Expects the song to be paused, so the set position cannot drift before the tap.
        player().setCurrentPosition(ms);
        idle(100); // the seek-bar update reads the time
        press(button);
        return player().getCurrentPositionRaw();
    }

    @Test
    public void opensFirstSongWithoutExtrasElseTheSelectedOne() {
        open(null);
        // With no extra, the first song shows: the first title, the lyrics at index 0 and cover1.
        assertEquals("The Little Boat", title());
        assertEquals(activity.getResources().getStringArray(R.array.song_lyrics)[0],
                ((TextView) view(R.id.tv_lyrics)).getText().toString());
        assertEquals(R.drawable.cover1, shadowOf(((ImageView) view(R.id.song_icon)).getDrawable()).getCreatedFromResId());
        assertTrue(player().isReallyPlaying() && view(R.id.btn_pause).isShown() && !view(R.id.btn_play).isShown());

        open(3);
        assertEquals("Rain on the Roof", title());
        assertEquals(R.drawable.cover4, shadowOf(((ImageView) view(R.id.song_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pauseStopsAndPlayResumesFromTheSamePlace() {
        open(0);
        idle(1000);
        press(R.id.btn_pause);
        int paused = player().getCurrentPositionRaw();
        assertFalse(player().isReallyPlaying() || view(R.id.btn_pause).isShown() || !view(R.id.btn_play).isShown());
        // The second spent paused must not count, so only the 500 ms after play is added.
        idle(1000);
        press(R.id.btn_play);
        idle(500);
        assertEquals(paused + 500, player().getCurrentPositionRaw());
        assertTrue(view(R.id.btn_pause).isShown());
    }

    @Test
    public void forwardAndRewindSeekOnlyWithinTheSong() {
        open(0);
        // For a 7000 ms song and 5000 ms steps, 1000 moves to 6000 and 6000 moves to 1000. But
        // 3000 stays, because 8000 passes the end, and 5000 stays, because a rewind to exactly 0
        // is refused.
        press(R.id.btn_pause);
        assertEquals(6000, tapAt(1000, R.id.btn_forward));
        assertEquals(3000, tapAt(3000, R.id.btn_forward));
        assertEquals(1000, tapAt(6000, R.id.btn_rewind));
        assertEquals(5000, tapAt(5000, R.id.btn_rewind));
    }

    @Test
    public void previousAndNextWrapAroundFromTheTop() {
        open(0);
        ScrollView scroll = (ScrollView) view(R.id.scrolllyrics);
        ((TextView) view(R.id.tv_lyrics)).setText("line\n".repeat(60));
        idle(100);
        scroll.setSmoothScrollingEnabled(false); // so that the scroll shows before the next layout
        scroll.scrollTo(0, 300);
        ShadowMediaPlayer first = player();
        // There is no idle here, so the scroll must already be 0 when the click returns. Previous
        // from the first song wraps to the last song and ends the old player.
        view(R.id.btn_prev).performClick();
        assertEquals(0, scroll.getScrollY());
        assertEquals("Hello, Sleepy Stars", title());
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertTrue(view(R.id.btn_prev).isEnabled() && view(R.id.btn_next).isEnabled());
        press(R.id.btn_next);
        assertEquals("The Little Boat", title());
        press(R.id.btn_next);
        assertEquals("Counting Mangoes", title());
    }

    @Test
    public void finishedSongMovesOnWrappingToTheFirst() {
        open(5);
        // 7100 ms passes the 7000 ms end of the last song, index 5, so the first song starts.
        idle(7100);
        assertEquals("The Little Boat", title());
        assertTrue(player().isReallyPlaying());
    }

    @Test
    public void seekBarFollowsPlayback() {
        open(0);
        idle(1000);
        SeekBar seekBar = (SeekBar) view(R.id.seekBar);
        assertEquals(7000, seekBar.getMax());
        assertEquals(1000, seekBar.getProgress());

        // The new info applies when the next song's player gets its data source; the playing
        // player keeps 7000.
        registerSongs(3000); // the next song is shorter
        press(R.id.btn_next);
        assertEquals(3000, seekBar.getMax());
    }

    @Test
    public void backStopsReleasesAndCloses() {
        open(0);
        ArrayList<View> back = new ArrayList<>();
        // The toolbar's back button is found by its content description, Back.
        view(R.id.toolbar).findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
        idle(1000); // a seek-bar update still posted would read the released player and throw

        open(0);
        // A framework Activity tracks back on key down and handles it on key up, so both events
        // are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, player().getState());

        open(0);
        controller.destroy(); // as on rotation, without back
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
        idle(1000);
    }

    @Test
    public void rateUsOpensTheStoreElseTheWebPage() {
        open(0);
        press(R.id.rateus);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Activities are not checked yet, so the market intent is recorded even though nothing
        // resolves it.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), market.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                market.getFlags());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE);
        // With only the web URI resolvable and checks on, starting the market intent throws, so
        // rateus() must fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.rateus();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void adsAreRequestedAndShownUnlessPro() {
        open(0);
        // Expects a banner load, then an interstitial load and show, after the stub's posted load
        // callback runs during setup.
        assertEquals(List.of("loadAd banner"), logs("AdView"));
        assertEquals(List.of("loadAd YOUR_AD_UNIT_ID", "show YOUR_AD_UNIT_ID"), logs("PublisherInterstitialAd"));
        press(R.id.btn_next);
        // A song change adds no interstitial line.
        idle(100);
        assertEquals(2, logs("PublisherInterstitialAd").size());

        ShadowLog.clear();
        // commit() writes at once, before the new activity reads pro.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("pro", true).commit();
        open(0);
        assertTrue(logs("AdView").isEmpty());
        assertTrue(logs("PublisherInterstitialAd").isEmpty());
    }

    @Test
    public void eachSongPlayedIsLogged() {
        open(0);
        press(R.id.btn_next);
        // One line per song started, in play order: the event name, then each parameter as
        // key=value.
        assertEquals(List.of("new_play song_title=The Little Boat action=play_song",
                "new_play song_title=Counting Mangoes action=play_song"), logs("FirebaseAnalytics"));
    }

    @Test
    public void failedWallpaperDownloadIsLoggedAndSetsAnEmptyBackground() throws Exception {
        open(0);
        // Port 0 gives a free port. Once the socket is closed, HTTPS through that proxy is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) { // a port on this machine that nothing will serve
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // The download runs on this thread and fails inside wallpaper(); idle(0) then delivers the
        // result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.wallpaper();
        idle(0);
        // Without the host, the port property is unused, so later tests in this JVM connect
        // directly.
        System.clearProperty("https.proxyHost");
        assertEquals(1, logs("Error Message").size());
        BitmapDrawable background = (BitmapDrawable) view(R.id.activity_main).getBackground();
        // The failure still sets a BitmapDrawable, but with no bitmap.
        assertEquals(null, background.getBitmap());
    }
}
