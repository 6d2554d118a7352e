/*
 * Stand-in for com.google.android.gms.plus.PlusShare of Google Play services' Google+ library
 * (play-services-plus), which no package registry serves. With no Google+ app, the share is a
 * plain ACTION_SEND intent: the text, the type and the stream go in the standard extras, and the
 * Google+ parts (content URL and deep link id, call to action, recipients) in extras of their own.
 * A deep link id is read back from a launch intent under the same extra. Only the members the
 * project calls.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlusShare {

    private static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
    private static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";
    private static final String EXTRA_CALL_TO_ACTION = "com.google.android.apps.plus.CALL_TO_ACTION";
    private static final String EXTRA_SENDER_ID = "com.google.android.apps.plus.SENDER_ID";
    private static final String EXTRA_RECIPIENT_IDS = "com.google.android.apps.plus.RECIPIENT_IDS";

    /**
     * The deep link id the intent carries, or null.
     */
    public static String getDeepLinkId(Intent intent) {
        return intent.getStringExtra(EXTRA_CONTENT_DEEP_LINK_ID);
    }

    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity launchingActivity) {
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setStream(Uri streamUri) {
            intent.putExtra(Intent.EXTRA_STREAM, streamUri);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra(EXTRA_CONTENT_URL, uri != null ? uri.toString() : null);
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId) {
            intent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        /**
         * The label, the URL and the deep link id of the call-to-action button.
         */
        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            Bundle callToAction = new Bundle();
            callToAction.putString("label", label);
            callToAction.putString("url", uri != null ? uri.toString() : null);
            callToAction.putString("deepLinkId", deepLinkId);
            intent.putExtra(EXTRA_CALL_TO_ACTION, callToAction);
            return this;
        }

        /**
         * The ids of the people the post goes to, and the id of the sender when known.
         */
        public Builder setRecipients(Person user, List<Person> recipientList) {
            intent.putExtra(EXTRA_SENDER_ID, user != null ? user.getId() : null);
            ArrayList<String> recipientIds = new ArrayList<String>();
            for (Person recipient : recipientList) {
                recipientIds.add(recipient.getId());
            }
            intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, recipientIds);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
