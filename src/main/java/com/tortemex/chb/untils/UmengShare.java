/*
 * Builds a plain-text ACTION_SEND intent from a news detail reply and shows the system chooser.
 * Nothing happens if the activity, the entity or its info is missing.
 */
package com.tortemex.chb.untils;

import android.app.Activity;
import android.content.Intent;

import com.tortemex.chb.entities.NewsDetailEntity;
import com.tortemex.chb.entities.NewsDetailInfo;
import com.tortemex.chb.entities.NewsDetailList;

import java.util.List;

/**
 * Shares a news item through the system share sheet.
 */
public class UmengShare {

	/**
	 * Opens the share sheet for entity: its title as subject, the title and the first picture's
	 * URL as text.
	 */
	public static void setShareContent(Activity activity, NewsDetailEntity entity) {
		if (activity == null || entity == null || entity.getInfo() == null) {
			return;
		}
		NewsDetailInfo info = entity.getInfo();
		// A null title becomes "", so both extras are always strings.
		String title = info.getTitle() == null ? "" : info.getTitle();
		StringBuilder text = new StringBuilder(title);
		List<NewsDetailList> pictures = info.getList();
		// Only the first picture is shared, and only when its URL is set.
		if (pictures != null && !pictures.isEmpty() && pictures.get(0).getPicUrl() != null) {
			// A space goes only between the title and the URL: title T with picture P gives "T P",
			// and an empty title gives just "P".
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(pictures.get(0).getPicUrl());
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		// The chooser asks the user for a target each time instead of going straight to a default
		// app.
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
