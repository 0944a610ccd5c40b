/*
 * Event carrying a message string, kept exactly as the constructor received it.
 */
package com.torrara.android.events;

public class ReportSent {
    public String message;
    
    public ReportSent(String message) {
        this.message = message;
    }
}
