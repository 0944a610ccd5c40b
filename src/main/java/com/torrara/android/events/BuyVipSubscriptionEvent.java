/*
 * Event carrying a user id, stored unchanged from the constructor argument.
 */
package com.torrara.android.events;

public class BuyVipSubscriptionEvent {
    public String userId;
    
    public BuyVipSubscriptionEvent(String id) {
        this.userId = id;
    }
}
