/*
 * Builds the menu dialog once, at construction. Labels come from each option's string resource in
 * enum order, so a tapped row's index maps straight back to its MenuOption. The desktop switch is
 * lazy, but setView forces it here; UrlBarLayout sets its checked state before each show.
 */
package menu;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.iode.jelly.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

/**
 * The browser menu: a list of every MenuOption, and a switch that shows desktop mode and chooses
 * it. Each choice goes to onOption.
 */
public final class MenuDialog {
    public final Lazy<MaterialSwitch> desktopModeSwitch;
    public final AlertDialog dialog;

    public MenuDialog(Context context, Function1<MenuOption, ?> onOption) {
        desktopModeSwitch = LazyKt.lazy(() -> {
            MaterialSwitch view = new MaterialSwitch(context);
            view.setText(R.string.menu_desktop_mode);
            // Tapping the switch sends DESKTOP_MODE through the same onOption path as the list
            // rows.
            view.setOnClickListener(v -> onOption.invoke(MenuOption.DESKTOP_MODE));
            return view;
        });
        MenuOption[] options = MenuOption.values();
        CharSequence[] labels = new CharSequence[options.length];
        for (int i = 0; i < options.length; i++) {
            labels[i] = context.getString(options[i].label);
        }
        dialog = new AlertDialog.Builder(context)
                .setItems(labels, (d, which) -> onOption.invoke(options[which]))
                .setView(desktopModeSwitch.getValue())
                .create();
    }
}
