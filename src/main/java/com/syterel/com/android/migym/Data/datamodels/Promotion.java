/*
 * Describes one promotion: a numeric id, its page and share URLs, display text and target, plus
 * two bitmaps and a byte stream that callers fill in memory.
 */
package com.syterel.com.android.migym.Data.datamodels;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

public class Promotion implements Serializable {

	private static final long serialVersionUID = 4750615940188560746L;

	/**
	 * An int, so an id that is never set reads as 0.
	 */
	private int globalPromoId;
	private String promotionUrl;
	/**
	 * Reached through setPromoText and getPromoText, so JSON mapped by field name uses the key
	 * text while code calls it promo text.
	 */
	private String text;
	private String target;
	/**
	 * Transient fields are dropped by Java serialization. After deserialization the drawable, the
	 * share image and the stream are null and must be rebuilt.
	 */
	private transient Bitmap promotionsDrawable;
	private String socialShareUrl;
	private transient Bitmap promoShareImage;
	/**
	 * Gson skips transient fields as well, so a promotion nested in Gym.serialize output carries
	 * none of the images or the stream.
	 */
	private transient ByteArrayInputStream byteArrayInputStream;

	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getPromotionUrl() {
		return promotionUrl;
	}
	public void setPromotionUrl(String promotionUrl) {
		this.promotionUrl = promotionUrl;
	}

	public void setGlobalPromoId(int globalPromoId) {
		this.globalPromoId = globalPromoId;
	}

	public int getGlobalPromoId() {
		return globalPromoId;
	}

	public void setPromoText(String promoText) {
		this.text = promoText;
	}
	
	public String getPromoText() {
		return text;
	}
	
	public Bitmap getPromotionsDrawable() {
		return promotionsDrawable;
	}
	public void setPromotionsDrawable(Bitmap promotionsDrawable) {
		this.promotionsDrawable = promotionsDrawable;
	}

    public String getSocialShareUrl() {
        return socialShareUrl;
    }

    public void setSocialShareUrl(String socialShareUrl) {
        this.socialShareUrl = socialShareUrl;
    }

	public Bitmap getPromoShareImage() {
		return promoShareImage;
	}

	public void setPromoShareImage(Bitmap promoShareImage) {
		this.promoShareImage = promoShareImage;
	}

	public ByteArrayInputStream getByteArrayInputStream() {
		return byteArrayInputStream;
	}

	public void setByteArrayInputStream(
			ByteArrayInputStream byteArrayInputStream) {
		this.byteArrayInputStream = byteArrayInputStream;
	}
}
