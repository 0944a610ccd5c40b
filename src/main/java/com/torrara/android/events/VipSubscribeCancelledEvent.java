/*
 * Event carrying an inPager flag, stored as passed to the constructor.
 */
package com.torrara.android.events;

public class VipSubscribeCancelledEvent {
    public boolean inPager;
    public VipSubscribeCancelledEvent(boolean inPager) {
        this.inPager = inPager;
    }
}
