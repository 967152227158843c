/*
 * Shows a paged list of photos for one activity, named by the "aid" argument, with a header that
 * holds the activity's description and date range. onRefresh and onLoadMore call
 * flexibleDetailRequest, which sends a signed POST. Its callback fills the shared modules list and
 * the header views, then passes isOver to the host through IFlexibleCallBack. The base list
 * fragment's adapter reads modules through getAdapterCount, getAdapterItem and getViewAtPosition.
 * Each row binds a like request, a comment screen and a complaint dialog, and all of them look the
 * item up again by position when clicked.
 */
package com.tortemex.chb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.CommentActivity;
import com.tortemex.chb.ComplainActivity;
import com.tortemex.chb.IFlexibleCallBack;
import com.tortemex.chb.LoginActivity;
import com.tortemex.chb.R;
import com.tortemex.chb.entities.FlexibleDetailEntity;
import com.tortemex.chb.entities.FlexibleDetailList;
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.ui.CircleImageView;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.DeviceUtils;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FlexibleDetailsFragment extends BaseListviewFragment {
	private Activity mActivity;
	private String aid;
	
	private TextView desc_tv;
	private TextView flexible_time_tv;
	
	private View headerView;
	private IFlexibleCallBack mFlexibleCallBack;
	
	/**
	 * The 1-based page last asked for: refresh sets it back to 1, load-more raises it, and a
	 * failed later page lowers it again.
	 */
	private int page = 1;
	
	/**
	 * Taken from each successful reply and passed unchanged to changeState.
	 */
	private Integer isOver = 0;
	/**
	 * Each getViewAtPosition call sets this to the holder of the row it is binding.
	 */
	private ViewHolder holder;
	/**
	 * Backing list for the adapter: a reply to page 1 clears it first, and any other page appends
	 * to it.
	 */
	private ArrayList<FlexibleDetailList> modules;
	
	private DisplayImageOptions options;
	private DisplayImageOptions options2;

	/**
	 * Used only as a flag: 0, or a null nextpage in the reply, means there is no further page.
	 */
	private int nextpage = 0;
	
	private String desc;
	private String startTime;
	private String endTime;



	public static FlexibleDetailsFragment newInstance() {
		return new FlexibleDetailsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getArguments();
		// newInstance sets no arguments, so the caller must call setArguments with an "aid" before
		// onCreate runs, or getString is called on null.
		aid = b.getString("aid");
		
		modules = new ArrayList<FlexibleDetailList>();
		// Photo options show a placeholder while loading, for an empty URI and on failure, and
		// cache both in memory and on disk; RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_loading)
		.showImageForEmptyUri(R.drawable.ic_loading)
		.showImageOnFail(R.drawable.ic_loading)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		
		// Avatar options have no loading placeholder, but resetViewBeforeLoading clears the avatar
		// a recycled row still shows.
		options2 = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_loading_circle)
		.showImageOnFail(R.drawable.ic_loading_circle)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The host activity must implement IFlexibleCallBack, or this cast throws
		// ClassCastException.
		mFlexibleCallBack = (IFlexibleCallBack)activity;
	}
	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Page 1 makes onSuccess clear modules, so a refresh replaces the list instead of adding
		// to it.
		page = 1;
		flexibleDetailRequest(aid,page);
	}

	@Override
	public void onLoadMore() {
		// For example, after page 2 loads with a non-null nextpage, this asks for page 3; if that
		// call fails, onFailure sets page back to 2.
		if(nextpage!=0){
			page++;	
			flexibleDetailRequest(aid,page);
		}else{
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public int getAdapterCount() {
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
	public View getViewAtPosition(final int position, View convertView,
			ViewGroup parent) {
		// A new row inflates its layout once and keeps the view lookups in a ViewHolder tag, which
		// recycled rows reuse.
		if (convertView == null) {				
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_flexible, null);
			holder = new ViewHolder();
			
			holder.mLinearLayout = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);
			holder.mImageView1 = (ImageView) convertView.findViewById(R.id.b_one);
			
			holder.icon_iv = (CircleImageView) convertView.findViewById(R.id.icon_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.image_desc_tv = (TextView) convertView.findViewById(R.id.image_desc_tv);
			holder.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
			holder.comment_tv = (TextView) convertView.findViewById(R.id.commit_tv);
			holder.more_iv = (ImageView) convertView.findViewById(R.id.more_iv);
			convertView.setTag(holder);
		}
		else {				
			holder = (ViewHolder) convertView.getTag();			
		}
		
		
		final FlexibleDetailList module = modules.get(position);
		
		holder.name_tv.setText(module.getNickname());
		holder.praise_tv.setText("赞("+module.getLike()+")");
		holder.comment_tv.setText("评论("+module.getComment()+")");
		holder.image_desc_tv.setText(module.getDescription());
		// getResources is only called while the fragment is added, so a row bound after detach
		// keeps its previous like icon.
		if(this.isAdded()){
			// An islike of 1 draws the liked icon; any other value draws the dark icon.
			if(module.getIslike()==1){
				Drawable icon = getResources().getDrawable(R.drawable.ic_like_read);
				// 这一步必须要做,否则不会显示.
				icon.setBounds(0, 0, icon
						.getMinimumWidth(), icon.getMinimumHeight());
				holder.praise_tv.setCompoundDrawables(icon, null,
						null, null);
			}else{
				Drawable icon = getResources().getDrawable(R.drawable.ic_like_drak);
				// 这一步必须要做,否则不会显示.
				icon.setBounds(0, 0, icon
						.getMinimumWidth(), icon.getMinimumHeight());
				holder.praise_tv.setCompoundDrawables(icon, null,
						null, null);
			}
		}
		
		holder.praise_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlexibleDetailList mModule = modules.get(position);
				// Only unliked items send a like request; a liked one just shows the "already
				// liked" toast.
				if (mModule.getIslike()==0) {
					likeRequest(mModule);
				}else{
					ToastUtils.show(mActivity, "已赞过");
				}
			}
		});
		
		holder.comment_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlexibleDetailList mModule = modules.get(position);
				Bundle mBundle = new Bundle();
				mBundle.putString("id", mModule.getId());
				// "2" is the same type value that likeRequest sends with the item id.
				mBundle.putString("type", "2");
				Intent intent = new Intent(mActivity, CommentActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		
		holder.more_iv.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				String[] mItems = { "投诉该照片" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setItems(mItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;

						// The dialog has one item, so only which == 0 does anything.
						switch (which) {
						case 0:
							FlexibleDetailList module = modules.get(position);
					    	final String uid = ClientInfoConfig.getInstance(
									mActivity).getUserId();
					    	// A logged-in user goes to ComplainActivity, and the photo id travels
					    	// through ClientInfoConfig.setPid, not the intent; otherwise
					    	// LoginActivity opens with flag 3.
					    	if (TextUtil.isValidate(uid)) {
								ClientInfoConfig.getInstance(mActivity).setPid(module.getId());
								intent = new Intent(mActivity,
										ComplainActivity.class);
								startActivity(intent);
							} else {
								intent = new Intent(mActivity,
										LoginActivity.class);
								intent.putExtra("flag", 3);
								startActivity(intent);
							}
							break;
					}
					}
				});
				builder.create().show();
			}
		});
		
		// The tag holds the URL that onLoadingComplete compares before it sets the bitmap.
		holder.mImageView1.setTag(module.getImageUrl());
		
		imageLoader.displayImage(module.getImageUrl(), holder.mImageView1, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUrl, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUrl, view, loadedImage);
				if(imageUrl.equals(holder.mImageView1.getTag())){
					holder.mImageView1.setImageBitmap(loadedImage);
				}
			}
		});
		
		imageLoader.displayImage(module.getAvatar(), holder.icon_iv,options2);

	
		return convertView;
	}
	
	
	

	@Override
	public View addHeaderView() {
		if(headerView==null){
			// The header is inflated only once. The request callback writes to desc_tv and
			// flexible_time_tv, so this must have run before a reply arrives.
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include__flexible_details_header, null);
			desc_tv = (TextView) headerView.findViewById(R.id.desc_tv);
			flexible_time_tv = (TextView) headerView.findViewById(R.id.flexible_time_tv);
		}
		return headerView;
	}

	
	/**
	 * The page parameter hides the field, so onSuccess tests the page that was asked for, while
	 * onFailure changes the field.
	 */
	protected void flexibleDetailRequest(String aid, int page) {
		String uid = ClientInfoConfig.getInstance(mActivity).getUserId();
		if (!TextUtil.isValidate(uid)) {
			// A user who is not logged in is sent as uid "0".
			uid = "0";
		}
		String url = "http://m.app.example/api.php/activity/activityPicList";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair device = new BasicNameValuePair("deviceId",
				DeviceUtils.getDevice(mActivity));
		NameValuePair mAid = new BasicNameValuePair("aid", aid);
		NameValuePair mpage = new BasicNameValuePair("page", page + "");
		NameValuePair mlimit = new BasicNameValuePair("limit", "10");
		NameValuePair muid = new BasicNameValuePair("uid", uid);
		
		params.add(device);
		params.add(mAid);
		params.add(mpage);
		params.add(mlimit);
		params.add(muid);
		
		// The signature covers the URL and the five parameters above, in this order, and is
		// appended after signing; any change to these parameters changes what is signed.
		String sign = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair oauth_signature = new BasicNameValuePair(
				"oauth_signature", sign);
		params.add(oauth_signature);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<FlexibleDetailEntity>() {
			
			@Override
			public void onSuccess(FlexibleDetailEntity flexibleDetailEntity) {
				// Only errno 100 counts as success; any other code shows the request-failed toast
				// and leaves the list as it was.
				if (flexibleDetailEntity.getErrno() == 100) {
					desc = flexibleDetailEntity.getInfo().getDescription();
					if (flexibleDetailEntity.getInfo().getNextpage() != null) {
						nextpage = flexibleDetailEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					startTime = flexibleDetailEntity.getInfo().getStartTime();
					endTime = flexibleDetailEntity.getInfo().getEndTime();
					isOver = flexibleDetailEntity.getInfo().getIsOver();
					List<FlexibleDetailList> list = flexibleDetailEntity.getInfo().getList();
					// The reply to page 1 (a refresh) replaces the shown photos.
					if(page == 1){ modules.clear(); }
					if (list != null) {
						modules.addAll(list);
					}
					// Header text changes only when the reply holds valid values, so otherwise the
					// text from an earlier reply stays.
					if (TextUtil.isValidate(desc)) {
						desc_tv.setText(desc);
					}
				    if (TextUtil.isValidate(startTime)&&TextUtil.isValidate(endTime)) {
						flexible_time_tv.setText("活动日期："+startTime+"——"+endTime);
					}
					// The host learns isOver on every successful reply, refreshes included.
					mFlexibleCallBack.changeState(isOver);
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				// onLoad runs after every reply, whatever its errno, and onFailure calls it too.
				onLoad();
			}
			
			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				// The failed page is asked for again by the next load-more.
				if(page > 1){ FlexibleDetailsFragment.this.page--; }
				onLoad();
			}
		}.setReturnClass(FlexibleDetailEntity.class));
		mRequest.execute();
	}
	
	class ViewHolder {
		CircleImageView icon_iv;
		TextView name_tv;
		TextView info_tv;
		ImageView mImageView1;
		ViewGroup mLinearLayout;
		TextView image_desc_tv;
		TextView praise_tv;
		TextView comment_tv;
		ImageView more_iv;
		ImageView mImageView3;
	}
	/**
	 * Sends a signed like for one photo with type "2". On errno 100 it marks the item as liked and
	 * raises its count locally, for example "4" to "5", then redraws the list; a count that is not
	 * numeric makes parseInt throw NumberFormatException.
	 */
	protected void likeRequest(final FlexibleDetailList mModule) {
		Trace.d("打印点赞的id"+mModule.getId());
		String url = "http://m.app.example/api.php/index/like";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair device = new BasicNameValuePair("deviceId",
				DeviceUtils.getDevice(mActivity));
		NameValuePair mId = new BasicNameValuePair("id", mModule.getId());
		NameValuePair mType = new BasicNameValuePair("type", "2");

		params.add(device);
		params.add(mId);
		params.add(mType);

		String sign = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair oauth_signature = new BasicNameValuePair(
				"oauth_signature", sign);
		params.add(oauth_signature);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity newsEntity) {
				if (newsEntity.getErrno() == 100) {
					mModule.setIslike(1);
					mModule.setLike((Integer.parseInt(mModule.getLike()) + 1)+"");
					adapter.notifyDataSetChanged();
				} else if (newsEntity.getErrno() == 104) {
					ToastUtils.show(mActivity, "已赞过");
				} else {
					ToastUtils.show(mActivity, "点赞失败");
				}
			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, "点赞失败");
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}
}
