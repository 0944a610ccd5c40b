/*
 * Event carrying the ChatContact passed to its constructor, held in a public field.
 */
package com.torrara.android.events;

import com.torrara.android.app.models.ChatContact;

public class ShowDeleteConversationDialog {
    public ChatContact contact;
    public ShowDeleteConversationDialog(ChatContact contact) {
        this.contact = contact;
    }
}
