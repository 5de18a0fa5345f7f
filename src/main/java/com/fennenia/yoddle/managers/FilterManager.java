/*
 * Holds one shared set of map filter flags; the instance is reset to its defaults when first
 * created.
 */
package com.fennenia.yoddle.managers;

public class FilterManager {

    private static FilterManager instance;

    public boolean showScenes;
    public boolean showFriends;
    public boolean showDealsOnly;
    public boolean showScenesWithFriends;

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
            instance.ResetFilters();
        }
        return instance;
    }

    private FilterManager() {

    }

    /**
     * Defaults: everything is shown except deals-only, which is off.
     */
    public void ResetFilters() {
        showScenes = true;
        showFriends = true;
        showDealsOnly = false;
        showScenesWithFriends = true;
    }
}
