package com.fennenia.yoddle.globals;

/** App-wide constants. */
public class Constants {

    /** The tab-bar screens; ScreenManager keeps one activity list per type, by ordinal. */
    public enum ScreenType {
        LOCATE_FRIENDS_SCREEN,
        CREATE_SCENE_SCREEN,
        THE_KNOW_SCREEN,
        NOTIFICATIONS_SCREEN,
        YO_FILE_SCREEN
    }
}
