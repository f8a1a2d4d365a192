/*
 * Stand-in for TweetComposer of Twitter Kit (com.twitter.sdk.android:tweet-composer). Twitter Kit
 * was served from Twitter's own repository, not from Maven Central, so this small replacement
 * takes its place. The Builder starts an ACTION_SEND share intent carrying the text and the link.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URL;

public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /** The share intent: text and link joined by a space in EXTRA_TEXT. */
        private Intent createIntent() {
            StringBuilder body = new StringBuilder();
            if (text != null) {
                body.append(text);
            }
            if (url != null) {
                if (body.length() > 0) {
                    body.append(' ');
                }
                body.append(url.toString());
            }
            // Any app that takes plain text may answer, whereas Twitter Kit targets the Twitter
            // app or else a tweet page in the browser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        public void show() {
            try {
                context.startActivity(createIntent());
            } catch (ActivityNotFoundException e) {
                Log.w("TweetComposer", "no app can share the tweet", e);
            }
        }
    }
}
