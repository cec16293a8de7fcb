/*
 * Runs as a demo rather than a check. It opens PlayerActivity under Robolectric with every song 2
 * s long, at the position given by -Dposition if set, and lets 1.5 s of playback pass. It then
 * prints the title, lyrics, shown button, seek bar and the ad and Firebase log lines, and draws
 * the window into target/player.png. NATIVE graphics mode is what gives that drawing real pixels.
 */
package com.norsario.awitingpambata;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Start example, Robolectric as the host: mvn test -Dtest=PlayerStart [-Dposition=N]; see README. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStart {
    @Test
    public void start() throws Exception {
        PlayerActivityTest.registerSongs(2000); // each generated tone lasts 2 s
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String position = System.getProperty("position");
        if (position != null) {
            intent.putExtra("selected_position", Integer.parseInt(position));
        }
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // 1500 ms is short of the 2000 ms length, so the first song is still playing when printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        System.out.println("Title:  " + ((TextView) activity.findViewById(R.id.toolbartitle)).getText()
                + "\nLyrics:\n" + ((TextView) activity.findViewById(R.id.tv_lyrics)).getText()
                + "\nShown:  " + (activity.findViewById(R.id.btn_pause).isShown() ? "pause" : "play")
                + ", seek bar " + seekBar.getProgress() + " of " + seekBar.getMax() + " ms");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // matches() must fit the whole tag, so Firebase.* covers FirebaseApp and
            // FirebaseAnalytics.
            if (item.tag.matches("AdView|PublisherInterstitialAd|Firebase.*")) {
                System.out.println("Log:    " + item.tag + ": " + item.msg);
            }
        }

        View root = activity.getWindow().getDecorView();
        // A zero width or height, as before layout, would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Throws unless the target directory exists; PNG ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
