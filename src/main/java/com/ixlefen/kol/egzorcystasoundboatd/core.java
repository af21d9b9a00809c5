/*
 * An activity that lists the app's bundled raw sounds whose lower-cased resource names contain the
 * "Filtr" string from the launching intent, one row per sound. Tapping a sound's main button plays
 * it through one shared static MediaPlayer, and its ">>" button opens a bottom sheet that can
 * share the sound, toggle it as a favourite, or pass its resource id to ustawdzwonek with a
 * ringtone type. Favourites are held in ListaUlubionych as raw resource names and mirrored to a
 * private SharedPreferences file as one newline-joined string: every change rewrites the whole
 * string, and onCreate and onResume reload it. A width-adaptive banner ad is loaded into the list
 * screen once the list is built, and its AdView follows the activity's pause and destroy
 * callbacks.
 */
package com.ixlefen.kol.egzorcystasoundboatd;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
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

public class core extends AppCompatActivity {

    /**
     * Static, so one player is shared by every instance of this activity. play() releases it and
     * assigns a new one on each tap.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    boolean isPlaying = false;
    private final static int WRITE_SETTINGS = 1;
    private FrameLayout adContainerView;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private AdView adView;
    private EditText mEditBody;
    private TextView pasek;

    //Lista ulubionych
    List<String> ListaUlubionych;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListaUlubionych = new ArrayList<>();
        // The list screen and the banner are built only when the intent carries extras. Without
        // extras no content view is set here, and adView stays null.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            Gen(extras.getString("Filtr"));
        }
        try {
            // Favourites are loaded after Gen. This works because the click listeners read
            // ListaUlubionych only when tapped.
            Odczytulubionych();
        } catch (Exception ex) {
            Powiadomienie("Nie udało się wczytać Ulubionych. \n Kod błędu: " + ex);
        }
    }

    public int poprzednia = 0;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloaded on every resume so that the in-memory list matches what is in the
            // preferences file, which can be rewritten while this activity is in the background.
            Odczytulubionych();
        } catch (Exception ex) {
            Powiadomienie("Nie udało się wczytać Ulubionych. \n Kod błędu: " + ex);
        }


        // Resume the AdView.
        if (adView != null) {
            // adView is null until loadBanner has run, so the checks here and in onPause and
            // onDestroy guard against the case without extras.
            adView.resume();
        }
    }


    String udostempnij = "sampl";
    InputStream udostempnijRes;
    String Urldoapki = "";

    public void udostempnij(InputStream udostempnijRes, String udostempnij) {
        // Hands the raw stream and the name to ObslugaPlikuw and passes this activity as both of
        // the last two arguments.
        new ObslugaPlikuw().udostempnij(udostempnijRes, udostempnij, this, this);
    }


    public void play(int w) {
        try {
            // The previous player is stopped and reset only if it is still playing. Either way it
            // is released before it is replaced.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();

            }
            mediaPlayer.release();
            // w is an R.raw id found by reflection in Gen. create builds a player that is already
            // prepared for that resource, so start can follow at once.
            mediaPlayer = MediaPlayer.create(this, w);
            mediaPlayer.start();
        } catch (Exception ess) {
            // Any failure, such as a missing resource that makes create return null and start
            // throw, is shown to the user in a snackbar rather than crashing.
            Powiadomienie("Błąd powiadom twórcę!!! " + ess);
        }
    }

    public void Powiadomienie(String tekst) {
        Snackbar.make(findViewById(android.R.id.content), tekst, Snackbar.LENGTH_LONG)
                .setDuration(20000)
                .setAction("Action", null).show();
    }

    private boolean checkSystemWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean retVal = true;
            if (!Settings.System.canWrite(this)) {
                // When writing is not allowed, this opens the system screen and returns false at
                // once. The caller then does nothing, so the user has to tap the option again
                // after granting.
                retVal = false;
                openAndroidPermissionsMenu();
            }
            return retVal;
        }
        // Below Android M the permission is granted at install.
        return true;
    }

    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            i.setData(Uri.parse("package:" + getPackageName()));
            startActivity(i);
        }
    }

    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 1;

    public void ustawdzwonek(int pobrana, int typ) {
        // Everything below runs only when system settings may be written. Otherwise the tap ends
        // silently after the settings screen has opened.
        if (checkSystemWritePermission()) {

            try {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_SETTINGS},
                            WRITE_SETTINGS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                RingtoneManager.setActualDefaultRingtoneUri(
                        this, typ,
                        Uri.parse("android.resource://"
                                + getPackageName() + "/" + pobrana));

                // The toast appears only if setActualDefaultRingtoneUri returned without throwing.
                // Failures are only printed to the log.
                Toast.makeText(getApplicationContext(), "Ustawienie zapisanę ;)", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }


    public void Gen(String filtr) {
        // This replaces the whole content view, so each call builds a fresh list inside the
        // listscrol ScrollView.
        setContentView(R.layout.listpref);

        ScrollView scroll = findViewById(R.id.listscrol);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setPadding(8, 0, 0, 100);


        //---Przycisk
        Button ulubione = new Button(this);
        ulubione.setText("Ulubione");
        ulubione.setBackground(getResources().getDrawable(R.drawable.buutonulubione));
        //dodawanie przycisku od razu podpinam do aktywności
        ulubione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ulubiono = new Intent(core.this, Ulubione.class);
                // The same filter is forwarded so the favourites screen receives the category this
                // list was opened with.
                ulubiono.putExtra("Filtr", filtr);
                startActivity(ulubiono);
            }
        });
        layout.addView(ulubione);

        //--Reklamy
        adContainerView = findViewById(R.id.adContainerViewpref);
        try {
            // post defers loadBanner until the container view processes its message queue, which
            // is after this method has finished building the layout.
            adContainerView
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadBanner();
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every public static field of R.raw is a bundled sound. The field name is the only key
        // used to find the sound again, for playback, favourites and the ringtone URI.
        Field[] fields = R.raw.class.getFields();
        for (Field f : fields) {
            Log.d("appname", f.getName() + ":" + this.getResources().getIdentifier(f.getName(), "string", this.getPackageName()));
            // Lower-casing makes the filter match case-insensitive on the resource side only.
            // filtr itself is compared as given, so an upper-case filter matches nothing.
            final String win = f.getName().toLowerCase();

            if (win.contains(filtr)) {
                final Dekryptor dekryptor = new Dekryptor();

//BUTTONY
                Button knopf = new Button(this);
                // The button label and the name used when sharing come from Dekryptor.Dekryp
                // applied to the resource name.
                final String nazwa = dekryptor.Dekryp(win);
                knopf.setText(nazwa);
                // A weight of 2 lets the sound button take the spare width of the row, beside the
                // narrow ">>" button.
                knopf.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 2.0f));
                knopf.setPadding(0, 8, 8, 8);
                knopf.setBackground(getResources().getDrawable(R.drawable.buttongen));

//ANIMACJA PRZYCISKU
                final Animation animTextMenu = AnimationUtils.loadAnimation(this, R.anim.button_text_animation);
//ODTWARZANIE PLIKU RAW
                knopf.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        v.startAnimation(animTextMenu);
                        try {
                            // The id is looked up by name again on each tap, not stored when the
                            // row is built. A name that does not resolve skips playback without
                            // any message.
                            Field field = R.raw.class.getField(win);
                            int w = field.getInt(null);
                            play(w);
                        } catch (NoSuchFieldException noSuchFieldException) {
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }


                    }
                });
                TableLayout tab = new TableLayout(this);
                TableRow tableRow = new TableRow(this);
                tableRow.addView(knopf);

//Ustawienia główna ikoną
                Button settings = new Button(this);
                settings.setBackground(getResources().getDrawable(R.drawable.adermenubutton));

                settings.setText(">>");
                settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Field field = R.raw.class.getField(win);
                            // The raw id is captured once per sheet opening and is shared by every
                            // action handler in the sheet.
                            final int soun = field.getInt(null);


                            final BottomSheetDialog shetDialog = new BottomSheetDialog(core.this, R.style.Theme_Design_BottomSheetDialog);
                            View shetview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_akcji, findViewById(R.id.action));

                            Button udostempnij = shetview.findViewById(R.id.Udostempnij);
                            udostempnij.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    udostempnij(getResources().openRawResource(soun), nazwa);
                                    shetDialog.dismiss();
                                }
                            });

                            final TextView nametext = shetview.findViewById(R.id.NameTex);
                            final ImageButton telefon = shetview.findViewById(R.id.telefon);
                            final ImageButton Powiad = shetview.findViewById(R.id.Powiadomienie);
                            final ImageButton wiado = shetview.findViewById(R.id.wiadomosc);
                            final ImageButton budzik = shetview.findViewById(R.id.budzik);

                            final ToggleButton ulubione = shetview.findViewById(R.id.ulubione);
                            nametext.setText(nazwa);

                            ulubione.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The toggle acts on list membership, not on the button's
                                    // checked state. Each tap adds or removes the name, saves it
                                    // to preferences and closes the sheet.
                                    if (ListaUlubionych.contains(win)) {
                                        UsunZulubionych(win);
                                    } else {
                                        DodajDoulubionych(win);
                                    }
                                    shetDialog.dismiss();
                                }
                            });

                            telefon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(soun, RingtoneManager.TYPE_RINGTONE);
                                    shetDialog.dismiss();
                                }
                            });
                            Powiad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(soun, RingtoneManager.TYPE_NOTIFICATION);
                                    shetDialog.dismiss();
                                }
                            });
                            wiado.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This passes the literal 8 as the ringtone type, where the
                                    // other three buttons use named RingtoneManager constants.
                                    ustawdzwonek(soun, 8);
                                    shetDialog.dismiss();
                                }
                            });
                            budzik.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ustawdzwonek(soun, RingtoneManager.TYPE_ALARM);
                                    shetDialog.dismiss();
                                }
                            });
                            AdView share = shetview.findViewById(R.id.adViewShare);
                            // Create an ad request.
                            AdRequest adRequestshare = new AdRequest.Builder().build();
                            // Start loading the ad in the background.
                            share.loadAd(adRequestshare);

                            shetDialog.setContentView(shetview);
                            shetDialog.show();
                            // The toggle is checked only after the sheet is shown, to reflect the
                            // current favourites. A sheet is inflated new on each opening, so it
                            // starts unchecked for names that are not favourites.
                            if (ListaUlubionych.contains(win)) {
                                ulubione.setChecked(true);
                            }

                        } catch (NoSuchFieldException noSuchFieldException) {
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });


                tableRow.addView(settings);
                tableRow.setGravity(Gravity.CENTER);
                tab.setPadding(5, 20, 5, 5);
                tab.addView(tableRow);
                layout.addView(tab);
            }
        }

        scroll.addView(layout);

    }

    //lista ulubioncyh skryptów
    void DodajDoulubionych(String nazwa) {
        try {
            // Duplicates are not checked here. The sheet calls this only when the name is absent,
            // so the list normally holds each name once.
            ListaUlubionych.add(nazwa);
            Zapisulubionych();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void UsunZulubionych(String nazwa) {
        try {
            // remove(Object) drops only the first matching entry. A name not in the list leaves it
            // unchanged, but the list is still saved.
            ListaUlubionych.remove(nazwa);
            Zapisulubionych();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void Zapisulubionych() {

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                "PREFERENCJE_ULUBIONE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String temp = "";

        // Each entry is prefixed with a newline. For ["abc", "def"] the saved string is
        // "\nabc\ndef", and an empty list saves "".
        for (int i = 0; i < ListaUlubionych.size(); i++) {
            temp = temp + "\n" + ListaUlubionych.get(i);
        }


        editor.putString("Lista Ulubionych", temp);
        // On commit, SharedPreferences applies clear before any puts from the same editor,
        // whatever order they were called in. The new list is therefore kept, and any other keys
        // in this file are erased.
        editor.clear();
        // commit writes synchronously, so a following Odczytulubionych call already sees the new
        // string.
        editor.commit();

    }

    void Odczytulubionych() {
        SharedPreferences sharedPref = getSharedPreferences(
                "PREFERENCJE_ULUBIONE", Context.MODE_PRIVATE);
        // A missing key reads as "", which gives an empty list.
        String Odczyt = sharedPref.getString("Lista Ulubionych", "");

        // Because of the leading newline, splitting always yields an empty first element, and
        // splitting "" yields [""]. Empty elements are skipped, so no save adds a blank entry.
        String[] listaOpcji = Odczyt.split("\n");

        // The list is cleared before refilling so that repeated calls, one from onCreate and one
        // from onResume, do not duplicate entries.
        ListaUlubionych.clear();
        for (int i = 0; i < listaOpcji.length; i++)
            if (!listaOpcji[i].isEmpty()) ListaUlubionych.add(listaOpcji[i]);

    }

 /** Called when leaving the activity. */
    @Override
    public void onPause() {
        if (adView != null) {
            // Pauses the ad while the activity is not in the foreground, before the superclass
            // handles the pause.
            adView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (adView != null) {
            // Releases the ad view before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    /** Determine the size of the banner ad. */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The width is converted from pixels to density-independent pixels, because the adaptive
        // size expects dp. For example, 1080 px at density 2.625 gives (int) 411.43, which is 411.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBanner() {
        // A new AdView is created on each call, and removeAllViews drops any earlier one from the
        // container, so the container holds only one banner.
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // The ad size is set before loadAd, because the request needs a size to fill.
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


}
