/*
 * Keeps one shared record of the chat and photo IDs posted during the current login, and uses it
 * to decide which items may be deleted; loggedOut wipes both lists.
 */
package com.fennenia.yoddle.managers;

import java.util.ArrayList;

public class ContentManager {
    private static ContentManager instance;

    ArrayList<Integer> postedChats = new ArrayList<Integer>();
    ArrayList<Integer> postedPhotos = new ArrayList<Integer>();

    private ContentManager() {
    }

    public static synchronized ContentManager getInstance() {
        if (instance == null)
            instance = new ContentManager();
        return instance;
    }

    public void loggedOut() {
        postedChats.clear();
        postedPhotos.clear();
    }

    public void didPostChat(int event_id) {
        postedChats.add(event_id);
    }

    public void didPostPhoto(int photo_id) {
        postedPhotos.add(photo_id);
    }

    /**
     * Linear membership test; an ID recorded twice still counts once, and only loggedOut removes
     * IDs.
     */
    public boolean canDeletePhoto(int photo_id) {
        return (postedPhotos.contains(photo_id));
    }

    public boolean canDeleteChat(int event_id) {
        return (postedChats.contains(event_id));

    }
}
