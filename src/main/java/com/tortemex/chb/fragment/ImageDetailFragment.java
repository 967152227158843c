/*
 * Shows a news item's pictures in a swiping pager, with a title, a description for each picture
 * and a page counter, plus like, comment, collect and share buttons. onCreate reads the news id
 * and the detail entity from the fragment arguments and builds the image display options.
 * onCreateView builds the view once and wires the buttons. The like, collect and cancel handlers
 * post signed form requests and, on a success code, swap the button icon. The inner adapter makes
 * one page per list entry and loads its picture; a tap on any page shows or hides the overlay
 * bars. The list in `modules` drives the page count, the counter text and each page's description.
 */
package com.tortemex.chb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.CommentActivity;
import com.tortemex.chb.R;
import com.tortemex.chb.entities.NewsDetailEntity;
import com.tortemex.chb.entities.NewsDetailList;
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.ui.GesView;
import com.tortemex.chb.untils.DeviceUtils;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;
import com.tortemex.chb.untils.UmengShare;
import com.tortemex.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.polites.android.GestureImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 图片详情
 */
public class ImageDetailFragment extends BaseFragment {

	private TextView mMessageTitle;
	/**
	 * Counter shown in the top message panel; it is updated together with mMessageBottomIndex on
	 * every page change.
	 */
	private TextView mMessageIndex;
	/**
	 * Counter in the bottom bar, which is visible only while the top overlays are hidden by a tap
	 * on the picture.
	 */
	private TextView mMessageBottomIndex;
	private TextView mMessage;
	private View mMessageView;
	private DisplayImageOptions mOptions;
	private View menu_ll;
	private View rel_top;
	private View rootView;
	private Activity mActivity;
	private TextView share_tv;
	private TextView collection_tv;
	private TextView comment_num_tv;
	private TextView praise_tv;
	/**
	 * Starts from the entity's iscollect value and is flipped only by a successful collect or
	 * cancel reply; the collect button uses it to choose which request to send.
	 */
	private boolean hasCollection = false; // 是否收藏
	/**
	 * 新闻Id
	 */
	private String newsId;
	private NewsDetailEntity mNewsDetailEntity;
	/**
	 * One entry per picture. Its size is the adapter's page count and the denominator of both
	 * counters.
	 */
	private ArrayList<NewsDetailList> modules;
	private View bottom_tag_ll;
	/**
	 * Set to true when a tap hides the message panel; the next tap that shows the overlays reads
	 * it.
	 */
	private boolean isShowGestureView = false;

	/**
	 * No arguments are set here. The caller must supply "newsId" and a serializable "object"
	 * before onCreate runs, because onCreate reads both.
	 */
	public static ImageDetailFragment newInstance() {
		return new ImageDetailFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for toasts, resources and intents in click handlers and in network callbacks that
		// run after these lifecycle calls.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsId = getArguments().getString("newsId");
		// The whole detail entity arrives in the arguments. Title, like and comment counts, flags
		// and the picture list are all read from it, with no fetch.
		mNewsDetailEntity = (NewsDetailEntity) getArguments().getSerializable(
				"object");
		// 列表
		modules = mNewsDetailEntity.getInfo().getList();

		// Pictures with an empty URI or a failed load show the loading drawable. Each picture is
		// cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel). Each then fades
		// in over 300 ms.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and wired only on the first call. Later calls return the same
		// rootView with its listeners and current state.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fr_image_detail, container,
					false);
			menu_ll = rootView.findViewById(R.id.menu_ll);
			rel_top = rootView.findViewById(R.id.rel_top);
			bottom_tag_ll = rootView.findViewById(R.id.bottom_tag_ll);
			mMessageView = rootView.findViewById(R.id.layout_photo_message);
			mMessageTitle = (TextView) rootView
					.findViewById(R.id.text_photo_detail_title);
			mMessageIndex = (TextView) rootView
					.findViewById(R.id.text_photo_detail_index);
			// Both counters start at the first page, e.g. five pictures give "1/5".
			mMessageIndex.setText("1/" + modules.size());
			
			mMessageBottomIndex =(TextView) rootView.findViewById(R.id.bottom_tag_index);


			mMessageBottomIndex.setText("1/" + modules.size());
			mMessage = (TextView) rootView
					.findViewById(R.id.text_photo_detail_message);
			// 赞
			praise_tv = (TextView) rootView.findViewById(R.id.praise_tv);
			// 评论数
			comment_num_tv = (TextView) rootView
					.findViewById(R.id.comment_num_tv);
			// 收藏
			collection_tv = (TextView) rootView
					.findViewById(R.id.collection_tv);
			// 分享
			share_tv = (TextView) rootView.findViewById(R.id.share_tv);

			// Counts are compared as strings. The literal "0" keeps the layout's default label;
			// any other value becomes e.g. "赞（12）".
			if (!mNewsDetailEntity.getInfo().getLike().equals("0")) {
				praise_tv.setText("赞（" + mNewsDetailEntity.getInfo().getLike() + "）");
			}

			// getResources needs the fragment to be attached, so the like icon is set only when
			// isAdded is true.
			if (isAdded()) {
				if (mNewsDetailEntity.getInfo().getIslike() == 1) {
					Drawable icon = getResources().getDrawable(
							R.drawable.ic_like_read);
					// / 这一步必须要做,否则不会显示.
					icon.setBounds(0, 0, icon.getMinimumWidth(),
							icon.getMinimumHeight());
					praise_tv.setCompoundDrawables(icon, null, null, null);
				} else {
					Drawable icon = getResources().getDrawable(
							R.drawable.ic_like_normal_white);
					// / 这一步必须要做,否则不会显示.
					icon.setBounds(0, 0, icon.getMinimumWidth(),
							icon.getMinimumHeight());
					praise_tv.setCompoundDrawables(icon, null, null, null);
				}
			}
			praise_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A click sends a like only when the entity says it has not been liked.
					// Otherwise the click does nothing.
					if (mNewsDetailEntity.getInfo().getIslike() == 0) {
						likeRequest(newsId);
					}
				}
			});

			if (!mNewsDetailEntity.getInfo().getComment().equals("0")) {
				comment_num_tv.setText("评论（" + mNewsDetailEntity.getInfo().getComment() + "）");
			}
			comment_num_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The comment screen receives the news id and type "1", the same type value
					// that likeRequest posts.
					Bundle mBundle = new Bundle();
					mBundle.putString("id", newsId);
					mBundle.putString("type", "1");
					Intent intent = new Intent(mActivity,
							CommentActivity.class);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			});
			// 是否已经收藏
			if (mNewsDetailEntity.getInfo().getIscollect() == 1) {
				Drawable icon = getResources().getDrawable(
						R.drawable.ic_collection_read);
				// / 这一步必须要做,否则不会显示.
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				collection_tv.setCompoundDrawables(icon, null, null, null);
				hasCollection = true;
			} else {
				Drawable icon = getResources().getDrawable(
						R.drawable.ic_collection_normal_white);
				// / 这一步必须要做,否则不会显示.
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				collection_tv.setCompoundDrawables(icon, null, null, null);
				hasCollection = false;
			}
			// 收藏
			collection_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// One button toggles: an uncollected item sends collect, a collected one sends
					// cancel.
					if (!hasCollection) {
						collectRequest(newsId);
					} else {
						cancelcollectRequest(newsId);
					}
				}
			});
			// 分享
			share_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UmengShare.setShareContent(mActivity, mNewsDetailEntity);
				}
			});

			// Both static GesView fields get the same value: screen height minus 205 dp. E.g. a
			// 1920 px screen at density 3.0 gives 1920 - 615 = 1305.
			GesView.scrollOffSet = GesView.hight = (int) (Utility
					.getScreenHeight(getActivity()) - 205
					* Utility.getDensity(getActivity()));
			rel_top.setBackgroundResource(R.drawable.bg_gra_big02);
			rel_top.invalidate();

			final ViewPager pager = (ViewPager) rootView
					.findViewById(R.id.viewpager);
			pager.setAdapter(new ImageAdapter());
			pager.setCurrentItem(0);
			mMessageTitle.setText(mNewsDetailEntity.getInfo().getTitle());
			// When the list is empty, the description is left unset.
			if (modules.size() > 0) {
				if (modules.get(0).getDescription() != null) {
					mMessage.setText(modules.get(0).getDescription());
				}
			}

			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Position is zero-based, so selecting index 2 of five pictures shows "3/5" in
					// both counters.
					mMessageIndex.setText((position + 1) + "/" + modules.size());
					mMessageBottomIndex.setText((position + 1) + "/" + modules.size());
					mMessage.setText(modules.get(position).getDescription());
					mMessage.setMovementMethod(new ScrollingMovementMethod());
					// Estimates how many lines the description needs. The text is measured at 16
					// sp times mDensity, the width is scaled by 1.1 and divided by mWidth, and the
					// result is rounded up. E.g. 1000 px * 1.1 / 360 = 3.06, which gives 4 lines.
					Rect bounds = new Rect();
					Paint mPPaint = new Paint();
					mPPaint.setTextSize(mDensity * 16);
					mPPaint.getTextBounds(mMessage.getText().toString(), 0,
							mMessage.getText().length(), bounds);
					int line = (int) Math.ceil(bounds.width() * 1.1 / mWidth);
					// Only text estimated at more than five lines keeps a scrolling movement
					// method. Shorter text gets none, so it does not take scroll gestures.
					if (line > 5) {
						mMessage.setMovementMethod(new ScrollingMovementMethod());
					} else {
						mMessage.setMovementMethod(null);

					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
		return rootView;
	}

	/**
	 * 收藏请求
	 *
	 * @param newsId
	 */
	protected void collectRequest(String newsId) {
		// Posts a signed collect request for the news id. The device id and the news id form the
		// signed parameters.
		String url = "http://api.example/api.php/index/collect";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair deviceIdPair = new BasicNameValuePair("deviceId",
				DeviceUtils.getDevice(getActivity()));
		NameValuePair newsIdPair = new BasicNameValuePair("newsId", newsId);

		params.add(deviceIdPair);
		params.add(newsIdPair);
		// 需要签名的参数
		String key = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", key));

		Request mRequest = new Request(url, Request.RequestMethod.POST);// 指定请求方式和url
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {// 回调

			@Override
			public void onSuccess(NewsEntity newsEntity) {

				// Only errno 100 counts as success. Then the icon turns to the collected one and
				// hasCollection becomes true. Any other code, or a failed request, only shows the
				// failure toast and leaves the state as it was.
				if (newsEntity.getErrno() == 100) {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.collection_success));
					Drawable icon = mActivity.getResources().getDrawable(
							R.drawable.ic_collection_read);
					// / 这一步必须要做,否则不会显示.
					icon.setBounds(0, 0, icon.getMinimumWidth(),
							icon.getMinimumHeight());
					collection_tv.setCompoundDrawables(icon, null, null,
							null);
					hasCollection = true;
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.colletion_failed));
				}

			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, mActivity.getString(R.string.colletion_failed));
			}

		}.setReturnClass(NewsEntity.class));

		mRequest.execute();

	}

	/**
	 * 取消收藏
	 *
	 * @param newsId
	 */
	protected void cancelcollectRequest(String newsId) {
		// Mirrors collectRequest against the cancel endpoint, with the same parameters and the
		// same signing order.
		String url = "http://api.example/api.php/index/cancelCollect";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair deviceIdPair = new BasicNameValuePair("deviceId",
				DeviceUtils.getDevice(getActivity()));
		NameValuePair newsIdPair = new BasicNameValuePair("newsId", newsId);

		params.add(deviceIdPair);
		params.add(newsIdPair);
		// 需要签名的参数
		String key = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", key));

		Request mRequest = new Request(url, Request.RequestMethod.POST);// 指定请求方式和url
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {// 回调

			@Override
			public void onSuccess(NewsEntity newsEntity) {

				// On errno 100 the icon reverts to the uncollected one and hasCollection becomes
				// false, so the next click sends collect again.
				if (newsEntity.getErrno() == 100) {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.cancel_collection_success));
					Drawable icon = mActivity.getResources().getDrawable(
							R.drawable.ic_collection_normal_white);
					// / 这一步必须要做,否则不会显示.
					icon.setBounds(0, 0, icon.getMinimumWidth(),
							icon.getMinimumHeight());
					collection_tv.setCompoundDrawables(icon, null, null,
							null);
					hasCollection = false;
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.cancelcolletion_failed));
				}

			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, mActivity.getString(R.string.cancelcolletion_failed));
			}

		}.setReturnClass(NewsEntity.class));

		mRequest.execute();
	}

	/**
	 * 点赞
	 *
	 */

	protected void likeRequest(String id) {
		// Posts a like for the given id. Unlike the collect requests, it reads the device id from
		// mActivity and adds a type pair.
		Trace.d("打印点赞的id" + id);
		String url = "http://api.example/api.php/index/like";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair deviceIdPair = new BasicNameValuePair("deviceId",
				DeviceUtils.getDevice(mActivity));
		NameValuePair idPair = new BasicNameValuePair("id", id);
		// Type "1" is signed together with deviceId and id, because all three are added before the
		// signature is computed.
		NameValuePair typePair = new BasicNameValuePair("type", "1");

		params.add(deviceIdPair);
		params.add(idPair);
		params.add(typePair);
		// 需要签名的参数
		String key = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", key));

		Request mRequest = new Request(url, Request.RequestMethod.POST);// 指定请求方式和url
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {// 回调

			@Override
			public void onSuccess(NewsEntity newsEntity) {

				// On errno 100 the icon turns to the liked one and the label shows the entity's
				// count plus one.
				if (newsEntity.getErrno() == 100) {
					Drawable icon = mActivity.getResources().getDrawable(
							R.drawable.ic_like_read);
					// / 这一步必须要做,否则不会显示.
					icon.setBounds(0, 0, icon.getMinimumWidth(),
							icon.getMinimumHeight());
					praise_tv.setCompoundDrawables(icon, null, null, null);
					// The entity's like string is parsed as an int, e.g. "12" becomes "赞（13）". The
					// entity itself is not changed here.
					praise_tv.setText("赞（"
							+ (Integer.parseInt(mNewsDetailEntity.getInfo()
									.getLike()) + 1) + "）");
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

	/**
	 * Pager adapter with one page per entry in modules. Each page is inflated fresh when it is
	 * created and removed when it is destroyed.
	 */
	private class ImageAdapter extends PagerAdapter {
		private LayoutInflater inflater = LayoutInflater
				.from(getActivity());

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Returns zero when the list is null, so the pager shows no pages.
			return modules != null ? modules.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated with attach set to false; the page is added to the container by hand below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			assert imageLayout != null;
			GestureImageView imageView = (GestureImageView) imageLayout
					.findViewById(R.id.image);
			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap flips the overlays. With the top bar visible, the menu and top bar
					// hide, the bottom counter bar shows, and an open message panel closes and
					// sets isShowGestureView. Otherwise the menu, top bar and message panel show
					// and the bottom bar hides.
					if (rel_top.getVisibility() == View.VISIBLE) {
						menu_ll.setVisibility(View.GONE);
						rel_top.setVisibility(View.INVISIBLE);
						bottom_tag_ll.setVisibility(View.VISIBLE);
						if (mMessageView.getVisibility() == View.VISIBLE) {
							mMessageView.setVisibility(View.GONE);
							isShowGestureView = true;
						}
					} else {
						menu_ll.setVisibility(View.VISIBLE);
						rel_top.setVisibility(View.VISIBLE);
						bottom_tag_ll.setVisibility(View.GONE);
						mMessageView.setVisibility(View.VISIBLE);
						if (isShowGestureView) {
							mMessageView.setVisibility(View.VISIBLE);
						}
					}

				}
			});

			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// Loads the picture for this position with the shared options. The listener shows the
			// page's spinner while the picture loads and hides it when loading completes or fails.
			ImageLoader.getInstance().displayImage(
					modules.get(position).getPicUrl(), imageView, mOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							// Maps each of the five listed failure types to a toast message. A
							// type not listed leaves the message null before the toast call.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							 ToastUtils.show(mActivity, message);

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			// Adds the page at index 0 of the container and returns the page view itself as the
			// key object that isViewFromObject compares.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A view belongs to a page when it equals the object returned by instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
}
