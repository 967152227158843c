/*
 * Shows the entries the server returns for the stored user id as a paged list, each row with a
 * title, participant and photo counts and up to three thumbnails, and opens a detail screen when a
 * row is tapped. Pull-to-refresh resets the page and empties the list before asking for page 1.
 * Load-more asks for the next page only while the last reply gave a non-zero next page, and
 * otherwise calls loadAll. Each request is a signed POST whose callback appends rows to modules,
 * updates nextpage and ends with onLoad. The list then renders modules through getAdapterCount and
 * getViewAtPosition, so page, nextpage and modules are shared between the paging handlers and the
 * asynchronous callback.
 */
package com.tortemex.chb.fragment;

import android.app.Activity;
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
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;
import com.tortemex.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFlexibleFragment extends BaseListviewFragment {
	/**
	 * Read again from ClientInfoConfig on every request, then sent as the uid form field.
	 */
	private String uid;
	/**
	 * Captured in onAttach and used for inflation, toasts, screen width and the detail intent, so
	 * those paths need the fragment attached.
	 */
	private Activity mActivity;
	/**
	 * Backing rows for the list, in page order: cleared by onRefresh and extended by each
	 * successful reply.
	 */
	public ArrayList<FlexibleList> modules;
	/**
	 * Row currently being bound in getViewAtPosition; it is overwritten on every call.
	 */
	private FlexibleList module;
	private DisplayImageOptions options;
	private String count;
	/**
	 * One-based number of the last requested page: raised by load-more, reset by refresh and
	 * stepped back when a later page fails.
	 */
	private int page = 1;
	/**
	 * Next-page value from the last successful reply; 0 means the server reported no further page.
	 */
	private int nextpage = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public static MyFlexibleFragment newInstance() {
		return new MyFlexibleFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modules = new ArrayList<FlexibleList>();
		// Loading, empty-URI and failed loads all show the same placeholder, bitmaps are cached in
		// memory and on disk, and each fades in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		page = 1;
		// Clearing here empties the list at once, before the page-1 reply arrives; that reply then
		// appends to the empty list.
		modules.clear();
		FlexibleRequest(page);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// Only a non-zero nextpage from the last successful reply allows another request;
		// otherwise the base class's loadAll handles the end of the list.
		if (nextpage != 0) {
			page++;
			FlexibleRequest(page);
		} else {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted by one before indexing, e.g. a click at position 3 opens
		// modules.get(2).
		goFlexibleDetail(modules.get(position - 1));
	}

	@Override
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated and looked up only when no recycled view is given; a recycled row gets
		// its ViewHolder back from the view tag.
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
			holder.mImageView1 = (ImageView) convertView
					.findViewById(R.id.c_one);
			holder.mImageView2 = (ImageView) convertView
					.findViewById(R.id.c_two);
			holder.mImageView3 = (ImageView) convertView
					.findViewById(R.id.c_three);
			convertView.setTag(holder);
			// Row height scales a 250-pixel height from a 720-pixel-wide design, e.g. a 1080-pixel
			// screen gives 1080 / 720 * 250 = 375; the float cast keeps the 1.5 ratio that integer
			// division would cut to 1.
			holder.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) ((float) Utility
							.getScreenWidth(mActivity) / 720 * 250)));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		module = modules.get(position);
		holder.title_01_tv.setText(module.getTitle());
		holder.join_num_tv.setText(module.getJoinNum() + "人参加");
		holder.pic_num_tv.setText(module.getPicNum() + "张照片");

		// A recycled row first drops the earlier activity's thumbnails: a late load for them no
		// longer matches the tag.
		for (ImageView view : new ImageView[] { holder.mImageView1,
				holder.mImageView2, holder.mImageView3 }) {
			view.setTag(null);
			view.setImageResource(R.drawable.ic_loading);
		}
		// When images is non-null, the first one to three URLs it holds are loaded.
		if (module.getImages() != null) {
			// loadImage does not bind to a view, so the listener sets the bitmap itself, and only
			// while the view's tag still holds this URL.
			holder.mImageView1.setTag(module.getImages().get(0));
			// Final copy so that the anonymous listeners can reach this row's views.
			final ViewHolder holder1 = holder;
			ImageLoader.getInstance().loadImage(module.getImages().get(0),
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri.equals(holder1.mImageView1.getTag())) {
								holder1.mImageView1.setImageBitmap(loadedImage);
							}
						}
					});

			// The second and third thumbnails load only when the list holds more than one or two
			// URLs; otherwise they keep the placeholder set above.
			if (module.getImages().size() > 1) {
				holder.mImageView2.setTag(module.getImages().get(1));
				ImageLoader.getInstance().loadImage(module.getImages().get(1),
						options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holder1.mImageView2.getTag())) {
									holder1.mImageView2.setImageBitmap(loadedImage);
								}
							}
						});
			}
			if (module.getImages().size() > 2) {
				holder.mImageView3.setTag(module.getImages().get(2));
				ImageLoader.getInstance().loadImage(module.getImages().get(2),
						options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holder1.mImageView3.getTag())) {
									holder1.mImageView3.setImageBitmap(loadedImage);
								}
							}
						});
			}
		}
		return convertView;
	}

	@Override
	public int getAdapterCount() {
		// Returns 0 while modules is null, before onCreate has run.
		return modules != null ? modules.size() : 0;
	}

	@Override
	public Object getAdapterItem(int position) {
		return modules.get(position);
	}

	private void goFlexibleDetail(FlexibleList mFlexibleList) {
		Intent intent = new Intent(mActivity, FlexibleDetailActivity.class);
		// The detail screen receives the row's id under "aid" and its title under "title".
		intent.putExtra("aid", mFlexibleList.getId());
		intent.putExtra("title", mFlexibleList.getTitle());
		startActivity(intent);
	}

	@Override
	public int getListItemViewType(int position) {
		// All rows share one layout, so there is a single view type, 0.
		return 0;
	}

	@Override
	public int getItemViewTypeCount() {
		return 1;
	}

	/**
	 * Caches a row's child views; each instance is stored as its row view's tag.
	 */
	class ViewHolder {
		ViewGroup mLinearLayout;
		ImageView mImageView1;
		ImageView mImageView2;
		ImageView mImageView3;
		TextView info_tv;
		public TextView title_01_tv;
		public TextView join_num_tv;
		public TextView pic_num_tv;
	}

	@Override
	public View addHeaderView() {
		// No header view is added to the list.
		return null;
	}

	/**
	 * 活动列表请求
	 * 
	 * @param page
	 */
	protected void FlexibleRequest(int page) {

		uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
		String url = "http://m.api.example/api.php/user/myActivity";
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		BasicNameValuePair uidPair = new BasicNameValuePair("uid",
				uid);
		BasicNameValuePair pagePair = new BasicNameValuePair("page",
				page + "");
		// Asks for ten rows per page.
		BasicNameValuePair limitPair = new BasicNameValuePair("limit", "10");
		pairs.add(uidPair);
		pairs.add(pagePair);
		pairs.add(limitPair);
		// The signature covers the URL and the uid, page and limit pairs in that order, and it is
		// appended only afterwards, so adding or reordering fields before this call changes what
		// is signed.
		String signature = OauthSign.getOauthSignatureKey(url, pairs);

		pairs.add(new BasicNameValuePair("oauth_signature", signature));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(pairs);
		mRequest.setCallback(new JsonCallback<FlexibleEntity>() {
			@Override
			public void onSuccess(FlexibleEntity mFlexibleEntity) {
				// Inside the callback, page is the page passed to this method, not the field.
				// Errno 100 stores the rows, 103 shows a not-found message and any other code a
				// generic failure; every branch ends in onLoad.
				if (mFlexibleEntity.getErrno() == 100) {
					// A null nextpage is stored as 0, which makes the next load-more call loadAll.
					if (mFlexibleEntity.getInfo().getNextpage() != null) {
						nextpage = mFlexibleEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					ArrayList<FlexibleList> list = mFlexibleEntity
							.getInfo().getList();
					// Appended without a duplicate check; a refresh relies on onRefresh having
					// already cleared the list.
					modules.addAll(list);
				} else if (mFlexibleEntity.getErrno() == 103) {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.fleible_no_found));
				} else
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				onLoad();
			}

			@Override
			public void onFailure(AppException e) {
				ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				// The failed page is asked for again by the next load-more.
				if(page > 1){ MyFlexibleFragment.this.page--; }
				onLoad();
			}

		}.setReturnClass(FlexibleEntity.class));

		// Starts the request; its result arrives only through the callback set above.
		mRequest.execute();
	}

}
