/*
 * Shows a paged list of topics, each row with a title, one large image and a like count, requested
 * by signed POST with the device id instead of a user id. Refresh resets page to 1, the page-1
 * reply replaces the rows and later replies append. Load-more follows the nextpage value from the
 * last reply and calls loadAll when it is 0. A tap that is not a fast double click sends an
 * analytics event and opens the detail screen with the topic's id and title. Failures show a
 * network message for IO errors and a generic message otherwise.
 */
package com.tortemex.chb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.R;
import com.tortemex.chb.TopicDetailActivity;
import com.tortemex.chb.entities.TopicEntity;
import com.tortemex.chb.entities.TopicList;
import com.tortemex.chb.untils.AppUtils;
import com.tortemex.chb.untils.DeviceUtils;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;
import com.tortemex.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 主题
 */
public class TopicFragment extends BaseListviewFragment {
	/**
	 * Captured in onAttach; used for inflation, toasts, the device id, analytics and the detail
	 * intent.
	 */
	private Activity mActivity;
	/**
	 * Rows shown by the list, created in onCreate and replaced or extended by request replies.
	 */
	private ArrayList<TopicList> modules;
	/**
	 * Row currently being bound in getViewAtPosition.
	 */
	private TopicList module;
	private DisplayImageOptions options;
	/**
	 * Next-page value from the last successful reply, with null stored as 0.
	 */
	private int nextpage = 0;
	/**
	 * page starts at 1 and is stepped back when a page fails. A nextpage of 0 means the server
	 * reported no further page.
	 */
	private int page = 1;

	public static TopicFragment newInstance() {
		return new TopicFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modules = new ArrayList<TopicList>();
		// The same placeholder is used for loading, empty and failed images, and bitmaps are
		// cached in memory and on disk; no fade-in displayer is set.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		page = 1;
		topicRequest(page);
		// Called right after starting the request; the callback calls onLoad again when the reply
		// arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// A non-zero nextpage allows one more page; otherwise loadAll marks the list as complete.
		if (nextpage != 0) {
			page++;
			topicRequest(page);
		} else {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps that AppUtils treats as a fast double click are dropped, so one tap opens one
		// detail screen.
		if (!AppUtils.isFastDoubleClick()) {
			// The click position is shifted by one before indexing, e.g. a click at position 1
			// opens modules.get(0).
			goTopicDetails(modules.get(position - 1));
		}
	}

	private void goTopicDetails(TopicList mTopicList) {
		// The analytics event is sent before the detail screen starts.
		mobclickTopic(mActivity,mTopicList.getId(),mTopicList.getTitle()) ;
		Intent intent = new Intent(mActivity, TopicDetailActivity.class);
		// The detail screen receives the topic id under "tid" and its title under "title".
		intent.putExtra("tid", mTopicList.getId());
		intent.putExtra("title", mTopicList.getTitle());
		startActivity(intent);
	}

	@Override
	public int getAdapterCount() {
		// Has no null check, so it relies on onCreate having created modules.
		return modules.size();
	}

	@Override
	public int getListItemViewType(int position) {
		return 0;
	}

	@Override
	public int getItemViewTypeCount() {
		return 1;
	}

	@Override
	public Object getAdapterItem(int position) {
		return modules.get(position);
	}

	@Override
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and looked up once; recycled rows get their ViewHolder back from
		// the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_list_l, null);
			holder = new ViewHolder();
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			holder.mLinearLayout = (ViewGroup) convertView
					.findViewById(R.id.consult_item_layout);
			holder.mImageView1 = (ImageView) convertView
					.findViewById(R.id.b_one);
			holder.praise_tv = (TextView) convertView
					.findViewById(R.id.praise_tv);
			convertView.setTag(holder);
			// Row height is 530/720 of the screen width, e.g. 720 px gives 530 and 1080 px gives
			// 1080 / 720 * 530 = 795.
			holder.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) ((float) Utility
							.getScreenWidth(mActivity) / 720 * 530)));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		module = modules.get(position);
		holder.title_tv.setText(module.getTitle());

		// The URL tag lets the listener set the bitmap again only when this view still belongs to
		// the same topic after recycling.
		holder.mImageView1.setTag(module.getImage());
		final ViewHolder holder1 = holder;
		imageLoader.displayImage(module.getImage(), holder.mImageView1, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder1.mImageView1.getTag())) {
							holder1.mImageView1.setImageBitmap(loadedImage);
						}
					}
				});

		// Shows the like count inside the label's parentheses, e.g. a count of 12 gives 赞(12).
		holder.praise_tv.setText("赞(" + module.getLike() + ")");
		return convertView;
	}

	/**
	 * Caches a row's views; only title, layout, first image and praise are assigned.
	 */
	class ViewHolder {
		ViewGroup mLinearLayout;
		ImageView mImageView1;
		ImageView mImageView2;
		ImageView mImageView3;
		TextView info_tv;
		TextView title_tv;
		TextView praise_tv;
	}

	@Override
	public View addHeaderView() {
		// No header view is added to the list.
		return null;
	}

	/**
	 * 主题列表请求
	 * 
	 * @param page
	 */
	protected void topicRequest(int page) {

		// Sends the device id from DeviceUtils instead of a user id, so the request does not need
		// a stored login.
		String url = "http://m.api.example/api.php/topic/topicList";
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		BasicNameValuePair deviceIdPair = new BasicNameValuePair("deviceId",
				DeviceUtils.getDevice(mActivity));
		BasicNameValuePair pagePair = new BasicNameValuePair("page",
				page + "");
		// Asks for ten topics per page.
		BasicNameValuePair limitPair = new BasicNameValuePair("limit", "10");

		pairs.add(deviceIdPair);
		pairs.add(pagePair);
		pairs.add(limitPair);
		// Signed over the URL and the deviceId, page and limit pairs in that order, then the
		// signature is appended.
		String signature = OauthSign.getOauthSignatureKey(url, pairs);
		pairs.add(new BasicNameValuePair("oauth_signature", signature));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(pairs);
		mRequest.setCallback(new JsonCallback<TopicEntity>() {
			@Override
			public void onSuccess(TopicEntity mTopicEntity) {
				// Only errno 100 counts as success; every other code shows the generic failure
				// message and leaves the rows unchanged.
				if (mTopicEntity.getErrno() == 100) {
					if (mTopicEntity.getInfo().getNextpage() != null) {
						nextpage = mTopicEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					ArrayList<TopicList> list = mTopicEntity.getInfo()
							.getList();
					// Page 1 (a refresh) replaces the shown topics.
					if (page == 1) { modules.clear(); }
					modules.addAll(list);
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				onLoad();
			}

			@Override
			public void onFailure(AppException e) {
				Trace.d(e.getStatus() + "");
				// IO failures get the network-error message; any other failure status gets the
				// generic one.
				if (e.getStatus() == AppException.EnumException.IOException) {
					ToastUtils
							.show(mActivity, mActivity.getString(R.string.net_work_error));
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				// The failed page is asked for again by the next load-more.
				if (page > 1) { TopicFragment.this.page--; }
				// Ends the loading state after a failure too.
				onLoad();
			}

		}.setReturnClass(TopicEntity.class));

		mRequest.execute();
	}
	
	/**
	 * Sends a "topic" event through MobclickAgent, carrying the topic id under topicNewsid and its
	 * title under topicNewsname.
	 */
	private void mobclickTopic(Context mContext,String newsid,String newsName){
		HashMap<String, String> map = new HashMap<String, String>();  
		map.put("topicNewsid", newsid);
		map.put("topicNewsname", newsName);
		MobclickAgent.onEvent(mContext, "topic", map);
	}
}
