/*
 * Robolectric tests that drive the browser's menu dialog one option at a time and check what each
 * option leaves behind: WebView shadow call counts, rows in the history content provider, started
 * intents, pinned shortcuts, WebView settings and request headers. Every test opens its own
 * activity on a page, then goes through choose, which clicks the menu button and picks a list row.
 * Started intents are read back with next in the order they were launched. The favorites and
 * history tests also launch the list screen that the menu's intent names, and click its first row
 * through chooseFirstEntry.
 */
package org.lineageos.jelly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lineageos.jelly.BrowserTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.PrintDocumentAdapter;
import android.view.ViewGroup;
import android.widget.ListView;

import com.iode.jelly.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import menu.MenuOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lineageos.jelly.favorite.FavoriteActivity;
import org.lineageos.jelly.history.HistoryActivity;
import org.lineageos.jelly.webview.WebViewExt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import store.HistoryContract;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /** Opens the menu from the URL bar and chooses option. */
    static void choose(MainActivity activity, MenuOption option) {
        // The row is picked by the enum's ordinal, so MenuOption's declaration order must match
        // the dialog's row order, or every test picks the wrong entry.
        activity.findViewById(R.id.menuButton).performClick();
        AlertDialog dialog = activity.menuDialog.dialog;
        assertTrue(dialog.isShowing());
        dialog.getListView().performItemClick(null, option.ordinal(), option.ordinal());
        // Every option must close the dialog, so each test can open it again with a new choose
        // call.
        assertFalse(dialog.isShowing());
    }

    static Intent next(MainActivity activity) {
        // Robolectric hands out started intents one at a time and removes each one it returns,
        // giving null once none are left, so each call reads the next launch in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void navigatesTheWebView() {
        MainActivity activity = start("https://example.com/", false);
        // After two pushes the shadow's current entry is "/next", so BACK can only reach "/" by
        // going back, and FORWARD returns to "/next".
        shadowOf(activity.getWebView()).pushEntryToHistory("https://example.com/");
        shadowOf(activity.getWebView()).pushEntryToHistory("https://example.com/next");
        choose(activity, MenuOption.BACK);
        assertEquals("https://example.com/", activity.getWebView().getUrl());
        choose(activity, MenuOption.FORWARD);
        assertEquals("https://example.com/next", activity.getWebView().getUrl());
        choose(activity, MenuOption.REFRESH);
        // Each option must call its WebView method exactly once. A double call would show up as 2
        // here.
        assertEquals(1, shadowOf(activity.getWebView()).getGoBackInvocations());
        assertEquals(1, shadowOf(activity.getWebView()).getGoForwardInvocations());
        assertEquals(1, shadowOf(activity.getWebView()).getReloadInvocations());
    }

    @Test
    public void addsThePageToFavoritesOnce() {
        MainActivity activity = start("https://example.com/", false);
        choose(activity, MenuOption.ADD_TO_FAVORITES);
        choose(activity, MenuOption.ADD_TO_FAVORITES);
        // Runs whatever the two choices posted to the main looper, so the inserts have finished
        // before the query.
        shadowOf(Looper.getMainLooper()).idle();
        Cursor favorites = activity.getContentResolver().query(HistoryContract.FAVORITES_URI, null, null, null, null);
        // The page was added twice but only one row exists, so a second add of the same URL must
        // not create a duplicate.
        assertEquals(1, favorites.getCount());
        favorites.moveToFirst();
        assertEquals("https://example.com/", favorites.getString(favorites.getColumnIndexOrThrow("url")));
        assertEquals(activity.getWebView().getTitle(), favorites.getString(favorites.getColumnIndexOrThrow("title")));
    }

    @Test
    public void sharesTheUrlAfterADelay() {
        MainActivity activity = start("https://example.com/", false);
        choose(activity, MenuOption.SHARE);
        // Nothing is launched at once. The chooser only appears after the main looper's clock has
        // moved 300 ms.
        assertNull(next(activity));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The two-argument getParcelableExtra needs API 33 or later.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("https://example.com/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void opensNewTabsIncognitoOnlyForTheIncognitoOption() {
        MainActivity activity = start("https://example.com/", false);
        choose(activity, MenuOption.NEW_TAB);
        Intent tab = next(activity);
        choose(activity, MenuOption.NEW_INCOGNITO_TAB);
        Intent incognito = next(activity);
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        // The defaults are the opposite of the expected values, so a missing extra fails too. With
        // true as the default, only an extra that is present and false passes.
        assertFalse(tab.getBooleanExtra("extra_incognito", true));
        assertTrue(incognito.getBooleanExtra("extra_incognito", false));
        // The flags must match exactly, so adding any other flag to the new-tab intent breaks this
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, tab.getFlags());
    }

    static Intent chooseFirstEntry(Class<? extends HistoryActivity> screen, Intent intent, String... expected) {
        // The screen is built from the intent the menu sent, so it sees the same extras the real
        // launch would carry.
        HistoryActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // This expects the list to be the only root view of the screen's content.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < expected.length; i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            assertEquals(expected[i], row.getString(row.getColumnIndexOrThrow("title")));
        }
        // Always clicks row 0, so the expected array must hold at least one title.
        list.performItemClick(null, 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void insert(MainActivity activity, android.net.Uri uri, String title, String url, Long timestamp) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // A null timestamp leaves the column out of the values entirely, instead of putting a null
        // into it.
        if (timestamp != null) {
            values.put("timestamp", timestamp);
        }
        activity.getContentResolver().insert(uri, values);
    }

    @Test
    public void listsFavoritesAndOpensTheChosenOne() {
        MainActivity activity = start("https://example.com/", false);
        insert(activity, HistoryContract.FAVORITES_URI, "Beta", "https://beta.example/", null);
        insert(activity, HistoryContract.FAVORITES_URI, "Alpha", "https://alpha.example/", null);
        choose(activity, MenuOption.FAVORITES);
        Intent screen = next(activity);
        assertEquals(FavoriteActivity.class.getName(), screen.getComponent().getClassName());
        // Beta was inserted before Alpha but comes second, so favorites must be listed by title
        // and not by insertion order.
        Intent opened = chooseFirstEntry(FavoriteActivity.class, screen, "Alpha", "Beta");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://alpha.example/", opened.getDataString());
    }

    @Test
    public void listsHistoryNewestFirstAndOpensTheChosenEntry() {
        MainActivity activity = start("https://example.com/", false);
        insert(activity, HistoryContract.CONTENT_URI, "New", "https://new.example/", 2000L);
        insert(activity, HistoryContract.CONTENT_URI, "Old", "https://old.example/", 1000L);
        choose(activity, MenuOption.HISTORY);
        Intent screen = next(activity);
        assertEquals(HistoryActivity.class.getName(), screen.getComponent().getClassName());
        // The timestamps are 2000 and 1000, so "New" must come first when sorted newest first.
        Intent opened = chooseFirstEntry(HistoryActivity.class, screen, "New", "Old");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://new.example/", opened.getDataString());
    }

    @Test
    public void opensDownloadsAndSettings() {
        MainActivity activity = start("https://example.com/", false);
        choose(activity, MenuOption.DOWNLOADS);
        // This string is the value of DownloadManager.ACTION_VIEW_DOWNLOADS.
        assertEquals("android.intent.action.VIEW_DOWNLOADS", next(activity).getAction());
        choose(activity, MenuOption.SETTINGS);
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void pinsAShortcutWithTheRoundedPageIconOrTheLauncherIcon() {
        MainActivity activity = start("https://example.com/", false);
        choose(activity, MenuOption.ADD_TO_HOME_SCREEN);
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // With no page icon received yet, the shortcut falls back to the launcher mipmap, which is
        // stored as a resource id.
        assertEquals(R.mipmap.ic_launcher, shortcuts.getPinnedShortcuts().get(0).getIcon().getResId());
        BrowserTest.chrome(activity).onReceivedIcon(activity.getWebView(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        choose(activity, MenuOption.ADD_TO_HOME_SCREEN);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        // Only one shortcut remains after pinning twice, so the second pin replaces the first
        // instead of adding another.
        assertEquals(1, pinned.size());
        ShortcutInfo shortcut = pinned.get(0);
        assertEquals(activity.getWebView().getTitle(), shortcut.getShortLabel());
        assertEquals("https://example.com/", shortcut.getIntent().getDataString());
        assertEquals(Intent.ACTION_MAIN, shortcut.getIntent().getAction());
        Bitmap icon = shortcut.getIcon().getBitmap();
        // The page icon was 64×48, so the pinned icon must be scaled to a 192×192 square.
        assertEquals(192, icon.getWidth());
        assertEquals(192, icon.getHeight());
        // A transparent corner pixel shows that the icon was drawn with rounded corners.
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
    }

    @Test
    public void togglesDesktopModeWithTheSwitch() {
        MainActivity activity = start("https://example.com/", false);
        WebViewExt webView = activity.getWebView();
        choose(activity, MenuOption.DESKTOP_MODE);
        assertTrue(webView.desktopMode);
        assertTrue(activity.menuDialog.desktopModeSwitch.getValue().isChecked());
        assertEquals(WebViewExt.DESKTOP_USER_AGENT, webView.getSettings().getUserAgentString());
        // The dialog is already closed, but the switch reference still works. Clicking it must
        // turn desktop mode off again.
        activity.menuDialog.desktopModeSwitch.getValue().performClick();
        assertFalse(webView.desktopMode);
        assertFalse(activity.menuDialog.desktopModeSwitch.getValue().isChecked());
        // Two reloads: one when the menu option turned desktop mode on, and one when the switch
        // turned it off.
        assertEquals(2, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void printsThePage() {
        MainActivity activity = start("https://example.com/", false);
        // The callbacks are empty because only the request for a print adapter is checked, not any
        // layout or write.
        PrintDocumentAdapter adapter = new PrintDocumentAdapter() {
            public void onLayout(android.print.PrintAttributes o, android.print.PrintAttributes n, android.os.CancellationSignal s, LayoutResultCallback c, android.os.Bundle b) {
            }

            public void onWrite(android.print.PageRange[] p, android.os.ParcelFileDescriptor d, android.os.CancellationSignal s, WriteResultCallback c) {
            }
        };
        List<String> calls = BrowserTest.recordProviderCalls(activity.getWebView(), adapter);
        choose(activity, MenuOption.PRINT);
        // The recorded entry has to name "Jelly document", so this test breaks if PRINT uses a
        // different document name.
        assertTrue(calls.contains("createPrintDocumentAdapter Jelly document"));
    }

    @Test
    public void appliesSettingsWhenResumed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Checks that the key really exists on the settings screen, so the preference written
        // below is one the user could set.
        assertNotNull(Robolectric.setupActivity(SettingsActivity.class).findPreference(SettingsActivity.KEY_DO_NOT_TRACK));
        // commit writes the values before returning, so the values are already stored when resume
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(SettingsActivity.KEY_BLOCK_EXTERNAL_APPS, true)
                .putBoolean(SettingsActivity.KEY_DO_NOT_TRACK, true).commit();
        // Only pausing and resuming the activity makes it read preferences again. Without this,
        // the new values would not reach the WebView.
        controller.pause().resume();
        assertTrue(activity.getWebView().blockExternalApps);
        assertEquals("1", activity.getWebView().getRequestHeaders().get("DNT"));
        // With all preferences cleared, the defaults must turn both features off and leave no DNT
        // header.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        controller.pause().resume();
        assertFalse(activity.getWebView().blockExternalApps);
        assertTrue(activity.getWebView().getRequestHeaders().isEmpty());
    }
}
