/*
 * Shows a favourites list of sounds. Saved resource names are read from private preferences, and
 * for each entry that matches the filter the screen gets a play button and an options button.
 * Sounds play through one static MediaPlayer. Adding or removing a favourite from the options
 * sheet rewrites the whole stored list. The sheet can also share the sound or set it as ringtone,
 * notification or alarm through RingtoneManager once write-settings access exists. An adaptive
 * banner goes below the table, and the lifecycle callbacks pause, resume and destroy it.
 */
package com.ixlefen.kol.egzorcystasoundboatd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Ulubione extends AppCompatActivity {
/**
 * The player is static, so every instance of this activity in the process shares it, and play()
 * replaces it on each call. The save field holds the default preferences, but the favourites
 * themselves live in the separate "PREFERENCJE_ULUBIONE" file.
 */
public static  MediaPlayer mediaPlayer = new MediaPlayer(); SharedPreferences save;
/**
 * Each entry is the name of a field in R.raw, looked up by reflection when played or opened, so
 * stored names must match resource names exactly.
 */
List<String> ListaUlubionych;
    private FrameLayout adContainerView;
    private AdView adView;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        save= PreferenceManager.getDefaultSharedPreferences(this);
        ListaUlubionych=new ArrayList<>();
        // The list must be loaded before GenerujUlubione runs, because that method builds rows
        // only from the in-memory list.
        try {
            Odczytulubionych();
        }catch (Exception e)
        {
            Powiadomienie("Nie udało się wczytać Ulubionych. \n Kod błędu: "+e);
        }

        // The "Filtr" extra is used as a substring filter. Without any extras no layout is built
        // at all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            GenerujUlubione(bundle.getString("Filtr"));
        }

    }
    /**
     * The current player is stopped and reset only if it is playing. It is then released and
     * swapped for a fresh one built for the resource id. Any exception, including one from a
     * failed create, is shown as a snackbar instead of crashing.
     */
    public void play(int id)
    {
        try {
        if (mediaPlayer.isPlaying())
        { mediaPlayer.stop();
            mediaPlayer.reset();
        }
        // create() builds a new player for the resource. The old one is released first, whether it
        // was playing or not.
        mediaPlayer.release();
        mediaPlayer=  MediaPlayer.create(this, id);

            mediaPlayer.start();

        }catch (Exception e) {Powiadomienie("Błąd powiadom twórcę!!! "+e);
        }
    }
    public void Powiadomienie( String linia)
    {
        // setDuration(20000) overrides LENGTH_LONG, so the message stays for 20 seconds.
        Snackbar.make(findViewById(android.R.id.content), linia, Snackbar.LENGTH_LONG)
                .setDuration(20000).setAction("Action", null).show();
    }
    /**
     * No duplicate check is made here. The bottom-sheet toggle avoids duplicates by checking
     * contains() first. Each change is written to storage at once.
     */
    void DodajDoulubionych(String linia)
    {
        try{
            ListaUlubionych.add(linia);
            Zapisulubionych();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    void UsunZulubionych(String linia)
    {
        try
        {
            // List.remove(Object) drops only the first equal entry, so a name stored twice would
            // leave one copy behind.
            ListaUlubionych.remove(linia);
            Zapisulubionych();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    void Zapisulubionych( )
    {
        Context context = getApplicationContext();
        SharedPreferences  settings =context.getSharedPreferences("PREFERENCJE_ULUBIONE", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Each entry is prefixed with a newline, so ["a","b"] is stored as "\na\nb".
        // Odczytulubionych skips the empty first piece this produces.
        int x=0;
        String report="";
        while(x<ListaUlubionych.size())
        { report=report+"\n"+ListaUlubionych.get(x);x++;  }

        editor.putString("Lista Ulubionych",report);
        // Editor.clear() is applied before the puts when committing, whatever the call order, so
        // the new list survives while every other key in this file is wiped. commit() writes
        // synchronously on the calling thread.
        editor.clear();
        editor.commit();

    }
    void Odczytulubionych()
    {

        SharedPreferences  settings =getSharedPreferences("PREFERENCJE_ULUBIONE", Context.MODE_PRIVATE);
        String lista = settings.getString("Lista Ulubionych", "");
        // String.split keeps leading empty strings, so a value starting with "\n" yields an empty
        // first entry. An absent key gives "", which splits into a single empty entry. Empty
        // entries are skipped, so no save adds a blank one.
        String[] arrOfStr = lista.split("\n");
        ListaUlubionych.clear();
        for (int x = 0; x < arrOfStr.length; x++) {
            if (!arrOfStr[x].isEmpty()) ListaUlubionych.add(arrOfStr[x]);
        }
    }
    void GenerujUlubione(String id)
    {   // utworzenie obiektow GUI
        // Stays true until at least one row is added, and then decides whether the empty-list
        // message is shown.
        boolean pusta=true;
        RelativeLayout back = new RelativeLayout(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramRL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        box.setLayoutParams(paramRL);
        box.setPadding(8,0,0,100);
        TableLayout tableLayout = new TableLayout(this);
        int x=0;
        while(x< ListaUlubionych.size())
        {
            // This is a substring match, so an empty filter matches every entry. A null filter,
            // which getString returns when the extra is absent, makes contains throw.
            if (ListaUlubionych.get(x).contains(id)) {
                final Button zdarzenie = new Button(this);
                TableRow.LayoutParams par1 = new TableRow.LayoutParams
                        (TableRow.LayoutParams.WRAP_CONTENT,

                                TableRow.LayoutParams.WRAP_CONTENT, 2);
                zdarzenie.setLayoutParams(par1);
                zdarzenie.setPadding (0,18,10,8);
                // The listeners capture the entry, not its position, so a removal leaves each row
                // with its own entry.
                final String wpis=ListaUlubionych.get(x);
                zdarzenie.setBackground(getResources().getDrawable(R.drawable.buttongen));
                // Only the button label comes from Dekryp. The raw entry is still what both click
                // handlers use for the resource lookup.
                String nazwa = new Dekryptor().Dekryp(wpis);
                final Animation animTextMenu = AnimationUtils.loadAnimation(this, R.anim.button_text_animation);

                zdarzenie.setText(nazwa);
                zdarzenie.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        v.startAnimation(animTextMenu);
                        try {

                            // R.raw fields are public static ints, so getInt(null) reads the
                            // resource id without an instance.
                            Field field = R.raw.class.getField(wpis);
                            play(field.getInt(null));
                        }
                        catch(NoSuchFieldException e)
                        { Powiadomienie("Nie ma takiego pliku!!");UsunZulubionych(wpis);}
                        catch(IllegalAccessException e) { e.printStackTrace(); }

                    }
                });
                final Button settings = new Button(this);

                settings.setBackground(getResources().getDrawable(R.drawable.adermenubutton));
                settings.setPadding( 8,18,8,8);
                settings.setText(">>");


                settings.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        try{
                            Field field = R.raw.class.getField(wpis);
                            // The id is resolved once when the sheet opens and is captured by the
                            // share and ringtone listeners below.
                            final  int dzwiek =  field.getInt(null); // dynamiczne pobieranie zasobu
                            final BottomSheetDialog  shetDialog = new BottomSheetDialog( Ulubione.this, R.style.Theme_Design_BottomSheetDialog);
                            @SuppressLint("ResourceType") View  shetview = LayoutInflater.from(Ulubione.this.getApplicationContext()).inflate(R.layout.menu_akcji, findViewById(R.id.action));

                            final Button udostepnij = shetview.findViewById(R.id.Udostempnij);

                            udostepnij.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    udostempnij(getResources().openRawResource(dzwiek),nazwa);
                                    shetDialog.dismiss();

                                }});
                            TextView text = shetview.findViewById(R.id.NameTex);
                            final ImageButton telefon= shetview.findViewById(R.id.telefon);
                            final ImageButton powiadomienie= shetview.findViewById(R.id.Powiadomienie);
                            final ImageButton wiadomosc= shetview.findViewById(R.id.wiadomosc);
                            final ImageButton budzik= shetview.findViewById(R.id.budzik);
                            final ToggleButton ulubione= shetview.findViewById(R.id.ulubione);



                            text.setText(nazwa);
                            ulubione.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Whether to add or remove depends on the list's current
                                    // contents, not on the toggle's checked state. The table on
                                    // screen is not rebuilt afterwards.
                                    if (ListaUlubionych.contains(wpis))
                                    {UsunZulubionych(wpis);
                                    }
                                    else
                                    {DodajDoulubionych(wpis);}
                                    shetDialog.dismiss();
                                }});
                            telefon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(dzwiek,RingtoneManager.TYPE_RINGTONE);
                                    shetDialog.dismiss();

                                }});
                            powiadomienie.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(dzwiek,RingtoneManager.TYPE_NOTIFICATION);
                                    shetDialog.dismiss();

                                }});
                            wiadomosc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(dzwiek,8);
                                    shetDialog.dismiss();

                                }});
                            budzik.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(dzwiek,RingtoneManager.TYPE_ALARM);
                                    shetDialog.dismiss();

                                }});

                            AdView mAdView = shetview.findViewById(R.id.adViewShare);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);


                            shetDialog.setContentView(shetview);
                            shetDialog.show();






                            // The toggle is checked only after showing, to reflect membership at
                            // the moment the sheet opened. It starts unchecked otherwise.
                            if (ListaUlubionych.contains(wpis))
                            {ulubione.setChecked(true);}
                        }
                        catch(NoSuchFieldException e)
                        { Powiadomienie("Nie ma takiego pliku!!");
                        }
                        catch(IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }


                    }
                });
                TableRow tableRow = new TableRow(this);
                tableRow.setGravity(Gravity.CENTER);
                tableRow.addView(zdarzenie);
                tableRow.addView(settings);
                tableRow.setPadding(5,8,5,8);
                tableLayout.addView(tableRow);
                pusta=false;
            }
            x++;
        }
        // The ad container sits below the table and above the empty message, if one is added
        // later.
        box.addView(tableLayout);
        try {
            adContainerView = new FrameLayout(this);
            box. addView(adContainerView);
            // post() defers the banner load to a later pass of the main thread loop, after
            // setContentView has attached this hierarchy.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            });
        } catch (Exception e) {
           e.printStackTrace();
        }
        scroll.addView(box);
        scroll.setLayoutParams(paramRL);
        back.addView(scroll);
        setContentView(back);
        // The message is added after setContentView, but box is already part of the shown
        // hierarchy, so it still appears below the ad container.
        if (pusta){
            TextView pusty = new TextView(this);
            pusty.setText("\n \n Nie dodałeś jeszcze żadnych wpisów do sekcji ulubione lub nie udało się wczytać pliku preferencji. \n \n");
            pusty.setGravity(Gravity.CENTER);
            box.addView(pusty);
        }

    }
    /**
     * Request code passed to requestPermissions in ustawdzwonek.
     */
    private  final  static  int WRITE_SETTINGS =1;
    /**
     * Returns false when permission is missing on API 23+, and opens the settings screen. Below API
     * 23 the permission is granted at install, so it returns true.
     */
    private boolean checkSystemWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                return true;
            } else {
                openAndroidPermissionsMenu();
                return false;
            }
        }
        return true;
    }
    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            i.setData(Uri.parse("package:" + this.getPackageName()));
            startActivity(i);
        }
    }
    public  void ustawdzwonek(int raw,int typ)
    {
        // When write access is missing on API 23+, the settings screen opens and nothing is set.
        // The user has to grant access and tap the option again.
        if (checkSystemWritePermission()) {
            try {
                if (ContextCompat.checkSelfPermission( this,
                        Manifest.permission.WRITE_SETTINGS)
                        != PackageManager.PERMISSION_GRANTED) {  // trza sprawdzić czy pozwolilem
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_SETTINGS},
                            WRITE_SETTINGS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                RingtoneManager.setActualDefaultRingtoneUri(this,typ, Uri.parse("android.resource://" + getPackageName()+"/"+raw));
                Powiadomienie("Ustawienie zapisanę ;)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public  void udostempnij(InputStream plik,String nazwa)
    {
        // Passes the activity twice, once per parameter that ObslugaPlikuw's method takes, along
        // with the stream opened from the raw resource and its display name.
        new ObslugaPlikuw()
                .udostempnij(plik,nazwa,this,this);

    }
@Override
    public void onPause() {
    // adView stays null until loadBanner has run, so these lifecycle calls check it first.
    if (adView != null) {
        adView.pause();
    }
    super.onPause();
}

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * removeAllViews keeps the container to one banner if this runs again. The new AdView also
     * replaces the field that the lifecycle callbacks use.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Reads the whole display's metrics, not the container's width, so the banner spans the
        // screen width.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units, which the adaptive size call expects. For
        // example, 1080 px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // The banner's height is chosen by the ads library for that width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
