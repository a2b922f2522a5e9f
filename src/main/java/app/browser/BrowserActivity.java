package app.browser;

import androidx.activity.ComponentActivity;

/**
 * The activity the browser's clients report to.
 */
public abstract class BrowserActivity extends ComponentActivity {
    /**
     * Leaves the full-screen custom view, if one is shown.
     */
    public abstract void hideCustomView();
}
