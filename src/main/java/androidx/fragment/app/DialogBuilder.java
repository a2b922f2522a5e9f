package androidx.fragment.app;

import android.app.AlertDialog;
import android.content.Context;

import alert.DialogParams;

/**
 * The framework's AlertDialog.Builder, with params applied to the dialog it creates.
 */
public final class DialogBuilder extends AlertDialog.Builder {
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        dialog.setOnDismissListener(params.onDismissListener);
        return dialog;
    }
}
