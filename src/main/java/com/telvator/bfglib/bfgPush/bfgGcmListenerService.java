/*
 * Holds no behaviour. It is a shared set of payload key names and a notification name, which the
 * Firebase messaging service uses to read incoming message data and to announce received pushes.
 */
package com.telvator.bfglib.bfgPush;

public class bfgGcmListenerService {
    public static final String MESSAGE_KEY = "message";
    public static final String TITLE_KEY = "title";
    public static final String TRACKING_KEY = "tracking";
    public static final String TRACKING_ID_KEY = "id";
    public static final String PAYLOAD_KEY = "payload";
    public static final String OPENED_FROM_PUSH_KEY = "opened_from_push";
    public static final String COLLAPSE_KEY = "collapse_key";
    public static final String DO_NOT_COLLAPSE = "do_not_collapse";
    /**
     * Messages whose data contains this key are not displayed or reported by the Firebase
     * messaging service itself, though their push-received notification is still posted.
     */
    protected static final String UPSIGHT_MESSAGE_ID = "message_id";
    public static final String NOTIFICATON_PUSH_RECEIVED = "NOTIFICATION_PUSH_RECEIVED";
}
