/*
 * Shows a paged list of activities fetched from a server, five per page, and opens a detail screen
 * when one is tapped. The refresh and load-more hooks call FlexibleRequest with a page number. Its
 * callback replaces or extends modules, records in nextpage whether another page exists, and calls
 * onLoad. The adapter hooks read modules to size and fill rows, each with a title, two counts, a
 * finished badge and up to three thumbnails. page and nextpage are shared between the hooks and
 * the callback, so load-more only asks for another page after a reply has reported one.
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
import com.tortemex.chb.FlexibleDetailActivity;
import com.tortemex.chb.R;
import com.tortemex.chb.entities.FlexibleEntity;
import com.tortemex.chb.entities.FlexibleList;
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

public class FlexibleFragment extends BaseListviewFragment {

	/**
	 * Set in onAttach and used for inflating rows, toasts, string lookups and intents, so it is
	 * null before the fragment is attached.
	 */
	private Activity mActivity;

	/**
	 * Scratch slot for the row being bound in getViewAtPosition; each call overwrites it.
	 */
	private FlexibleList module;
	/**
	 * Rows backing the adapter, created in onCreate; a page 1 reply clears it and later pages are
	 * appended in reply order.
	 */
	public ArrayList<FlexibleList> modules;

	private String count;

	/**
	 * Page most recently asked for: refresh resets it to 1, load-more raises it, and a failed
	 * request lowers it back.
	 */
	private int page = 1;
	/**
	 * Taken from the last successful reply, with null stored as 0; while it is 0, load-more calls
	 * loadAll instead of requesting.
	 */
	private int nextpage = 0;

	private DisplayImageOptions options;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	public static FlexibleFragment newInstance() {
		return new FlexibleFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modules = new ArrayList<FlexibleList>();
		// The same loading drawable covers the pending, empty-URL and failed states, so an image
		// slot looks alike in all three.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// The reply to page 1 replaces the list, so rows from the earlier pages do not stay ahead
		// of the fresh page 1, and the shown rows stay until it arrives.
		page = 1;
		FlexibleRequest(page);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// Starts at 0, so a load-more before any reply has arrived requests nothing; after a page
		// 1 reply with a next page, it asks for page 2.
		if (nextpage != 0) {
			page = page + 1;
			FlexibleRequest(page);
		} else {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions arriving here are one ahead of the indices in modules, so position 1 opens
		// modules.get(0).
		goFlexibleDetail(modules.get(position - 1));
	}

	@Override
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up once per inflated row and kept in a ViewHolder stored as the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_list_k, null);
			holder = new ViewHolder();
			holder.mLinearLayout = (ViewGroup) convertView
					.findViewById(R.id.consult_item_layout);
			holder.title_01_tv = (TextView) convertView
					.findViewById(R.id.title_01_tv);
			holder.join_num_tv = (TextView) convertView
					.findViewById(R.id.join_num_tv);
			holder.pic_num_tv = (TextView) convertView
					.findViewById(R.id.pic_num_tv);
			holder.isOver_iv = (ImageView) convertView
					.findViewById(R.id.isOver_iv);
			holder.mImageView1 = (ImageView) convertView
					.findViewById(R.id.c_one);
			holder.mImageView2 = (ImageView) convertView
					.findViewById(R.id.c_two);
			holder.mImageView3 = (ImageView) convertView
					.findViewById(R.id.c_three);
			convertView.setTag(holder);
			// Row height scales with screen width at 250 per 720: a 1080-pixel-wide screen gives
			// 1080 / 720 * 250 = 375 pixels.
			holder.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility
							.getScreenWidth(mActivity) / 720f * 250)));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		module = modules.get(position);
		holder.title_01_tv.setText(module.getTitle());
		holder.join_num_tv
				.setText(module.getJoinNum() + "人参加");
		holder.pic_num_tv.setText(module.getPicNum() + "张照片");
		// Only the value 1 shows the badge; any other value hides it, which also clears a badge
		// left on a recycled row.
		if (module.getIsOver() == 1)
			holder.isOver_iv.setVisibility(View.VISIBLE);
		else
			holder.isOver_iv.setVisibility(View.GONE);
		// A recycled row may still show an earlier row's pictures: the views start from the
		// placeholder, and their pending loads are cancelled.
		imageLoader.displayImage(null, holder.mImageView1, options);
		imageLoader.displayImage(null, holder.mImageView2, options);
		imageLoader.displayImage(null, holder.mImageView3, options);
		if (module.getImages() != null) {
			// Lists of one to three images fill that many slots; an empty list or one with more
			// than three matches default, and every slot keeps its placeholder.
			switch (module.getImages().size()) {
			case 1:
				// The view is tagged with its URL before loading, and the listener sets the bitmap
				// only if the tag still matches, so a load finishing after the row was rebound to
				// other data leaves the new content alone.
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0),
						holder.mImageView1, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView1.getTag())) {
									holder.mImageView1.setImageBitmap(loadedImage);
								}
							}
						});
				break;
			case 2:
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0),
						holder.mImageView1, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView1.getTag())) {
									holder.mImageView1.setImageBitmap(loadedImage);
								}
							}
						});
				holder.mImageView2.setTag(module.getImages().get(1));
				imageLoader.displayImage(module.getImages().get(1),
						holder.mImageView2, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView2.getTag())) {
									holder.mImageView2.setImageBitmap(loadedImage);
								}
							}
						});
				break;
			case 3:
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0),
						holder.mImageView1, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView1.getTag())) {
									holder.mImageView1.setImageBitmap(loadedImage);
								}
							}
						});
				holder.mImageView2.setTag(module.getImages().get(1));
				imageLoader.displayImage(module.getImages().get(1),
						holder.mImageView2, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView2.getTag())) {
									holder.mImageView2.setImageBitmap(loadedImage);
								}
							}
						});
				holder.mImageView3.setTag(module.getImages().get(2));
				imageLoader.displayImage(module.getImages().get(2),
						holder.mImageView3, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView3.getTag())) {
									holder.mImageView3.setImageBitmap(loadedImage);
								}
							}
						});
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	@Override
	public int getAdapterCount() {
		// Guards the adapter from being sized before onCreate has created the list.
		return modules != null ? modules.size() : 0;
	}

	@Override
	public Object getAdapterItem(int position) {
		return modules.get(position);
	}

	/**
	 * Records an analytics event first, then opens the detail screen with the activity id under
	 * "aid" and its title under "title".
	 */
	private void goFlexibleDetail(FlexibleList mFlexibleList) {
		mobclickFlexible(mActivity, mFlexibleList.getId(),
				mFlexibleList.getTitle());
		Intent intent = new Intent(mActivity, FlexibleDetailActivity.class);
		intent.putExtra("aid", mFlexibleList.getId());
		intent.putExtra("title", mFlexibleList.getTitle());
		startActivity(intent);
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
	public View addHeaderView() {
		return null;
	}

	class ViewHolder {
		TextView info_tv;
		ViewGroup mLinearLayout;
		public TextView title_01_tv, join_num_tv, pic_num_tv;
		ImageView isOver_iv, mImageView1, mImageView2, mImageView3;
	}

	/**
	 * The parameter page shadows the field; the callback reads the parameter to decide whether to
	 * clear, and reaches the field through FlexibleFragment.this.
	 */
	protected void FlexibleRequest(int page) {
		String url = "http://m.app.example/api.php/activity/activityList";
		ArrayList<NameValuePair> parames = new ArrayList<NameValuePair>();
		NameValuePair pagePair = new BasicNameValuePair("page", String.valueOf(page));
		NameValuePair limitPair = new BasicNameValuePair("limit", "5");
		parames.add(pagePair);
		parames.add(limitPair);
		// The signature is computed over the URL and the page and limit pairs before
		// oauth_signature itself is appended.
		String oauthSignature = OauthSign.getOauthSignatureKey(url, parames);
		parames.add(new BasicNameValuePair("oauth_signature", oauthSignature));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(parames);
		mRequest.setCallback(new JsonCallback<FlexibleEntity>() {
			@Override
			public void onSuccess(FlexibleEntity response) {
				// Only errno 100 updates the list; any other code shows a request-failed toast and
				// leaves modules and nextpage as they were.
				if (response.getErrno() == 100) {
					// A missing next page is stored as 0, which makes the following load-more call
					// loadAll.
					if (response.getInfo().getNextpage() != null)
						nextpage = response.getInfo().getNextpage();
					else
						nextpage = 0;
					ArrayList<FlexibleList> flexibleLists = response.getInfo()
							.getList();
					// Clearing only on the page 1 reply keeps the old rows on screen until fresh
					// ones arrive; later pages append.
					if (page == 1) { modules.clear(); }
					modules.addAll(flexibleLists);
				} else
					ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				// onLoad runs after every successful reply, whatever its errno.
				onLoad();
			}

			@Override
			public void onFailure(AppException e) {
				Trace.d("" + e.getStatus());
				// An IOException status shows the network-error message; every other status shows
				// the generic request-failed message.
				if (e.getStatus() == AppException.EnumException.IOException)
					ToastUtils.show(mActivity, mActivity.getString(R.string.net_work_error));
				else
					ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				// The failed page is asked for again by the next load-more.
				if(page > 1){ FlexibleFragment.this.page--; }
				onLoad();
			}
		}.setReturnClass(FlexibleEntity.class));
		mRequest.execute();
	}

	/**
	 * Sends an "activity" event whose map carries the activity id and name under "activityid" and
	 * "activityname".
	 */
	private void mobclickFlexible(Context mContext, String activityid,
			String activityname) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("activityid", activityid);
		m.put("activityname", activityname);
		MobclickAgent.onEvent(mContext, "activity", m);
	}
}
