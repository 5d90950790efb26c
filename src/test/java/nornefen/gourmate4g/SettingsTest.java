/*
 * Robolectric tests for SettingView, opened after a MainView has set up AppState. They drive it as
 * a user would, by clicking preferences, dialog buttons and the toolbar arrow. pages() gives the
 * fragment back stack, and top() takes its last entry as the page on screen. openHeader and edit
 * click through the header rows and the text dialogs. Results are checked in AppState,
 * preferences, the clipboard, log files, the image cache table and directory, toasts and started
 * intents.
 */
package nornefen.gourmate4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import nornefen.cloudpos.android_client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppState;
import app.core.BitmapCache;
import app.core.Logger;
import app.core.MultiChoiceListener;
import app.core.Util;

/**
 * Settings screen (issue 6): SettingView opened over MainView, its header page, sub-pages, back
 * navigation, the WS_ADDR editor and the log viewer / log clearing on the Log page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The activity under test, rebuilt before each test.
     */
    private SettingView setting;

    @Before
    public void openSettings() {
        // MainView builds AppState (resetApp) the way the app starts; SettingView then opens over it.
        Robolectric.buildActivity(MainView.class).setup();
        // The MainView has to be set up first; SettingView then reads the AppState that it built.
        ActivityController<SettingView> controller = Robolectric.buildActivity(SettingView.class).setup();
        idle();
        setting = controller.get();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper, and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Fragment> pages() {
        // Fragments come back in the order they were added, so the newest page is last.
        return setting.getSupportFragmentManager().getFragments();
    }

    private PreferenceFragmentCompat top() {
        List<Fragment> list = pages();
        // The last fragment is taken as the visible page; the cast fails if it is not a preference
        // page.
        return (PreferenceFragmentCompat) list.get(list.size() - 1);
    }

    private String title() {
        return String.valueOf(setting.getSupportActionBar().getTitle());
    }

    /** Clicks the header with the given title on the root page, as a tap on its row does. */
    private void openHeader(int titleId) {
        PreferenceScreen screen = top().getPreferenceScreen();
        String wanted = setting.getString(titleId);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // contentEquals compares the text, since a title is a CharSequence and may not be a
            // String.
            if (wanted.contentEquals(screen.getPreference(i).getTitle())) {
                screen.getPreference(i).performClick();
                idle();
                return;
            }
        }
        // Fails the test with the header's text when no row matches.
        throw new AssertionError("no header " + wanted);
    }

    @Test
    public void headerPageListsSevenPagesAndOneOpensWithItsTitle() {
        assertEquals("Setting", title());
        PreferenceScreen headers = top().getPreferenceScreen();
        // Exactly seven header rows, each naming the fragment class that it opens.
        assertEquals(7, headers.getPreferenceCount());
        for (int i = 0; i < 7; i++) {
            assertNotNull(headers.getPreference(i).getFragment());
        }

        openHeader(R.string.pref_header_operation);

        // Opening a header adds a second page and hides the root page behind it.
        assertEquals(2, pages().size());
        assertEquals("Operations", title());
        assertTrue(top() instanceof SettingView.ToolsPreferenceFragment);
        assertTrue(pages().get(0).isHidden());
        assertNotNull(top().findPreference("CLEAR_CACHED_IMAGES"));

        // a page opened from a sub-page hides that sub-page, the one on screen
        Preference nested = new Preference(top().getPreferenceManager().getContext());
        nested.setFragment(SettingView.DebugPreferenceFragment.class.getName());
        top().getPreferenceScreen().addPreference(nested);
        nested.performClick();
        idle();
        assertEquals(3, pages().size());
        assertEquals("Debug", title());
        // The sub-page that was showing, at index 1, is hidden in its turn.
        assertTrue(pages().get(1).isHidden());
    }

    @Test
    public void multiChoiceClickSetsTheStateOfItsItem() {
        ArrayList<Boolean> checked = new ArrayList<>(Arrays.asList(false, false));
        // The listener writes into the given list, so the test can read each item's state there.
        MultiChoiceListener listener = new MultiChoiceListener(checked);
        listener.onClick(null, 0, true);
        listener.onClick(null, 1, true);
        // The later false for index 0 replaces the earlier true, leaving false, true.
        listener.onClick(null, 0, false);
        assertEquals(Arrays.asList(false, true), checked);
    }

    @Test
    public void backReturnsAPageThenFinishesWithResultOk() {
        openHeader(R.string.pref_header_debug);
        assertEquals("Debug", title());

        // The toolbar's arrow goes back one page.
        ImageButton arrow = null;
        // The toolbar's navigation arrow is the ImageButton child; if there were several, the last
        // one would be kept.
        for (int i = 0; i < setting.toolbar.getChildCount(); i++) {
            View child = setting.toolbar.getChildAt(i);
            if (child instanceof ImageButton) arrow = (ImageButton) child;
        }
        assertNotNull(arrow);
        arrow.performClick();
        idle();
        assertEquals(1, pages().size());
        // Going back removes the Debug page and shows the root page again without finishing the
        // activity.
        assertFalse(pages().get(0).isHidden());
        assertEquals("Setting", title());
        assertFalse(setting.isFinishing());

        // From the header page, back leaves settings with RESULT_OK.
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        // Leaving from the root page sets RESULT_OK on the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }

    /** Types text into the EditTextPreference dialog of key and presses OK. */
    private void edit(String key, String text) {
        Preference pref = top().findPreference(key);
        pref.performClick();
        idle();
        // This tag is where the preference library puts its dialog fragment, which is how the open
        // text dialog is found.
        DialogFragment df = (DialogFragment) setting.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) df.getDialog();
        // android.R.id.edit is the text field inside an EditTextPreference dialog.
        EditText field = dialog.findViewById(android.R.id.edit);
        field.setText(text);
        // The positive button saves the text and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void wsAddrEditReachesServerListAndAccessCodeShowsStars() {
        openHeader(R.string.pref_header_general);
        assertEquals("General", title());
        // WS_ACCESS_CODE was never saved: the page still opens and shows an empty summary.
        assertEquals("", String.valueOf(top().findPreference("WS_ACCESS_CODE").getSummary()));

        // Two addresses in one value, separated by a semicolon.
        edit("WS_ADDR", "http://127.0.0.1:8081/interface.php;http://localhost:8082/");

        // Each entry becomes a base address ending in a slash: the first loses its "interface.php"
        // path, and the second stays as it was.
        assertEquals(Arrays.asList("http://127.0.0.1:8081/", "http://localhost:8082/"), AppState.serverSelector.servers);
        // The preference still holds the raw text exactly as typed.
        assertEquals("http://127.0.0.1:8081/interface.php;http://localhost:8082/", Util.getStringPref("WS_ADDR", ""));

        // An info row copies its summary to the clipboard when tapped.
        Preference model = top().findPreference("DEVICE_MODEL");
        // Tapping an info row copies its summary to the clipboard.
        model.performClick();
        ClipboardManager clipboard = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(model.getSummary()), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        edit("WS_ACCESS_CODE", "2468");
        assertEquals("2468", Util.getStringPref("WS_ACCESS_CODE", ""));
        // The code is stored as typed but shown masked: four characters give four stars.
        assertEquals("****", String.valueOf(top().findPreference("WS_ACCESS_CODE").getSummary()));
    }

    private File writeLog(String name, String text) throws Exception {
        File dir = new File(Logger.logDirectory);
        // The directory may not exist yet in a fresh test environment.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // Written as UTF-8 so that the viewer's output can be compared byte for byte.
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void logListOpensChosenFileInLogViewer() throws Exception {
        writeLog("all_2026_01_02.log", "2026-01-02 10:00:00:000 - [error] - boom\r\n");
        openHeader(R.string.pref_header_log);
        top().findPreference("VIEW_LOG").performClick();
        idle();

        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        ListView items = list.getListView();
        // Finds the row that lists the new file; row stays -1 if the file is not listed.
        int row = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("all_2026_01_02.log".equals(items.getAdapter().getItem(i))) row = i;
        }
        items.performItemClick(null, row, row);

        // The tap starts LogViewerView, and its intent carries the chosen file.
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(LogViewerView.class.getName(), intent.getComponent().getClassName());
        LogViewerView viewer = Robolectric.buildActivity(LogViewerView.class, intent).setup().get();
        assertFalse(viewer.isFinishing());
        // The viewer shows the file text as it is, including the CRLF line ending.
        assertEquals("2026-01-02 10:00:00:000 - [error] - boom\r\n",
                ((TextView) viewer.findViewById(R.id.text_view)).getText().toString());

        // A name that leaves the log directory is not read: the viewer closes.
        Intent outside = new Intent(setting, LogViewerView.class).putExtra("log_file_name", "../x.log");
        // A name that points outside the log directory makes the viewer finish at once without
        // showing anything.
        assertTrue(Robolectric.buildActivity(LogViewerView.class, outside).setup().get().isFinishing());
    }

    @Test
    public void clearAllAsksThenRemovesTheLogFiles() throws Exception {
        File log = writeLog("all_2026_01_03.log", "line\r\n");
        openHeader(R.string.pref_header_log);
        top().findPreference("CLEAR_ALL_LOG_NOW").performClick();
        idle();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(log.exists());
        // The neutral button is the one that carries out the clearing.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        assertFalse(log.exists());
        // The whole log directory is removed, not just the file inside it.
        assertFalse(new File(Logger.logDirectory).exists());
    }

    @Test
    public void clearCachedImagesAsksThenEmptiesTableAndDirectory() throws Exception {
        // A cache file and a table row share the hash "abc", which sets up both stores that the
        // clearing has to empty.
        File cached = new File(BitmapCache.CACHE_DIR, "abc");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        ContentValues row = new ContentValues();
        row.put("imac_url_hash", "abc");
        AppState.databaseHelper.getWritableDatabase().insert("hero_image_caches", null, row);
        openHeader(R.string.pref_header_operation);

        Preference clear = top().findPreference("CLEAR_CACHED_IMAGES");
        clear.performClick();
        idle();
        // The clearing takes effect only after the dialog is confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(cached.exists());
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(
                AppState.databaseHelper.getReadableDatabase(), "hero_image_caches"));
        // A toast reports that the cache was cleared.
        assertEquals(setting.getString(R.string.all_cached_image_files_are_cleared_successfully), ShadowToast.getTextOfLatestToast());
    }
}
