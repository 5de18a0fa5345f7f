/*
 * A small working replacement of the slide menu library's SlideMenuInterface
 * (com.lorrorix.slidemenu), written from its callers: the listener a SlideMenu reports taps to.
 */
package com.lorrorix.slidemenu;

public interface SlideMenuInterface {

    interface OnSlideMenuItemClickListener {
        void onSlideMenuItemClick(int itemId);
    }
}
