/*
 * A dialog button listener that answers an HttpAuthHandler with the credentials typed into two
 * fields.
 */
package dialogs;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

/**
 * Hands the typed user name and password to the pending HTTP auth request.
 */
public final class AuthLoginListener implements DialogInterface.OnClickListener {
    public final HttpAuthHandler handler;
    public final EditText usernameEditText;
    public final EditText passwordEditText;

    public AuthLoginListener(HttpAuthHandler handler, EditText usernameEditText, EditText passwordEditText) {
        this.handler = handler;
        this.usernameEditText = usernameEditText;
        this.passwordEditText = passwordEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both fields are read when the button is clicked, so the latest text is sent; an empty
        // field goes as an empty string.
        handler.proceed(usernameEditText.getText().toString(), passwordEditText.getText().toString());
    }
}
