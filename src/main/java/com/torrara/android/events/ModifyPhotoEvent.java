package com.torrara.android.events;

/**
 * Asks for a change to one of the own photos. type names the change ("SET_PRIMARY" or "DELETE")
 * and id is the photo's id.
 */
public class ModifyPhotoEvent {
    public String type;
    public String id;

    public ModifyPhotoEvent(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public boolean isType(String type) {
        return this.type.equals(type);
    }
}
