/*
 * Drives the app under Robolectric the way a user would, starting from MainActivity. Each test
 * builds an activity, clicks buttons found by their visible label, follows the intent the click
 * starts into core or Ulubione, and checks players, dialogs, preferences, files and system
 * settings. The helpers category and sheet chain these steps so that a test can open a category
 * and then a sound's action sheet. Tests observe playback through the static mediaPlayer fields of
 * MainActivity, core and Ulubione. Favourites live in the "PREFERENCJE_ULUBIONE" preferences under
 * "Lista Ulubionych", as resource names each preceded by a newline.
 */
package com.ixlefen.kol.egzorcystasoundboatd;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app offers, each used as a user uses it, from the launcher's activity on. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardTest {
    /** Each category's button label in the main menu, and the key that it hands on. */
    private static final String[][] CATEGORIES = {{"Diabły", "diably"}, {"Egzorcysta", "egzorcysta"},
            {"Ks. Natan", "ks"}, {"Marcinek", "marcinek"}, {"Inne", "inne"}, {"Belzedup", "belzedup"},
            {"Domino", "domino"}};

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's player knows every source, as a real one knows a bundled mp3. */
    @Before
    public void player() {
        // ShadowMediaPlayer fails on a source it has no MediaInfo for, so this provider gives
        // every source a 1000 ms duration and no preparation delay. It is set again before each
        // test because errorsShowASnackbarInsteadOfACrash replaces it with one that returns null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void startShowsTheMainMenu() {
        // Resolving the launch intent checks that the manifest's launcher entry is MainActivity,
        // not just that MainActivity can be built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs work posted to the main thread during setup, so the checks below see the finished
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(menu.findViewById(R.id.textView).isSelected());
        for (String[] category : CATEGORIES) {
            // The category label is the assertion message, so a failure names the category whose
            // button is missing.
            assertNotNull(category[0], button(menu, category[0]));
            assertNotNull(category[0], button(menu, "Losuj: " + category[0]));
        }
        assertNotNull(button(menu, "Zamknij"));
        assertNotNull(button(menu, "Forum"));
        assertTrue(menu.getSupportActionBar().isShowing());
        ViewGroup banner = menu.findViewById(R.id.ad_view_menu);
        // The banner container must hold exactly one child, an AdView; a second or missing banner
        // fails here.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void categoryListsItsSoundsAndPlaysOne() {
        for (String[] category : CATEGORIES) {
            // Opening each category once checks that each menu button starts core with its own
            // filter key.
            category(category[0], category[1]);
        }
        core list = category("Diabły", "diably");

        // The scroll view's single child holds the rows: row 0 is the "Ulubione" button, and each
        // later row wraps a layout whose first child plays the sound and whose second child is
        // ">>".
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.listscrol)).getChildAt(0);
        assertEquals("Ulubione", ((Button) rows.getChildAt(0)).getText().toString());
        Set<String> labels = new TreeSet<>();
        for (int i = 1; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            labels.add(((Button) row.getChildAt(0)).getText().toString());
            assertEquals(">>", ((Button) row.getChildAt(1)).getText().toString());
        }
        // Labels begin with a space, and the TreeSet makes the check independent of row order.
        assertEquals(new TreeSet<>(Arrays.asList(" ogień", " piekło", " śmiech")), labels);

        button(list, " piekło").performClick();
        assertTrue(core.mediaPlayer.isPlaying());
        assertEquals("diably_piekllo", played(core.mediaPlayer));
        MediaPlayer first = core.mediaPlayer;
        button(list, " ogień").performClick();
        assertEquals("diably_ogienn", played(core.mediaPlayer));
        // The earlier player ends in END, so switching sounds must release the old player rather
        // than leave it playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void randomButtonsPlayEverySoundOfTheirCategoryAndNoOther() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String[] category : CATEGORIES) {
            Set<String> sounds = new TreeSet<>();
            // Expected sounds are the raw resources whose names contain the key, for example
            // diably_ssmiech for "diably"; this is a substring match, not a prefix match.
            for (Field sound : R.raw.class.getFields()) {
                if (sound.getName().contains(category[1])) {
                    sounds.add(sound.getName());
                }
            }
            Set<String> heard = new TreeSet<>();
            // The check is probabilistic: for a three-sound category, the chance that some sound
            // stays unheard after 100 presses is at most 3·(2/3)^100, about 7e-18.
            for (int press = 0; press < 100; press++) {
                MediaPlayer before = MainActivity.mediaPlayer;
                button(menu, "Losuj: " + category[0]).performClick();
                heard.add(played(MainActivity.mediaPlayer));
                // Each press must release the player from the press before.
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
            }
            assertEquals(sounds, heard);
        }
    }

    @Test
    public void actionSheetShowsTheSoundAndItsActions() {
        Dialog sheet = sheet(category("Diabły", "diably"), " śmiech");

        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        assertEquals(" śmiech", ((TextView) sheet.findViewById(R.id.NameTex)).getText().toString());
        for (int action : new int[]{R.id.Udostempnij, R.id.telefon, R.id.Powiadomienie, R.id.wiadomosc,
                R.id.budzik, R.id.adViewShare}) {
            assertNotNull(sheet.findViewById(action));
        }
        // No favourites are stored at the start of a test, so the toggle starts unchecked.
        assertFalse(((ToggleButton) sheet.findViewById(R.id.ulubione)).isChecked());
    }

    @Test
    public void favouriteIsSavedListedPlayedAndRemoved() {
        core list = category("Diabły", "diably");
        sheet(list, " śmiech").findViewById(R.id.ulubione).performClick();
        sheet(list, " ogień").findViewById(R.id.ulubione).performClick();
        // Each toggled sound appends a newline plus its resource name, in click order.
        assertEquals("\ndiably_ssmiech\ndiably_ogienn", favourites().getString("Lista Ulubionych", ""));
        // Reopening the sheet reads the stored list back, so the toggle now shows as checked.
        assertTrue(((ToggleButton) sheet(list, " śmiech").findViewById(R.id.ulubione)).isChecked());

        button(list, "Ulubione").performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The favourites screen receives the same filter key as the category it was opened from.
        assertEquals("diably", intent.getStringExtra("Filtr"));
        Ulubione favourites = Robolectric.buildActivity(Ulubione.class, intent).setup().get();
        button(favourites, " śmiech").performClick();
        assertEquals("diably_ssmiech", played(Ulubione.mediaPlayer));

        ToggleButton toggle = sheet(favourites, " śmiech").findViewById(R.id.ulubione);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // Unchecking removes only that entry together with its leading newline.
        assertEquals("\ndiably_ogienn", favourites().getString("Lista Ulubionych", ""));
        // The rows stay as they were drawn, and the one left still plays its own sound.
        button(favourites, " ogień").performClick();
        assertEquals("diably_ogienn", played(Ulubione.mediaPlayer));
    }

    @Test
    public void favouritesOfACategoryWithNoneShowThePlaceholder() {
        // commit writes synchronously, so the value is stored before the activity reads it.
        favourites().edit().putString("Lista Ulubionych", "\ndiably_ssmiech").commit();
        Ulubione favourites = Robolectric.buildActivity(Ulubione.class,
                new Intent(app, Ulubione.class).putExtra("Filtr", "domino")).setup().get();

        // The stored favourite belongs to "diably", so the "domino" filter hides it and the
        // placeholder text is shown.
        assertNull(button(favourites, " śmiech"));
        assertTrue(views(favourites).stream().anyMatch(view -> view instanceof TextView
                && ((TextView) view).getText().toString().contains("Nie dodałeś jeszcze")));
    }

    @Test
    public void favouriteWithNoSoundIsReportedAndDropped() {
        favourites().edit().putString("Lista Ulubionych", "\ndiably_usuniety\ndiably_ssmiech").commit();
        Ulubione favourites = Robolectric.buildActivity(Ulubione.class,
                new Intent(app, Ulubione.class).putExtra("Filtr", "diably")).setup().get();

        // An entry with no matching raw resource still gets a row, labelled " usuniety".
        button(favourites, " usuniety").performClick();
        assertEquals("Nie ma takiego pliku!!", snackbar(favourites));
        // Only the broken entry is dropped, and the valid one after it is kept.
        assertFalse(favourites().getString("Lista Ulubionych", "").contains("diably_usuniety"));
        assertTrue(favourites().getString("Lista Ulubionych", "").contains("diably_ssmiech"));
    }

    @Test
    public void shareWritesTheSoundAndOffersIt() throws Exception {
        // Both storage permissions are granted; without them the share path asks for permission
        // instead, as the next test checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        core list = category("Diabły", "diably");
        sheet(list, " śmiech").findViewById(R.id.Udostempnij).performClick();

        // The copy goes into the hidden .CSOUNDS folder on external storage and is named after the
        // sound's label, leading space included.
        File file = new File(Environment.getExternalStorageDirectory(), ".CSOUNDS/ śmiech.mp3");
        try (InputStream sound = app.getResources().openRawResource(R.raw.diably_ssmiech)) {
            // The written file must match the raw resource byte for byte.
            assertArrayEquals(sound.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutStorageAsksForItAndWritesNothing() {
        core list = category("Diabły", "diably");
        sheet(list, " śmiech").findViewById(R.id.Udostempnij).performClick();

        // Only the read permission is requested, even though sharing writes a file.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(list).getLastRequestedPermission().requestedPermissions);
        assertTrue(snackbar(list).startsWith("Aby korzystać z funkcji udostępniania"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".CSOUNDS/ śmiech.mp3").exists());
    }

    @Test
    public void ringtoneButtonsStoreTheSound() {
        core list = category("Diabły", "diably");
        // The expected ringtone is the sound's android.resource URI built from its numeric
        // resource id.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.diably_ssmiech);
        int[][] buttons = {{R.id.telefon, RingtoneManager.TYPE_RINGTONE},
                {R.id.Powiadomienie, RingtoneManager.TYPE_NOTIFICATION}, {R.id.budzik, RingtoneManager.TYPE_ALARM}};
        // Each button pairs with the RingtoneManager type it must set: phone call, notification or
        // alarm.
        for (int[] button : buttons) {
            sheet(list, " śmiech").findViewById(button[0]).performClick();
            assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(app, button[1]));
            assertEquals("Ustawienie zapisanę ;)", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void ringtoneWithoutWriteSettingsOpensTheSystemScreenAndStoresNothing() {
        // Setting the write-settings app-op to MODE_ERRORED for this app's uid makes the ringtone
        // path treat system settings as not writable.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        core list = category("Diabły", "diably");
        sheet(list, " śmiech").findViewById(R.id.telefon).performClick();

        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The settings screen is opened for this package, and no ringtone has been stored.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void forumOpensTheForumPage() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        button(menu, "Forum").performClick();

        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address must match exactly, including the trailing slash.
        assertEquals(Uri.parse("https://soundboard.example/Forum/"), page.getData());
    }

    @Test
    public void closeAndASecondBackPressLeave() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        button(menu, "Zamknij").performClick();
        assertTrue(menu.isFinishing());

        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(menu);
        // One back press only warns and leaves the activity running; the second press must finish
        // it.
        assertEquals("Wciśnij jeszcze raz, aby zamknąć!", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        back(menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void errorsShowASnackbarInsteadOfACrash() {
        // An int stored under the string key makes getString throw ClassCastException, so loading
        // favourites fails while core starts.
        favourites().edit().putInt("Lista Ulubionych", 1).commit();
        core list = category("Diabły", "diably");
        assertTrue(snackbar(list).startsWith("Nie udało się wczytać Ulubionych."));

        // A provider that returns null makes setting any data source fail, which exercises the
        // playback error path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        button(list, " śmiech").performClick();
        assertTrue(snackbar(list).startsWith("Błąd powiadom twórcę!!! "));
        // The failed play leaves no player behind; the next test's app, like a restarted one,
        // begins with a new one.
        core.mediaPlayer = new MediaPlayer();
    }

    /** Opens the category of that button from the main menu, as the menu starts it. */
    private core category(String label, String filter) {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        button(menu, label).performClick();
        // The test starts core from the intent the menu built, so the extras it receives are the
        // menu's own.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(core.class.getName(), intent.getComponent().getClassName());
        assertEquals(filter, intent.getStringExtra("Filtr"));
        return Robolectric.buildActivity(core.class, intent).setup().get();
    }

    /** Taps ">>" beside the sound and returns the sheet that opens. */
    private Dialog sheet(Activity activity, String sound) {
        Button play = button(activity, sound);
        // The ">>" button is the sibling right after the sound button in the same row; if no
        // button has that label, play is null and this throws.
        ViewGroup row = (ViewGroup) play.getParent();
        row.getChildAt(row.indexOfChild(play) + 1).performClick();
        // Returns the most recently shown dialog, which is the sheet only if the click opened one.
        return ShadowDialog.getLatestDialog();
    }

    private static void back(Activity activity) {
        // Sends both halves of a key press, down then up, as a device does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private SharedPreferences favourites() {
        // Opens the preferences file that the app stores favourites in.
        return app.getSharedPreferences("PREFERENCJE_ULUBIONE", Context.MODE_PRIVATE);
    }

    private String played(MediaPlayer player) {
        // Maps the player's resource id back to its entry name, for example R.raw.diably_ssmiech
        // to "diably_ssmiech"; it works only for players created from a resource id.
        return app.getResources().getResourceEntryName(shadowOf(player).getSourceResId());
    }

    private String snackbar(Activity activity) {
        // Advances the clock by one second so the posted snackbar gets attached; if no snackbar is
        // shown, text is null and this throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    private static Button button(Activity activity, String label) {
        // Finds the first Button in breadth-first order whose text equals the label exactly, so
        // leading spaces count; returns null if there is none.
        return (Button) views(activity).stream().filter(view -> view instanceof Button
                && ((Button) view).getText().toString().equals(label)).findFirst().orElse(null);
    }

    /** Every view of the activity's window. */
    private static List<View> views(Activity activity) {
        // Breadth-first walk that appends children while iterating. An index loop is used because
        // an iterator would throw ConcurrentModificationException as the list grows.
        List<View> views = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int child = 0; child < group.getChildCount(); child++) {
                    views.add(group.getChildAt(child));
                }
            }
        }
        return views;
    }
}
