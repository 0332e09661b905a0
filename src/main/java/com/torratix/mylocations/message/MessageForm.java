/*
 * Holds a form-channel message type (SET_INFO, SET_MAP_TYPE or SET_ENTRY) and a flag saying
 * whether the form itself made the change.
 */
package com.torratix.mylocations.message;

/**
 * Form channel message.
 */
public class MessageForm {

    public static final int SET_INFO = 1;
    public static final int SET_MAP_TYPE = 2;
    public static final int SET_ENTRY = 3;

    public int type;
    public boolean changedByForm;

    public MessageForm(int type, boolean changedByForm) {
        this.type = type;
        this.changedByForm = changedByForm;
    }
}
