/*
 * Handles the newsletter sign-up: displayNewsletter opens an email composer filled from string
 * resources and records in bfgSettings that the newsletter was sent, and getNewsletterSent reads
 * that flag back with false as its default.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.content.Intent;

import com.telvator.bfglib.bfgutils.bfgUtils;

public class bfgSplash { 

	/**
	 * Placeholders replaced literally in the newsletter_emailtext resource.
	 */
	public static final String VAR_GAME_ID = "VAR_GAME_ID";
	public static final String VAR_UDID = "VAR_UDID";
	
	/**
	 * Writes immediately so the flag survives a stop before the next save.
	 */
	public static void setNewsletterSent(boolean sent) {
		bfgSettings.set(bfgSettings.BFGSETTING_NEWSLETTER_SENT, sent);
		bfgSettings.write();
	}
	
	public static boolean getNewsletterSent() {
		return bfgSettings.getBoolean(bfgSettings.BFGSETTING_NEWSLETTER_SENT, false);
	}
	
	public static void displayNewsletter(Activity baseController) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND); 

		String caption = bfgUtils.getStringFromRes("newsletter_emailtitle");
		
		String[] emailAddresses = { bfgUtils.getStringFromRes("newsletter_emailaddress")};
		
		String lastPart = bfgUtils.lastPartOfBundleIdentifier();
		String fullText = bfgUtils.getStringFromRes("newsletter_emailtext").replace(VAR_GAME_ID, lastPart);
		fullText = fullText.replace(VAR_UDID, bfgUtils.bfgUDID());
		
		emailIntent.setType("message/rfc822"); 
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddresses); 
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, caption); 
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, fullText); 

		baseController.startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 1001);

		// The flag is set as soon as the chooser is launched, whether or not a mail is actually
		// sent.
		setNewsletterSent(true);
	}
}
