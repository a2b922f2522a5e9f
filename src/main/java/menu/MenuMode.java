/*
 * setCurrentMode tests only for SEARCH; every other value shows the URL field.
 */
package menu;

/**
 * What the URL bar shows: the page's URL, or the find-in-page field.
 */
public enum MenuMode {
    URL,
    SEARCH
}
