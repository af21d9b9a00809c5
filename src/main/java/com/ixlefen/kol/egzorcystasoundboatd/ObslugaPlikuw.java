/*
 * Copies a sound stream into a hidden folder on external storage as an .mp3 and offers that file
 * to other apps through a share chooser. udostempnij drives the flow and first requests storage
 * access through Dostempdopamienci. If write access is already granted, it has makeOutSide write
 * the file and then sends a file Uri with ACTION_SEND. Otherwise Powiadomienie shows a Snackbar
 * asking for room for the temporary file.
 */
package com.ixlefen.kol.egzorcystasoundboatd;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class ObslugaPlikuw

{

    private static final int WRITE_SETTINGS = 1;
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

    public void udostempnij(InputStream plik, String udostempnij, Context context, Activity activity) {
        // Permission requests are asynchronous, so the check below still sees the state from
        // before this request. On a first call without access, sharing is skipped and the message
        // is shown.
        Dostempdopamienci(context,activity);
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) //sprawdzam czy mam miejsce na pliki
        {
            makeOutSide(udostempnij, plik, context);
            try
            {
                // From Android N, a file Uri inside an intent throws. The hidden StrictMode
                // method, reached by reflection, turns that check off, and any failure here is
                // only printed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This path must match the one makeOutSide wrote: the .CSOUNDS folder and the same
                // title with .mp3.
                Uri filePath = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/.CSOUNDS/" + udostempnij + ".mp3"));
                Intent share =  new Intent(Intent.ACTION_SEND).setType("audio/mp3");
                share.putExtra(Intent.EXTRA_STREAM, filePath);
                context.startActivity(Intent.createChooser(share,"Udostępnij!"));
            } catch (Exception e) {
                Powiadomienie("Wewnętrzny błąd systemu!!! Jeżeli android 9 wciąż nad tym pracujemy :(", activity);
            }
        }
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            Powiadomienie("Aby korzystać z funkcji udostępniania aplikacja potrzebuję miejsca na plik tymczasowy!",activity);}
    }
    /**
     * Writes the stream to .CSOUNDS/<title>.mp3, overwriting any file with that title. It closes
     * the stream, so the caller must not reuse it.
     */
    public void makeOutSide(String tytulZapisu, InputStream plik, Context context) {
        File sampleFolder = new File(Environment.getExternalStorageDirectory()+"/.CSOUNDS/");
        if(!sampleFolder.exists())
        {
            sampleFolder.mkdir();
        }
        try {
            // The buffer is sized by available() and filled by a single read call.
            byte[] buffer = new byte[plik.available()];
            plik.read(buffer);
            plik.close();

            File myFile = new File(Environment.getExternalStorageDirectory().toString()+"/.CSOUNDS/"+tytulZapisu+".mp3");
            FileOutputStream myOutWriter = new FileOutputStream(myFile.getPath());
            myOutWriter.write(buffer);
            myOutWriter.close();
        } catch (Exception e)
        {
            Toast.makeText(context, "Błąd zapisu pliku tymczasowego" + e.toString(), Toast.LENGTH_SHORT).show(); // Should pop up if there
            // was a problem.
        }
    }

    /**
     * Asks for write and then read storage access, each only if not yet granted, and both with
     * request code 1.
     */
    public void Dostempdopamienci(Context context, Activity activity) {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) //sprawdzam czy mam miejsce na pliki
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)// jeże
            // nie mam to popros
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
    }
    public void Powiadomienie(String co, Activity activity) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), co, Snackbar.LENGTH_LONG).setDuration(20000).setAction("Action", null); //Informacja
        snackbar.show();
    }
}
