/*
 * Main menu screen that shows a scrolling title and an adaptive banner ad, and either opens core
 * filtered by a category word or plays a random sound from that category. Category buttons pass a
 * word such as "diably" to core in the "Filtr" extra. Random buttons pass the same word to losuj,
 * which picks among raw resources whose names contain it and hands the id to play. These are also
 * the words Dekryp strips from names.
 */
package com.ixlefen.kol.egzorcystasoundboatd;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    boolean isPlaying = false;
    String udostempnij = "sampl";
    String Urldoapki = "";
    InputStream udostempnijRes;
    /**
     * The last number losuj drew, kept so the same number is not drawn twice in a row. It starts
     * at 0 and is shared by every category.
     */
    public int poprzednia = 0;
    private static long back_pressed;
    List<String> ListaUlubionych;

    Animation animButtonMenu;
    Animation animTextMenu;
    Animation animShrtMenu;
    private static final int WRITE_SETTINGS = 1;
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
    private TextView pasek;

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private EditText mEditBody;
    private AdView adView;
    private FrameLayout adContainerView;

    /**
     * Static, so every instance of this activity shares one player, and play() releases it and swaps
     * it for a new one per sound.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Loads the three menu animations and sets the layout. It selects the title so its marquee
     * scrolls, then starts the ads SDK and builds the banner.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        animButtonMenu = AnimationUtils.loadAnimation(this, R.anim.buton_menu_anim);
        animTextMenu = AnimationUtils.loadAnimation(this, R.anim.button_text_animation);
        animShrtMenu = AnimationUtils.loadAnimation(this, R.anim.button_share_anim);

        setContentView(R.layout.activity_main);

        pasek = findViewById(R.id.textView);
        pasek.setSelected(true);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_menu);

        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adContainerView.addView(adView);
        // loadBanner clears the container and adds a fresh AdView, so the one added just above is
        // replaced before any ad loads.
        loadBanner();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * Creates the banner view, sizes it to the screen width and requests an ad. The size has to be
     * set before loadAd.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the ad size for the ad view.
        adView.setAdSize(adSize);


        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Before the first layout pass the container width is still 0, which is why the full
        // screen width is used below.
        float adWidthPixels = adContainerView.getWidth();


        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels become density-independent units, which the adaptive size call expects. For
        // example, 1080 px at density 2.75 gives 392 after truncation.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }
    public void zamknij(View v) {
        finish();
    }

    /**
     * Each category handler opens core with its own category word in the "Filtr" extra. The
     * handlers differ only in that word.
     */
    public void diably(View v) {
        Intent i = new Intent(this, core.class);
        i.putExtra("Filtr", "diably");
        startActivity(i);
    }

    public void egzorcysta(View v) {
        Intent i = new Intent(this, core.class);
        i.putExtra("Filtr", "egzorcysta");
        startActivity(i);
    }

    public void ksnatan(View v) {
        Intent i = new Intent(this, core.class);
        i.putExtra("Filtr", "ks");
        startActivity(i);
    }

    public void marcinek(View v) {
        Intent i = new Intent(this, core.class);
        i.putExtra("Filtr", "marcinek");
        startActivity(i);
    }

    public void inne(View v) {
        Intent i = new Intent(this, core.class);
        i.putExtra("Filtr", "inne");
        startActivity(i);
    }

    public void belzedup(View v) {
        Intent i = new Intent(this, core.class);
        i.putExtra("Filtr", "belzedup");
        startActivity(i);
    }

    public void domino(View v) {
        Intent i = new Intent(this, core.class);
        i.putExtra("Filtr", "domino");
        startActivity(i);
    }

    public void losedemony(View v) {
        losuj("diably");
    }

    public void loseinne(View v) {
        losuj("inne");
    }

    public void losks(View v) {
        losuj("ks");
    }

    public void losmarcinek(View v) {
        losuj("marcinek");
    }

    public void losegzorcysta(View v) {
        losuj("egzorcysta");
    }

    public void losbelzedup(View v) {
        losuj("belzedup");
    }

    public void losdomino(View v) {
        losuj("domino");
    }

    /**
     * Plays a random raw sound whose lowercased name contains x. It counts the matches and draws a
     * number, drawing again when that equals the last draw. It then walks the fields again in the
     * same order to find the match at that 1-based position.
     */
    public void losuj(String x)
    {
    Field[] pliki =R.raw.class.getFields();
        int Ilelosowanie=0;
        for(Field field :pliki) {
            // Only logs each raw name with the id of a same-named string resource, which is 0 when
            // there is none. It does not affect the draw.
            Log.d("appname", field.getName() + ":" + getResources().getIdentifier(field.getName(), "string", getPackageName()));
            if (field.getName().toLowerCase().contains(x)) {
                Ilelosowanie++;
            }
        }
        Random ran =new Random();
        // The bound is one above the number of matches, so every match can be drawn. For example,
        // five matches give nextInt(6), a draw of 0 to 5, and a draw of 0 is drawn again below.
        Ilelosowanie=Ilelosowanie+1;
        int IleWylosowane=ran.nextInt(Ilelosowanie);
        mediaPlayer.stop();
        // A repeat of the previous draw recurses with the same category, so two presses in a row
        // never give the same number.
        if(IleWylosowane==poprzednia) {
            losuj(x); //Jeśli poprzednia równa się wylosowanej wylsuj kolejną
        }
        else {
            poprzednia=IleWylosowane;
            try{
            int loop=0;
                String Nazwapliku=null;
            for(Field field :pliki){
                Log.d("appname", field.getName() + ":" + getResources().getIdentifier(field.getName(),"string", getPackageName()));
                if (field.getName().toLowerCase().contains(x)){
                    loop++;
                    // Positions start at 1, so a draw of 3 keeps the name of the third match. A
                    // draw of 0 leaves the name null.
                    if(loop==IleWylosowane){
                        Nazwapliku=field.getName();
                    }
                }
            }
                int losowydzwiek=getResources().getIdentifier(Nazwapliku, "raw", getPackageName());
                play(losowydzwiek);
        }
            catch(Exception e)
            {
                // Only a failure with a draw of 0 is retried. Any other failure is printed and
                // nothing plays.
                if(IleWylosowane==0) {
                    losuj(x); //Jeśli IleWylosowny wynosi Zero i trafia na błąd bo nie ma "0" to wylosuj jeszcze raz!
                }
                e.printStackTrace();
            }
        }
    }
    /**
     * Swaps the shared player for a new one holding resource ktory and starts it. The old player
     * is stopped and reset only while playing, then released either way.
     */
    public void play(int ktory){
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this,ktory); //Tu dzieje się cała sztuka :) Dzięki "MediaPlayer" ładujemy do niej nasz plik dźwiękowy i resetujemy przy każdym odpaleniu dźwięku aby dźwięki same się nie kumulowały!
            mediaPlayer.start(); // no start sounds
        } catch (Exception e) {
        // MediaPlayer.create returns null when the resource cannot be prepared, so start throws
        // and this message shows the exception text.
        Powiadomienie("Błąd powiadom twórcę!!! "+e);
        }
    }

    public void Powiadomienie(String co) {
        // setDuration overrides LENGTH_LONG and keeps the bar up for 20000 ms. With a null
        // listener, no action button is shown.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), co, Snackbar.LENGTH_LONG).setDuration(20000).setAction("Action", null); //Informacja
        snackbar.show();
    }

    public void strona(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://soundboard.example/Forum/"));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Closes only on a second press within 4000 ms of the last one. A press 3000 ms later
        // closes the screen, while one 5000 ms later only shows the hint and restarts the window.
        if (back_pressed + 4000 > System.currentTimeMillis()) super.onBackPressed();
        else Toast.makeText(getBaseContext(), "Wciśnij jeszcze raz, aby zamknąć!", Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();
    }
}
