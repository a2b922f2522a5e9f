/*
 * Each constant carries the string resource of its menu label. MenuDialog lists the constants in
 * declaration order and maps a tapped row back by index, so adding or moving a constant changes
 * both the menu rows and the action each row runs.
 */
package menu;

import com.iode.jelly.R;

/**
 * The browser menu's options. ActionLambda picks each option's action by its ordinal, so the order
 * matters.
 */
public enum MenuOption {
    BACK(R.string.menu_back),
    FORWARD(R.string.menu_forward),
    REFRESH(R.string.menu_refresh),
    ADD_TO_FAVORITES(R.string.menu_add_to_favorites),
    SHARE(R.string.menu_share),
    NEW_TAB(R.string.menu_new_tab),
    NEW_INCOGNITO_TAB(R.string.menu_new_incognito_tab),
    FAVORITES(R.string.menu_favorites),
    HISTORY(R.string.menu_history),
    DOWNLOADS(R.string.menu_downloads),
    ADD_TO_HOME_SCREEN(R.string.menu_add_to_home_screen),
    FIND_IN_PAGE(R.string.menu_find_in_page),
    DESKTOP_MODE(R.string.menu_desktop_mode),
    PRINT(R.string.menu_print),
    SETTINGS(R.string.menu_settings);

    public final int label;

    MenuOption(int label) {
        this.label = label;
    }
}
