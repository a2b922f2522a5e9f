package alert;

import android.content.DialogInterface;

/**
 * What DialogBuilder applies to the dialog it creates.
 */
public final class DialogParams {
    public DialogInterface.OnDismissListener onDismissListener;
}
