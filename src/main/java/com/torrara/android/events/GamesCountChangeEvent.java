/*
 * Event carrying an int count in a public field, copied from the constructor argument.
 */
package com.torrara.android.events;

public class GamesCountChangeEvent {
    public int count;

    public GamesCountChangeEvent(int count) {
        this.count = count;
    }
}
