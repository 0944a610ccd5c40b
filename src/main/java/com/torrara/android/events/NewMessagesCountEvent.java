/*
 * Event carrying an int newMessages, stored as given to the constructor.
 */
package com.torrara.android.events;

public class NewMessagesCountEvent {
    public int newMessages;

    public NewMessagesCountEvent(int newMessages) {
        this.newMessages = newMessages;
    }
}
