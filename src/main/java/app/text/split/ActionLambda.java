/*
 * Turns one argument into a result, with the action picked by kind: 3 runs a browser menu option
 * on a MainActivity and then closes its menu dialog, 4 opens a history entry's URL, 2 resumes a
 * suspended call, 1 cuts a range out of a text, 0 prefixes a line, and any other kind hands a list
 * of URIs to a callback. Every branch casts captured and the argument to the types it expects
 * without checking them first. Pairing a kind with the wrong captured or argument type therefore
 * fails with a ClassCastException. Kinds 0 and 1 return a computed value, and all the others
 * return Unit.
 */
package app.text.split;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.ValueCallback;

import com.iode.jelly.R;

import java.util.Collection;
import java.util.List;

import coroutines.ResumableImpl;
import kotlin.Unit;
import data.HistoryItem;
import menu.MenuDialog;
import menu.MenuMode;
import menu.MenuOption;

import org.lineageos.jelly.MainActivity;
import org.lineageos.jelly.SettingsActivity;
import org.lineageos.jelly.favorite.FavoriteActivity;
import org.lineageos.jelly.history.HistoryActivity;
import org.lineageos.jelly.webview.WebViewExt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.ranges.IntRange;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.coroutines.EmptyCoroutineContext;

import tasks.AddToFavoritesTask;

// One-argument function whose behaviour is chosen by kind; captured holds the value that kind works on.
public final class ActionLambda extends Lambda implements Function1 {

    /**
     * Kinds 0 to 4 have their own branch in invoke, and every other value takes the URI-callback
     * branch.
     */
    public final int kind;
    public final Object captured;

    public ActionLambda(int kind, Object captured) {
        // Arity 1 tells the Kotlin Lambda base that this function takes a single argument.
        super(1);
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object obj) {
        // Returned by every branch that only has side effects.
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 3:
                MenuOption menuOption = (MenuOption) obj;
                Intrinsics.checkNotNullParameter(menuOption, "option");
                MainActivity mainActivity = (MainActivity) captured;
                // Ordinal picks the action, so the menu option enum's order is tied to these case
                // numbers. An ordinal outside 0 to 14 does nothing, but it still closes the dialog
                // below.
                int ordinal = menuOption.ordinal();
                // Read before the switch so that case 12 flips the state as it was before the tap.
                boolean desktopMode = mainActivity.getWebView().desktopMode;
                boolean enableDesktop = true;
                switch (ordinal) {
                    case 0:
                        mainActivity.getWebView().goBack();
                        break;
                    case 1:
                        mainActivity.getWebView().goForward();
                        break;
                    case 2:
                        mainActivity.getWebView().reload();
                        break;
                    case 3:
                        // launch returns without waiting, so the dialog closes while the favourite
                        // is still being added.
                        BuildersKt.launch(mainActivity.activityScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AddToFavoritesTask(mainActivity, null));
                        break;
                    case 4:
                        // Posted 300 ms later on the main looper, so it runs after the synchronous
                        // dialog dismissal below.
                        new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.DelayedAction(10, mainActivity), 300);
                        break;
                    case 5:
                    case 6:
                        Intent intent = new Intent(mainActivity, MainActivity.class);
                        // These flags open the page in a separate task rather than reusing the
                        // current one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        // Ordinal 5 puts false here and ordinal 6 puts true, so only 6 opens an
                        // incognito window.
                        intent.putExtra("extra_incognito", ordinal == 6);
                        mainActivity.startActivity(intent);
                        break;
                    case 7:
                        Intent favoritesIntent = new Intent(mainActivity, FavoriteActivity.class);
                        mainActivity.startActivity(favoritesIntent);
                        break;
                    case 8:
                        mainActivity.startActivity(new Intent(mainActivity, HistoryActivity.class));
                        break;
                    case 9:
                        // Implicit intent, so the system picks the app that shows downloads.
                        mainActivity.startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
                        break;
                    case 10:
                        Intent shortcutIntent = new Intent(mainActivity, MainActivity.class);
                        // The shortcut reopens the current URL in MainActivity.
                        shortcutIntent.setData(Uri.parse(mainActivity.getWebView().getUrl()));
                        shortcutIntent.setAction("android.intent.action.MAIN");
                        Icon icon = null;
                        // With no favicon, the launcher icon is used instead.
                        Bitmap bitmap = mainActivity.favicon;
                        if (bitmap != null) {
                            // Square canvas whose side is the favicon's width.
                            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
                            Intrinsics.checkNotNullExpressionValue(out, "createBitmap(\n          \u2026onfig.ARGB_8888\n        )");
                            Canvas canvas = new Canvas(out);
                            Paint paint = new Paint();
                            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
                            float width = bitmap.getWidth() / 2.0F;
                            paint.setAntiAlias(true);
                            paint.setColor(Color.WHITE);
                            // Clearing to transparent, drawing a white disc and then drawing with
                            // SRC_IN keeps only the favicon pixels inside the disc. A 64-pixel
                            // favicon gives a circle centred at (32, 32) with radius 32.
                            canvas.drawARGB(0, 0, 0, 0);
                            canvas.drawCircle(width, width, width, paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(bitmap, rect, rect, paint);
                            // Scaled to a fixed 192 by 192 icon whatever the favicon's size.
                            Bitmap scaled = Bitmap.createScaledBitmap(out, 192, 192, true);
                            Intrinsics.checkNotNullExpressionValue(scaled, "createScaledBitmap(out, 192, 192, true)");
                            icon = Icon.createWithBitmap(scaled);
                            if (icon == null) {
                                icon = Icon.createWithResource(mainActivity, R.mipmap.ic_launcher);
                            }
                        } else {
                            icon = Icon.createWithResource(mainActivity, R.mipmap.ic_launcher);
                        }
                        Intrinsics.checkNotNullExpressionValue(icon, "urlIcon?.let {\n         \u2026is, R.mipmap.ic_launcher)");
                        // A null title becomes the text "null". The title is both the shortcut id
                        // and its label, so pages with the same title share an id.
                        String title = String.valueOf(mainActivity.getWebView().getTitle());
                        ShortcutInfo shortcut = new ShortcutInfo.Builder(mainActivity, title).setShortLabel(title).setIcon(icon).setIntent(shortcutIntent).build();
                        Intrinsics.checkNotNullExpressionValue(shortcut, "Builder(this, title)\n   \u2026ent)\n            .build()");
                        // Null callback: the system asks the user to confirm the pin and the
                        // result is not observed.
                        mainActivity.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
                        break;
                    case 11:
                        mainActivity.getUrlBar().setCurrentMode(MenuMode.SEARCH);
                        break;
                    case 12:
                        WebViewExt webView = mainActivity.getWebView();
                        // enableDesktop ends up as the opposite of the earlier state: off becomes
                        // true, on becomes false.
                        if (desktopMode) {
                            enableDesktop = false;
                        }
                        webView.setDesktopMode(enableDesktop);
                        MenuDialog menuDialog = mainActivity.menuDialog;
                        // An unassigned menuDialog throws here, after the desktop mode has already
                        // changed.
                        if (menuDialog == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("menuDialog");
                            throw null;
                        }
                        // Keeps the dialog's switch in step with the mode just set.
                        menuDialog.desktopModeSwitch.getValue().setChecked(enableDesktop);
                        break;
                    case 13:
                        PrintManager printManager = mainActivity.getSystemService(PrintManager.class);
                        // The same name is used for the adapter and the print job.
                        PrintDocumentAdapter adapter = mainActivity.getWebView().createPrintDocumentAdapter("Jelly document");
                        Intrinsics.checkNotNullExpressionValue(adapter, "webView.createPrintDocumentAdapter(documentName)");
                        printManager.print("Jelly document", adapter, new PrintAttributes.Builder().build());
                        break;
                    case 14:
                        mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
                        break;
                }
                // Runs for every ordinal once its action has been started. If menuDialog was never
                // assigned, it throws even though the action already ran.
                MenuDialog menuDialog = mainActivity.menuDialog;
                if (menuDialog != null) {
                    menuDialog.dialog.dismiss();
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("menuDialog");
                throw null;
            case 4:
                // Opens the entry's URL in MainActivity through an explicit intent whose data is
                // the parsed URL.
                HistoryItem historyItem = (HistoryItem) obj;
                Intrinsics.checkNotNullParameter(historyItem, "it");
                Context context = (HistoryActivity) captured;
                Intent viewIntent = new Intent(context, MainActivity.class);
                Uri uri = Uri.parse(historyItem.url);
                Intrinsics.checkNotNullExpressionValue(uri, "parse(this)");
                viewIntent.setData(uri);
                context.startActivity(viewIntent);
                return unit;
            // Resumes the suspended call with Unit as its result.
            case 2:
                ((ResumableImpl) captured).resume(unit);
                return unit;
            default:
                // The list of URIs is copied into an array, the form the callback takes.
                Collection uris = (List) obj;
                Intrinsics.checkNotNullParameter(uris, "it");
                ((ValueCallback) captured).onReceiveValue(uris.toArray(new Uri[0]));
                return unit;
            case 1:
                IntRange intRange = (IntRange) obj;
                Intrinsics.checkNotNullParameter(intRange, "it");
                // Returns the part of the captured text selected by the range, so a single
                // captured string can be cut many times.
                return Strings.substring((CharSequence) captured, intRange);
            case 0:
                String line = (String) obj;
                Intrinsics.checkNotNullParameter(line, "line");
                // Prepends the captured text, so "> " with "abc" gives "> abc".
                return ((String) captured) + line;
        }
    }
}
