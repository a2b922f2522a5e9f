/*
 * Inserts the current page's title and URL as a favorites row, run as a coroutine step. invoke
 * builds a fresh instance bound to the caller's completion and starts it. invokeSuspend does the
 * insert and yields Unit, which the base class passes on to that completion.
 */
package tasks;

import android.content.ContentValues;

import app.coroutine.SuspendLambda;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import org.lineageos.jelly.MainActivity;
import org.lineageos.jelly.webview.WebViewExt;

import store.HistoryColumns;
import store.HistoryContract;

/**
 * The coroutine the menu launches to store the current page as a favorite. It runs through
 * app.coroutine's continuation base, which hands the outcome to the launching coroutine.
 */
public final class AddToFavoritesTask extends SuspendLambda implements Function2 {
    public final MainActivity activity;

    public AddToFavoritesTask(MainActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new AddToFavoritesTask(activity, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Returning COROUTINE_SUSPENDED tells the caller that the outcome arrives through the
        // completion, not as a return value.
        create(scope, (Continuation) completion).resumeWith(Unit.INSTANCE);
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, so no favorite is stored.
        ResultKt.throwOnFailure(result);
        WebViewExt webView = activity.getWebView();
        ContentValues values = new ContentValues();
        values.put(HistoryColumns.TITLE, webView.getTitle());
        values.put(HistoryColumns.URL, webView.getUrl());
        activity.getContentResolver().insert(HistoryContract.FAVORITES_URI, values);
        return Unit.INSTANCE;
    }
}
