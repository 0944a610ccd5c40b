/*
 * Event holding an int target in navigateTo; PROFILE_PAGER_POS and GUESSME_PAGER_POS both equal 0,
 * so that value alone cannot tell them apart.
 */
package com.torrara.android.events;

public class NavigateEvent {
    public static final int PROFILE_PAGER_POS = 0;
    public static final int GUESSME_PAGER_POS = 0;
    public static final int CHAT_PAGER_POS = 1;
    public static final int EDIT_MY_PROFILE = 100;
    public int navigateTo;

    public NavigateEvent(int navigateTo) {
        this.navigateTo = navigateTo;
    }
}
