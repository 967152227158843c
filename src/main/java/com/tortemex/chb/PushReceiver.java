/*
 * Turns push broadcasts into system notifications. For action 10001 the payload bytes are decoded
 * as a string and parsed as JSON into a PushBackItem, and createNotification shows it with a tap
 * target that pushIntent picks by type. Action 10002 reads the client id without using it, and
 * other actions are ignored. Every notification uses id 1, so each new push replaces the one
 * before.
 */
package com.tortemex.chb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortemex.chb.entities.PushBackItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于处理个推推送过来的消息
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when there is no action extra, and 0 falls to default.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decoded with the platform default charset.
				String data = new String(payload);

				controlJson(data,context);
			}
			
			break;
		case 10002:

			// 获取ClientID(CID)
			bundle.getString("clientid");
			break;
		default:
			break;
		}

	}

	private void controlJson(String jsonStr, Context context) {
		try {
			PushBackItem mPushItem = new PushBackItem();
			JSONObject json = new JSONObject(jsonStr);
			// optString returns an empty string for a missing key, so a missing type still reaches
			// pushIntent and opens MainActivity. Invalid JSON is caught and printed, and no
			// notification is shown.
			mPushItem.id = json.optString("id");
			mPushItem.type = json.optString("type");
			mPushItem.title = json.optString("title");
			mPushItem.description = json.optString("description");
			createNotification(mPushItem, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void createNotification(PushBackItem msg, Context context){
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = msg.title;
		long when = System.currentTimeMillis();
	 
		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		CharSequence contentTitle = msg.title;
		CharSequence contentText = msg.description;
		
		
		// With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent that already exists for the
		// same target activity is reused and its extras are replaced by those of the newest
		// message.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pushIntent(msg, context), PendingIntent.FLAG_UPDATE_CURRENT);
	 
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	 
		int HELLO_ID = 1;
		mNotificationManager.notify(HELLO_ID, notification);
	}
	
	private Intent pushIntent(PushBackItem msg, Context context){
		
		// Type "1" opens ImageDetailActivity with newsId, "2" TopicDetailActivity with tid, and
		// "3" FlexibleDetailActivity with aid, each also given title; an empty or any other type
		// opens MainActivity.
		if(msg.type.equals("1"))
			return goDetailActivity(context, msg.id, msg.title);
		else if(msg.type.equals("2"))
			return goTopicDetails(context, msg.id, msg.title);
		else if(msg.type.equals("3"))
			return goFlexibleDetail(context, msg.id, msg.title);
		
		else return new Intent(context, MainActivity.class);
	}
	
	private Intent goDetailActivity(Context mContext, String newsId, String title) {
		Intent intent = new Intent(mContext, ImageDetailActivity.class);
		intent.putExtra("newsId", newsId);
		intent.putExtra("title", title);
		return intent;
	}
	
	private Intent goTopicDetails(Context mContext, String id, String title) {
		Intent intent = new Intent(mContext, TopicDetailActivity.class);
		intent.putExtra("tid", id);
		intent.putExtra("title", title);
		return intent;
	}
	
	private Intent goFlexibleDetail(Context mContext, String aid,String title) {
		Intent intent = new Intent(mContext, FlexibleDetailActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("title", title);
		return intent;
	}
}
