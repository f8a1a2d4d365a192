/*
 * Opens the Twitter Kit tweet composer, filled in with the app name, a line break and the given
 * message, plus one link when a usable URL can be chosen. The constructor does all the work. It
 * takes the first URL found in the message, otherwise a non-empty offerURL, otherwise the first
 * non-empty social or web link of the gym selected in GymManager. If the chosen text does not
 * parse as a URL, the tweet is opened without a link.
 */
package com.syterel.com.android.migym.socialmedia.twitterkit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Window;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.migym.memberme.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterKitComposer {

	private final Context context;
	private ProgressDialog mProgressDlg;
	private Activity activity;
	private String mConsumerKey;
	private String mSecretKey;

	/**
	 * @param context
	 *            Context
	 * @param consumerKey
	 *            Consumer key
	 * @param secretKey
	 *            Secret key
	 * @param message
	 *            Message to post
	 * @param imageToShare
	 *            Image to share
	 * @param offerURL
	 *            Link shared when the message holds none
	 */

	public TwitterKitComposer(Context context, String consumerKey,
			String secretKey, String message, Bitmap imageToShare, String offerURL) {
		super();
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		mProgressDlg = new ProgressDialog(context);
		DialogUtils.setCustomFontToProgressDialog(mProgressDlg, activity);
		mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mConsumerKey = consumerKey;
		mSecretKey = secretKey;
		URL url = null;
		ArrayList urlList = pullUrl(message);
		String shareContent = context.getString(R.string.app_name)+"\n"+message;
		String url2;
		if(urlList.size() > 0){
			url2 = urlList.get(0).toString();
		}else if(offerURL!=null&&!offerURL.equals("")){
			url2 = offerURL;
		}else{
			Gym gym = GymManager.getInstance(context).getSelectedGym();
			// A null gym yields "", which also fails to parse and leads to a text-only tweet.
			url2 = getShareURLForGym(gym);
		}
		
		try {
			url = new URL(url2);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		if(url!=null){
			TweetComposer.Builder builder = new TweetComposer.Builder(context)
			.text(shareContent).url(url);
			builder.show();
		}else{
			TweetComposer.Builder builder = new TweetComposer.Builder(context)
			.text(shareContent);
			builder.show();
		}
		
	}
	
	/**
	 * Tries the website, Facebook, Instagram, Twitter, YouTube and web link fields in that order
	 * and keeps the first non-empty one.
	 */
	private String getShareURLForGym(Gym gym) {
		String url ="";
		if(gym != null ) {
			
			 url = gym.getWebsiteUrl();
			if(TextUtils.isEmpty(url)) {
				url = gym.getFaccbookUrl();
			}
			if(TextUtils.isEmpty(url)) {
				url = gym.getInstagramUrl();
			}
			if(TextUtils.isEmpty(url)) {
				url = gym.getTwitterUrl();
			}
			if(TextUtils.isEmpty(url)) {
				url = gym.getYoutubeUrl();
			}
			if(TextUtils.isEmpty(url)) {
				url = gym.getWebLinkUrl();
			}
		}
		return url;
	}
	
	
	private ArrayList pullUrl(String data){
        ArrayList links = new ArrayList();

        String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(data);
        while(m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }

        return links;
	}

}
