/*
 * Holds an app-channel message type; ADD_LOCATION_FROM_MAP is its only defined constant.
 */
package com.torratix.mylocations.message;

/**
 * Application channel message.
 */
public class MessageApp {

    public static final int ADD_LOCATION_FROM_MAP = 1;
    public int type;

    public MessageApp(int type) {
        this.type = type;
    }
}
