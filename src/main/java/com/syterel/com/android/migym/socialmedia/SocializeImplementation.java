package com.syterel.com.android.migym.socialmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.syterel.com.android.migym.socialmedia.facebook.Migymfacebook;
import com.syterel.com.android.migym.socialmedia.foursquare.MigymFoursqure;
import com.syterel.com.android.migym.socialmedia.twitterkit.TwitterKitComposer;
import com.syterel.com.migym.memberme.R;

/**
 * The share / check-in chooser: a list dialog offering Facebook, Twitter, Foursquare (check in at
 * a nearby venue), email and the device's other share targets, each receiving the same message.
 * The context must be an Activity, as the networks' flows need one.
 */
public class SocializeImplementation {

	private static final String TAG = SocializeImplementation.class.getSimpleName();

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_SECRET_KEY = "YOUR_TWITTER_SECRET_KEY";

	/**
	 * The indexes below must follow the order of OPTIONS, since the dialog reports the clicked
	 * row's position.
	 */
	private static final String[] OPTIONS = {"Facebook", "Twitter", "Foursquare", "Email", "More"};
	private static final int FACEBOOK = 0;
	private static final int TWITTER = 1;
	private static final int FOURSQUARE = 2;
	private static final int EMAIL = 3;
	private static final int MORE = 4;

	private final Context context;
	/** Link shared when a call gives none and the message holds none. */
	private final String shareURL;

	public SocializeImplementation(Context context, String shareURL) {
		this.context = context;
		this.shareURL = shareURL;
	}

	public void creatingSocializeAlertView(String message) {
		creatingSocializeAlertView(message, null, shareURL);
	}

	/**
	 * Shows the chooser for a message, with an optional image and the address of that image (used
	 * as the link when the message has none).
	 */
	public void creatingSocializeAlertView(final String message, final Bitmap image, final String imageUrl) {
		// Showing a dialog for a finishing Activity would fail, so the chooser is skipped.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final String text = message == null ? "" : message;
		// A null or empty image address falls back to the share URL given at construction.
		final String link = imageUrl == null || imageUrl.length() == 0 ? shareURL : imageUrl;

		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_promotion_share_title)
				.setItems(OPTIONS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chooser is closed before the network's own screen or dialog opens.
						dialog.dismiss();
						share(which, text, image, link);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void share(int option, String message, Bitmap image, String link) {
		try {
			switch (option) {
				case FACEBOOK:
					new Migymfacebook(context).loadFacebook(message, image, link);
					break;
				case TWITTER:
					new TwitterKitComposer(context, TWITTER_CONSUMER_KEY, TWITTER_SECRET_KEY, message, image, link);
					break;
				case FOURSQUARE:
					new MigymFoursqure(context).loadFoursqure(message);
					break;
				case EMAIL:
					// ACTION_SENDTO with "mailto:" offers only email apps.
					Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
					email.putExtra(Intent.EXTRA_TEXT, withLink(message, link));
					context.startActivity(email);
					break;
				case MORE:
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
					send.putExtra(Intent.EXTRA_TEXT, withLink(message, link));
					// The chooser is shown every time, even when the user has set a default app
					// for sharing.
					context.startActivity(Intent.createChooser(send, context.getString(R.string.dialog_promotion_share_title)));
					break;
				default:
					break;
			}
		} catch (ActivityNotFoundException e) {
			// Thrown by startActivity when no installed app handles the intent.
			Log.d(TAG, "no app to share with " + e.getMessage());
		} catch (RuntimeException e) {
			// A network SDK that is not set up (no app id or keys) must not take the screen down.
			Log.d(TAG, "share failed " + e);
		}
	}

	private static String withLink(String message, String link) {
		// With no link, or a message that already contains it, the message stays as it is.
		// Otherwise the link is added on a new line.
		if (link == null || link.length() == 0 || message.contains(link)) {
			return message;
		}
		return message + "\n" + link;
	}
}
