/*
 * Event carrying a PopoverContent view reference, stored as given at construction.
 */
package com.torrara.android.events;

import com.torrara.android.widget.popovers.PopoverContent;

public class ShowPopoverEvent {
    public PopoverContent view;
    public ShowPopoverEvent(PopoverContent view) {
        this.view = view;
    }
}
