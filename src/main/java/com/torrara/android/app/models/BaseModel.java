package com.torrara.android.app.models;

/**
 * Common superclass of the server models and replies.
 */
public class BaseModel {

}
