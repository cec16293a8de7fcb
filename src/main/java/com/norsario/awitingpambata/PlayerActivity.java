/*
 * Plays a bundled list of songs one at a time, showing each song's cover, title, lyrics and a
 * progress bar, with play, pause, seek, previous and next controls. The index from the launching
 * intent picks an entry from four parallel string arrays. playsong builds a new MediaPlayer for
 * that entry, and stopsong releases the old one, so next, previous and the completion listener all
 * call stopsong before playsong. A Handler-posted runnable copies the playback position into
 * startTime and the seek bar every 100 ms, and the seek buttons work from that shared value. Users
 * without the pro setting get a banner ad on create and an interstitial request on every fifth
 * index.
 */
package com.norsario.awitingpambata;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URL;

public class PlayerActivity extends AppCompatActivity {
    private AdView adView;
    private AppSettings appSettings;
    private PublisherInterstitialAd mPublisherInterstitialAdreward = new PublisherInterstitialAd(this);
    private PublisherInterstitialAd mPublisherInterstitialAdhome = new PublisherInterstitialAd(this);

    String selected_category;
    /**
     * Index into the song arrays of the song now loaded. Next and previous move it, wrapping
     * between 0 and lastsongindex.
     */
    Integer selected_position;

    String songfile;
    String songtitle;
    String songlyrics;
    String songicon;
    private FirebaseAnalytics mFirebaseAnalytics;

    int is_play = 0;
    ImageButton button_play;
    ImageButton button_pause;
    ImageButton button_rewind;
    ImageButton button_forward;
    ImageButton button_previous;
    ImageButton button_next;
    ImageButton button_rate;
    private MediaPlayer mediaPlayer;
    private SeekBar seekbar;
    /**
     * Seek step for forward and rewind, in milliseconds, like the times below.
     */
    private int forwardTime = 5000;
    private int backwardTime = 5000;
    /**
     * Playback position in milliseconds, refreshed by UpdateSongTime and moved by the seek
     * buttons. It is cast to int for seekTo and the seek bar.
     */
    private double startTime = 0;
    /**
     * Duration of the current song, the upper limit for a forward seek.
     */
    private double finalTime = 0;
    private int oneTimeOnly = 0;

    /**
     * Index of the last entry in the song arrays, recomputed by each playsong call and used as the
     * wrap point by nextsong and previoussong.
     */
    private int lastsongindex = 0;

    /**
     * Created on the UI thread, so UpdateSongTime runs there and may touch the seek bar.
     */
    private Handler myHandler = new Handler();

    ScrollView scroll_lyrics;

    TextView tv_lyrics;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        Intent intent = getIntent();
        selected_category = intent.getStringExtra("selected_category");
        // Defaults to the first song when the extra is absent.
        selected_position = intent.getIntExtra("selected_position",0);

        mPublisherInterstitialAdreward.setAdUnitId("YOUR_AD_UNIT_ID");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        appSettings = new AppSettings(this);

        FirebaseApp.initializeApp(this);

        // The banner is loaded only when the pro setting is off.
        if (!appSettings.getProSettings()){
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        button_rate = findViewById(R.id.rateus);
        button_play = findViewById(R.id.btn_play);
        button_pause = findViewById(R.id.btn_pause);
        button_forward = findViewById(R.id.btn_forward);
        button_rewind = findViewById(R.id.btn_rewind);
        button_next = findViewById(R.id.btn_next);
        button_previous = findViewById(R.id.btn_prev);

        scroll_lyrics = findViewById(R.id.scrolllyrics);

        // Next and previous disable these on each tap, and playsong turns them back on once the
        // new song has started.
        button_previous.setEnabled(true);
        button_next.setEnabled(true);

        button_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivity.this, R.style.AlertDialogStyle).create();
                alertDialog.setTitle("Do you Like our App?");
                alertDialog.setMessage("Share the love by rating us in the play store! 😘");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Rate Us",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                rateus();
                            }
                        });

                alertDialog.show();
            }
        });

        // Starts the first song at once, which also sets lastsongindex before any next or previous
        // tap can read it.
        playsong(selected_position);

        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuesong();
            }
        });
        button_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausesong();
            }
        });

        button_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump happens only if it stays within the song: at 58000 of 60000 ms, 63000
                // exceeds the duration and nothing moves.
                if ((startTime+forwardTime)<=finalTime) {
                    startTime = startTime + forwardTime;
                    mediaPlayer.seekTo((int)startTime);
                }
            }
        });

        button_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At 3000 ms, 3000 - 5000 is not above 0, so the rewind is ignored rather than
                // seeking to a negative position.
                if ((startTime - backwardTime) > 0) {
                    startTime = startTime - backwardTime;
                    mediaPlayer.seekTo((int) startTime);
                }

            }
        });

        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_previous.setEnabled(false);
                button_next.setEnabled(false);
                nextsong();
            }
        });

        button_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_previous.setEnabled(false);
                button_next.setEnabled(false);
                previoussong();
            }
        });


    }

    @Override
    public void onBackPressed(){
        // Position updates are cancelled before the player is released, since UpdateSongTime reads
        // mediaPlayer. finish then leads to onDestroy, which finds mediaPlayer null and skips a
        // second stopsong.
        myHandler.removeCallbacksAndMessages(null);
        stopsong();
        finish();

    }

    @Override
    protected void onDestroy(){
        // Also reached without back, e.g. on rotation: the player and its updates go with the screen.
        myHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            stopsong();
        }
        super.onDestroy();
    }

    private int gotosong = 0;
    public void previoussong(){
        // Lyrics return to the top for the new song.
        scroll_lyrics.fullScroll(ScrollView.FOCUS_UP);
        stopsong();
        // Wraps around: from index 0 this jumps to the last song.
        if(selected_position==0){
            gotosong = lastsongindex;
        } else {
            gotosong = selected_position - 1;
        }
        selected_position = gotosong;
        playsong(selected_position);
    }

    public void nextsong(){
        scroll_lyrics.fullScroll(ScrollView.FOCUS_UP);
        stopsong();
        // With 12 songs lastsongindex is 11, so next from 11 goes to 0 and from 4 goes to 5.
        if(selected_position==lastsongindex){
            gotosong = 0;
        } else {
            gotosong = selected_position + 1;
        }
        selected_position = gotosong;
        playsong(selected_position);
    }

    public void pausesong(){
        button_pause.setVisibility(View.GONE);
        button_play.setVisibility(View.VISIBLE);
        // Pausing keeps the position, so continuesong resumes from the same spot.
        mediaPlayer.pause();
    }

    public void continuesong(){
        button_pause.setVisibility(View.VISIBLE);
        button_play.setVisibility(View.GONE);
        mediaPlayer.start();
    }

    /**
     * Resets the buttons to the paused state and frees the current player; the next song played
     * sets the seek bar maximum again.
     */
    public void stopsong(){
        button_pause.setVisibility(View.GONE);
        button_play.setVisibility(View.VISIBLE);
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

        // A paused player is not playing, so this second check also stops it once it has moved
        // past the start, for example when paused at 30000 ms.
        if(!mediaPlayer.isPlaying() && (mediaPlayer.getCurrentPosition() > 1))
        {
            mediaPlayer.stop();
        }

        // Nulling the field tells onDestroy the player is already gone.
        mediaPlayer.release();
        mediaPlayer = null;
        oneTimeOnly = 0;
    }

    public void playsong(int selected_position){

        // Indices 0, 5, 10 and so on request an interstitial when the pro setting is off. Index 10
        // gives 10 % 5 == 0, so the ad is loaded.
        if ((selected_position % 5 == 0) && (!appSettings.getProSettings()) ) {
            load_reward();
        }


        String[] songarray = getResources().getStringArray(R.array.song_file);
        String[] titlearray = getResources().getStringArray(R.array.song_titles);
        String[] lyricsarray = getResources().getStringArray(R.array.song_lyrics);
        String[] imgarray = getResources().getStringArray(R.array.img_file);

        lastsongindex = getResources().getStringArray(R.array.song_file).length-1;

        // The four arrays are parallel, so the index must be in range for all of them and each
        // entry must describe the same song.
        songfile = songarray[selected_position];
        songtitle = titlearray[selected_position];
        songlyrics = lyricsarray[selected_position];
        songicon = imgarray[selected_position];

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //FIREBASE ANALYTICS
        Bundle bundle = new Bundle();
        bundle.putString("action", "play_song");
        bundle.putString("song_title", String.valueOf(songtitle));
        mFirebaseAnalytics.logEvent("new_play", bundle);

        //SET SONG COVER
        ImageView imageView =  findViewById(R.id.song_icon);
        // The array holds a drawable resource name, which is resolved to an id at run time.
        int imageResource = getResources().getIdentifier("drawable/"+songicon, null, getPackageName());
        imageView.setImageResource(imageResource);

        //CALL TOOLBAR AND SET SONG TITLE
        Toolbar toolbar =  findViewById(R.id.toolbar);

        TextView toolbartitle = findViewById(R.id.toolbartitle);
        toolbartitle.setText(String.valueOf(songtitle));

        tv_lyrics = findViewById(R.id.tv_lyrics);
        tv_lyrics.setText(songlyrics);

        // The toolbar's back arrow takes the same path as the system back button. The listener is
        // set again on each song.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("BACK", "BACK");
                onBackPressed();
            }
        });

        button_pause.setVisibility(View.VISIBLE);
        button_play.setVisibility(View.GONE);

        // songfile names a raw resource. MediaPlayer.create returns a player that is already
        // prepared, so start can follow directly.
        mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(songfile,"raw", getPackageName()));
        seekbar = findViewById(R.id.seekBar);
        seekbar.setClickable(false);

        // When a song ends, playback moves to the next one, wrapping to the first after the last.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                nextsong();
            }
        });

        mediaPlayer.start();
        button_previous.setEnabled(true);
        button_next.setEnabled(true);

        // Both values are read after start, in milliseconds.
        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();

        // The seek bar maximum is set once for each song; stopsong clears this guard.
        if (oneTimeOnly == 0) {
            seekbar.setMax((int) finalTime);
            oneTimeOnly = 1;
        }

        seekbar.setProgress((int)startTime);
        // Starts the 100 ms position updates for this song.
        myHandler.postDelayed(UpdateSongTime,100);

    }

    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            // Reposts itself each run, so updates continue until removeCallbacksAndMessages is
            // called on back or destroy.
            startTime = mediaPlayer.getCurrentPosition();

            seekbar.setProgress((int)startTime);
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Fetches a remote image on a background thread and sets it as the background of the
     * activity_main layout.
     */
    public void wallpaper(){
        //SET DOWNLOADED IMAGE AS BACKGROUND
        new DownloadImageFromInternet(findViewById(R.id.activity_main)).execute("https://source.unsplash.com/all/?rooster");
    }

    public void load_reward(){

        // Loading is asynchronous. The listener shows the interstitial as soon as it has loaded.
        mPublisherInterstitialAdreward.loadAd(new PublisherAdRequest.Builder().build());
        mPublisherInterstitialAdreward.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mPublisherInterstitialAdreward.show();
            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    public void rateus(){
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags keep the store page out of this app's back stack and open it as a separate
        // document.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No market app installed: open the store page in a browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so only the
     * second touches the layout.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        RelativeLayout activity_main;
        public DownloadImageFromInternet(RelativeLayout activity_main) {
            this.activity_main=activity_main;
        }
        protected Bitmap doInBackground(String... urls) {
            String imageURL=urls[0];
            Bitmap bimage=null;
            try {
                // Any failure in opening or decoding the stream is caught and logged, and null is
                // returned.
                bimage= BitmapFactory.decodeStream(new URL(imageURL).openStream());

            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            return bimage;
        }
        protected void onPostExecute(Bitmap result) {
            // The downloaded bitmap becomes the layout's background drawable.
            BitmapDrawable ob = new BitmapDrawable(result);
            activity_main.setBackgroundDrawable(ob);

        }
    }

}
