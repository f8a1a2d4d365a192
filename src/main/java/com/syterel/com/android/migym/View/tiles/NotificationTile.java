/*
 * Shows a notification message that refreshes on a repeating timer. The constructor builds the
 * views and an optional Picasso background, then creates a Handler and calls startTimer. Each
 * timer run asks the parent's dataListener for the tile's current text, stores it in a shared
 * field, and posts a message. The handler reads that field and fades in the new text only when it
 * differs from what is shown. When the text is null or empty, a fixed no-notifications message is
 * used instead.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.View.FadingTextView;
import com.syterel.com.migym.memberme.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Map;
import java.util.TimerTask;

public class NotificationTile extends AbstractTile {
    /**
     * Shown whenever the fetched text is null or empty.
     */
    private String DEFAULT_NO_NOTIFICATIONS = "No notifications.";
    /**
     * Passed to setUpdateTimer by startTimer as the period between text refreshes.
     */
    private int TIMER_PERIOD = 4000;
    /**
     * Passed to the data listener on every refresh as the iteration value.
     */
    private int totalIterations = 0;
    /**
     * Written by the timer task and read by the handler; it is the only data handed between the
     * two.
     */
    private String notificationText;
    private FadingTextView dynamicTextViewDescription;
    private Handler viewHandler;

    // Task that queries the notification text over and over again.
    protected TimerTask updateNotificationsTask;

    /**
     * Creates a new Notification Tile from the given tile definition.
     * <p>
     * The information in the definition may include optional text and images.
     */
    public NotificationTile(Context context, Map<String, String> tileEntry) {
        super(context, R.layout.tile_notification);
        TextView defaultTitleTextView = findViewById(R.id.tile_notification_title);
        defaultTitleTextView.setTextColor(textColor);
        dynamicTextViewDescription = findViewById(R.id.tile_notification_text);
        dynamicTextViewDescription.setTypeface(ResourcesCompat.getFont(context, R.font.migym_font));
        dynamicTextViewDescription.setTextColor(textColor);

        TextView topCaptionTextView = findViewById(R.id.tile_notification_top_caption);
        TextView middleCaptionTextView = findViewById(R.id.tile_notification_middle_caption);
        TextView bottomCaptionTextView = findViewById(R.id.tile_notification_bottom_caption);
        RelativeLayout layout = findViewById(R.id.tile_total_notification);
        ImageView notificationTileIcon = findViewById(R.id.notification_tile_icon);
        notificationTileIcon.setColorFilter(GymConfig.getInstance().getIconTintColor());
        final ProgressBar progressBar = findViewById(R.id.tile_logo_Progress);
        ImageView imageView = findViewById(R.id.backgroundImage);
        RelativeLayout iconLayout = findViewById(R.id.notification_icon_layout);

        // Unlike the news and static tiles there is no scheme check or Base64 path; any non-blank
        // value goes to Picasso as an image location.
        if (tileEntry != null && tileEntry.containsKey("background_image_url") &&
                tileEntry.get("background_image_url") != null && !tileEntry.get("background_image_url").trim().equals("")) {
            // Hidden again in both callbacks, so the spinner clears on success and on failure.
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(tileEntry.get("background_image_url"))
                    .placeholder(tilePlaceholderImage(tileEntry.get("tile_width"))).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        // Receives the fading text view so the parent sets its visibility along with the icon and
        // title.
        setDefaultIconAndTextVisibility(notificationTileIcon, defaultTitleTextView, dynamicTextViewDescription, tileEntry);

        setTileBackgroundColor(layout, tileEntry, context);
        setTileBackgroundAlpha(layout, tileEntry);
        setTopCaptionProperties(topCaptionTextView, defaultTitleTextView, null, tileEntry, context);
        setMiddleCaptionProperties(middleCaptionTextView, dynamicTextViewDescription, null, tileEntry, context);
        setBottomCaptionProperties(bottomCaptionTextView, null, tileEntry, context);

        // This is the handler that will run on the main UI thread.
        // The update WILL NOT work if it is not run on the main thread.
        viewHandler = new Handler() {
            // A Handler built without a Looper binds to the thread running the constructor, so
            // messages from the timer task are handled there. It compares first to avoid
            // restarting the fade every period when nothing changed. For example, two runs that
            // both return "" animate the default message only once.
            @Override
            public void handleMessage(Message msg) {
                // Swap in new text, and let the animation run again.
                if (!dynamicTextViewDescription.getText().equals(
                        TextUtils.isEmpty(notificationText) ? DEFAULT_NO_NOTIFICATIONS : notificationText)) {
                    if (TextUtils.isEmpty(notificationText)) {
                        dynamicTextViewDescription.startFadeAnimation(DEFAULT_NO_NOTIFICATIONS);
                    } else {
                        dynamicTextViewDescription.startFadeAnimation(notificationText);
                    }
                }
            }
        };

        // Called last so viewHandler exists before the first task run posts to it.
        startTimer();
    }

    private void createNewTask() {
        // A fresh TimerTask is built each time because java.util.Timer rejects a task that has
        // already been scheduled or cancelled.
        updateNotificationsTask = new TimerTask() {

            @Override
            public void run() {

                try {
                    // If the listener throws, the field keeps its previous value, and the message
                    // below makes the handler compare against unchanged text.
                    notificationText = dataListener.primaryStringForTile(getType(), totalIterations);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Message 1 carries no data; the handler reads notificationText itself.
                viewHandler.obtainMessage(1).sendToTarget();
            }
        };
    }

    @Override
    public void startTimer() {
        createNewTask();
        setUpdateTimer(updateNotificationsTask, TIMER_PERIOD);
    }

    /**
     * An object for the calling method to identify me.
     */
    @Override
    public TileType getType() {
        return TileType.Notification;
    }
}
