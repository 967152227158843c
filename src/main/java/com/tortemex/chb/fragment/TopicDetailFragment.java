/*
 * Shows one topic as a paged list: a header holding the topic's description, then rows in ten
 * layouts chosen by each item's type string. onRefresh and onLoadMore call topicDetailRequest,
 * which posts a signed form with the topic id and page number. Its callback fills the description,
 * records whether another page exists, clears or extends modules and then calls onLoad. The
 * adapter hooks read modules: getListItemViewType maps each item to a view type, and
 * getViewAtPosition inflates or reuses a row, sizes it from the screen width and loads its images.
 * The page field, nextpage and modules are shared by the request path and the list hooks, and tid
 * must be read in onCreate before any request is sent.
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
import com.tortemex.chb.ImageDetailActivity;
import com.tortemex.chb.R;
import com.tortemex.chb.VideoPlayActivity;
import com.tortemex.chb.entities.TopicDetailsEntity;
import com.tortemex.chb.entities.TopicDetailsList;
import com.tortemex.chb.untils.DeviceUtils;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;
import com.tortemex.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each instance serves one topic, named by the "tid" argument.
 */
public class TopicDetailFragment extends BaseListviewFragment{

	/**
	 * Holder of the row last bound for each type. getViewAtPosition sets the one that matches the
	 * row, either new at inflate time or taken from a recycled view's tag, and then binds through
	 * it. These fields are shared by all rows, so each one holds only the latest row of its type.
	 */
	private ConsulHolderA holdera = null;
	private ConsulHolderB holderb = null;
	private ConsulHolderC holderc = null;
	private ConsulHolderD holderd = null;
	private ConsulHolderE holdere = null;
	private ConsulHolderF holderf = null;
	private ConsulHolderH holderh = null;
	private ConsulHolderI holderI = null;
	private ConsulHolderM holderM = null;
	private ConsulHolderN holderN = null;

	/**
	 * View type ids. getListItemViewType maps the strings "1" to "10" onto these, and each string
	 * maps to the number it spells, e.g. "6" to TYPE_N and "8" to TYPE_F.
	 */
	private static final int TYPE_A = 1;
	private static final int TYPE_B = 2;
	private static final int TYPE_C = 3;
	private static final int TYPE_D = 4;
	private static final int TYPE_E = 5;
	private static final int TYPE_N = 6;
	private static final int TYPE_H = 7;
	private static final int TYPE_F = 8;
	private static final int TYPE_I = 9;
	private static final int TYPE_M = 10;

	/**
	 * Set in onAttach and used to inflate rows, measure the screen, show toasts and start
	 * activities.
	 */
	private Activity mActivity;
	/**
	 * Items of every page loaded so far, in list order. The adapter methods index into it, and the
	 * request callback clears or extends it.
	 */
	public ArrayList<TopicDetailsList> modules;
	/**
	 * Item bound by the latest getViewAtPosition call.
	 */
	private TopicDetailsList module;
	/**
	 * Topic id read from the arguments in onCreate and sent with every request.
	 */
	private String tid;
	/**
	 * Description from the last successful reply.
	 */
	private String desc;

	/**
	 * Header text view, found when addHeaderView first inflates the header; the request callback
	 * writes the description into it.
	 */
	private TextView desc_tv;
	/**
	 * Display options shared by every row image, built in onCreate.
	 */
	private DisplayImageOptions options;
	/**
	 * Next-page value from the last successful reply, or 0 when the reply had none. onLoadMore
	 * only tests it for zero and asks for page + 1, not for this value.
	 */
	private int nextpage = 0;
	/**
	 * The page last requested; onRefresh resets it to 1, and a failed page is stepped back.
	 */
	private int page = 1;
	
	/**
	 * Cached by addHeaderView so the header is inflated only once.
	 */
	private View headerView;
	
	/**
	 * Keeps the activity so later calls can use it without calling getActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Returns a new instance for each topic. It sets no arguments, so the caller must supply "tid"
	 * before onCreate runs.
	 */
	public static TopicDetailFragment newInstance() {
		return new TopicDetailFragment();
	}

	/**
	 * Reads the topic id and builds the image options before any request or row binding, since
	 * both depend on them. The loading drawable shows while an image loads, for an empty URI and
	 * on failure, and images are cached in memory and on disc.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tid = getArguments().getString("tid");
		modules = new ArrayList<TopicDetailsList>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Resets to the first page; the reply to page 1 replaces modules, so the shown rows stay
		// until it arrives.
		page = 1;
		topicDetailRequest(tid, page);
	}
	
	/**
	 * Asks for the next page only while the last reply reported one, e.g. with page 2 and a
	 * nonzero nextpage it requests page 3. With nextpage 0 it calls loadAll and sends nothing.
	 */
	public void onLoadMore() {
		Trace.d("onLoadMore");
		if(nextpage!=0){
			page++;
			topicDetailRequest(tid, page);
		}else{
			loadAll();
		}
	}

	/**
	 * The list position is offset by 2 before indexing modules, so position 2 opens modules[0] and
	 * position 5 opens modules[3]; that item's id and title go to the detail screen.
	 */
	public void onItemClick(AdapterView<?> mAdapterView, View v, int position,
			long rowId) {
		String id = modules.get(position-2).getId();
		String title = modules.get(position-2).getTitle();
		goDetailActivity(id,title);
	}

	/**
	 * Builds a row in two passes. First it gets the holder for the row's view type, either by
	 * inflating a new layout with a fresh holder or by reading the holder from a recycled view.
	 * Then it switches on the item's type again to fill that holder.
	 */
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		int type = getListItemViewType(position);
		// convertView is null when no row can be reused, so a layout is inflated and its holder is
		// stored as the view's tag for later reuse.
		if (convertView == null) {
			switch (type) {
			case TYPE_A:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_a, null);
				holdera = new ConsulHolderA();
				holdera.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holdera.mLinearLayout = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layout);
				holdera.mAImage1 = (ImageView) convertView
						.findViewById(R.id.a_one);
				holdera.mAImage2 = (ImageView) convertView
						.findViewById(R.id.a_two);
				holdera.mAImage3 = (ImageView) convertView
						.findViewById(R.id.a_three);
				holdera.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holdera);
				// Row heights scale with the screen width against a 720-wide design, e.g. a
				// 1080-pixel screen gives 1080 / 720 * 500 = 750 pixels, truncated by the int
				// cast.
				holdera.mLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 500.0f)));
				break;
			case TYPE_B:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_b, null);
				holderb = new ConsulHolderB();
				holderb.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holderb.mLinearLayout = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layout);
				holderb.mBImage1 = (ImageView) convertView
						.findViewById(R.id.b_one);
				holderb.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holderb);
				// Same scaling with 530 units: 795 pixels on a 1080-pixel screen.
				holderb.mLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 530.0f)));

				break;
			case TYPE_C:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_c, null);
				holderc = new ConsulHolderC();
				holderc.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holderc.mLinearLayout = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layout);
				holderc.mLinearLayouta = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layouta);
				holderc.mCImage1 = (ImageView) convertView
						.findViewById(R.id.c_one);
				holderc.mCImage2 = (ImageView) convertView
						.findViewById(R.id.c_two);
				holderc.mCImage3 = (ImageView) convertView
						.findViewById(R.id.c_three);
				holderc.mCImage4 = (ImageView) convertView
						.findViewById(R.id.c_four);
				holderc.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holderc);
				// Both blocks use 330 units, so each is 495 pixels tall on a 1080-pixel screen.
				holderc.mLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 330.0f)));
				holderc.mLinearLayouta
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 330.0f)));

				break;
			case TYPE_D:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_d, null);
				holderd = new ConsulHolderD();
				holderd.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holderd.mLinearLayout = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layout);
				holderd.mLinearLayouta = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layouta);
				holderd.mLinearLayoutb = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layoutb);
				holderd.mDImage1 = (ImageView) convertView
						.findViewById(R.id.d_one);
				holderd.mDImage2 = (ImageView) convertView
						.findViewById(R.id.d_two);
				holderd.mDImage3 = (ImageView) convertView
						.findViewById(R.id.d_three);
				holderd.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holderd);
				// Three blocks of 284, 280 and 294 units, giving 426, 420 and 441 pixels on a
				// 1080-pixel screen.
				holderd.mLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 284.0f)));
				holderd.mLinearLayouta
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 280.0f)));
				holderd.mLinearLayoutb
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 294.0f)));
				break;
			case TYPE_E:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_e, null);
				holdere = new ConsulHolderE();
				holdere.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holdere.mLinearLayout = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layout);
				holdere.mEImage1 = (ImageView) convertView
						.findViewById(R.id.e_one);
				holdere.mEImage2 = (ImageView) convertView
						.findViewById(R.id.e_two);
				holdere.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);

				convertView.setTag(holdere);
				// 680 units: 1020 pixels on a 1080-pixel screen.
				holdere.mLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 680.0f)));
				break;
			case TYPE_N:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_n, null);
				// Inflates its own layout but uses the same view ids and block sizes as the type-8
				// rows further down.
				holderN = new ConsulHolderN();
				holderN.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holderN.mLinearLayout = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layout);
				holderN.mLinearLayouta = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layouta);
				holderN.mFImage1 = (ImageView) convertView
						.findViewById(R.id.f_one);
				holderN.mFImage2 = (ImageView) convertView
						.findViewById(R.id.f_two);
				holderN.mFImage3 = (ImageView) convertView
						.findViewById(R.id.f_three);
				holderN.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holderN);
				// 330 and 482 units, so 495 and 723 pixels on a 1080-pixel screen.
				holderN.mLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 330.0f)));
				holderN.mLinearLayouta
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 482.0f)));
				break;
			case TYPE_H:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_h, null);
				holderh = new ConsulHolderH();
				holderh.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holderh.mLinearLayout = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layout);
				holderh.mHImage1 = (ImageView) convertView
						.findViewById(R.id.h_one);
				holderh.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holderh);
				holderh.mLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 500.0f)));
				break;
			case TYPE_F:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_f, null);
				holderf = new ConsulHolderF();
				holderf.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holderf.mLinearLayout = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layout);
				holderf.mLinearLayouta = (ViewGroup) convertView
						.findViewById(R.id.consult_item_layouta);
				holderf.mFImage1 = (ImageView) convertView
						.findViewById(R.id.f_one);
				holderf.mFImage2 = (ImageView) convertView
						.findViewById(R.id.f_two);
				holderf.mFImage3 = (ImageView) convertView
						.findViewById(R.id.f_three);
				holderf.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holderf);
				holderf.mLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 330.0f)));
				holderf.mLinearLayouta
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 482.0f)));
				break;
			case TYPE_I:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_i, null);
				// The four images are found by ids that other layouts also use (d_one, f_one,
				// f_two, d_three) and are stored in that order as images 1 to 4.
				holderI = new ConsulHolderI();
				holderI.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holderI.main_lv = (ViewGroup) convertView
						.findViewById(R.id.main_lv);
				holderI.one_lv = (ViewGroup) convertView
						.findViewById(R.id.one_lv);
				holderI.two_lv = (ViewGroup) convertView
						.findViewById(R.id.two_lv);
				holderI.three_lv = (ViewGroup) convertView
						.findViewById(R.id.three_lv);
				holderI.mImage1 = (ImageView) convertView
						.findViewById(R.id.d_one);
				holderI.mImage2 = (ImageView) convertView
						.findViewById(R.id.f_one);
				holderI.mImage3 = (ImageView) convertView
						.findViewById(R.id.f_two);
				holderI.mImage4 = (ImageView) convertView
						.findViewById(R.id.d_three);

				holderI.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holderI);
				// The three inner blocks are 254 units each, 381 pixels on a 1080-pixel screen;
				// main_lv keeps the size from its layout.
				holderI.one_lv
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 254.0f)));
				holderI.two_lv
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 254.0f)));
				holderI.three_lv
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 254.0f)));
				break;
			case TYPE_M:
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_list_m, null);
				// Only the title, the praise text and one block are looked up; these rows show no
				// images.
				holderM = new ConsulHolderM();
				holderM.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holderM.one_lv = (ViewGroup) convertView
						.findViewById(R.id.one_lv);
				holderM.praise_tv = (TextView) convertView
						.findViewById(R.id.praise_tv);
				convertView.setTag(holderM);
				// 284 units: 426 pixels on a 1080-pixel screen.
				holderM.one_lv
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								(int) (Utility.getScreenWidth(mActivity) / 720.0f * 284.0f)));
				break;
			// Any other type inflates nothing here, so convertView stays as it was passed in.
			default:
				break;
			}
		} else {
			// A reused row already carries its holder as its tag, and only the field for this type
			// is updated. The cast requires that the view was built for the same type.
			switch (type) {

			case TYPE_A:
				holdera = (ConsulHolderA) convertView.getTag();
				break;

			case TYPE_B:
				holderb = (ConsulHolderB) convertView.getTag();
				break;

			case TYPE_C:
				holderc = (ConsulHolderC) convertView.getTag();
				break;

			case TYPE_D:
				holderd = (ConsulHolderD) convertView.getTag();
				break;

			case TYPE_E:
				holdere = (ConsulHolderE) convertView.getTag();
				break;

			case TYPE_N:
				holderN = (ConsulHolderN) convertView.getTag();
				break;

			case TYPE_H:
				holderh = (ConsulHolderH) convertView.getTag();
				break;

			case TYPE_F:
				holderf = (ConsulHolderF) convertView.getTag();
				break;
			case TYPE_I:
				holderI = (ConsulHolderI) convertView.getTag();
				break;
			case TYPE_M:
				holderM = (ConsulHolderM) convertView.getTag();
				break;
			}
		}
		// Binding switches on the parsed type string, not the view type; for "1" to "10" both
		// agree. Integer.parseInt throws NumberFormatException if the type is not numeric.
		module = modules.get(position);
		// Final copy so the click listener below can capture the position.
		final int currentPosition = position;
		switch (Integer.parseInt(module.getType())) {
		case TYPE_A:
			holdera.title_tv.setText(module.getTitle());
			// Each image is tagged with its URL before loading. The listener sets the bitmap only
			// when the loaded URI still equals the tag on that image view.
			holdera.mAImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holdera.mAImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// The loader also shows the image on the view it was given; this check
							// sets it again only if the URI still matches the view's tag.
							if (imageUri
									.equals(holdera.mAImage1.getTag())) {
								holdera.mAImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			holdera.mAImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holdera.mAImage2,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holdera.mAImage2.getTag())) {
								holdera.mAImage2
										.setImageBitmap(loadedImage);
							}
						}
					});
			holdera.mAImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holdera.mAImage3,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holdera.mAImage3.getTag())) {
								holdera.mAImage3
										.setImageBitmap(loadedImage);
							}
						}
					});
			break;
		case TYPE_B:
			holderb.title_tv.setText(module.getTitle());
			holderb.mBImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderb.mBImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderb.mBImage1.getTag())) {
								holderb.mBImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			break;
		case TYPE_C:
			holderc.title_tv.setText(module.getTitle());
			holderc.mCImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderc.mCImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderc.mCImage1.getTag())) {
								holderc.mCImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderc.mCImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderc.mCImage2,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderc.mCImage2.getTag())) {
								holderc.mCImage2
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderc.mCImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderc.mCImage3,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderc.mCImage3.getTag())) {
								holderc.mCImage3
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderc.mCImage4.setTag(module.getImgurl4());
			imageLoader.displayImage(module.getImgurl4(), holderc.mCImage4,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderc.mCImage4.getTag())) {
								holderc.mCImage4
										.setImageBitmap(loadedImage);
							}
						}
					});

			break;
		case TYPE_D:
			holderd.title_tv.setText(module.getTitle());
			holderd.mDImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderd.mDImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderd.mDImage1.getTag())) {
								holderd.mDImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderd.mDImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderd.mDImage2,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderd.mDImage2.getTag())) {
								holderd.mDImage2
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderd.mDImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderd.mDImage3,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderd.mDImage3.getTag())) {
								holderd.mDImage3
										.setImageBitmap(loadedImage);
							}
						}
					});

			break;
		case TYPE_E:
			holdere.title_tv.setText(module.getTitle());
			holdere.mEImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holdere.mEImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holdere.mEImage1.getTag())) {
								holdere.mEImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			holdere.mEImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holdere.mEImage2,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holdere.mEImage2.getTag())) {
								holdere.mEImage2
										.setImageBitmap(loadedImage);
							}
						}
					});
			break;
		case TYPE_N:
			holderN.title_tv.setText(module.getTitle());
			holderN.mFImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderN.mFImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderN.mFImage1.getTag())) {
								holderN.mFImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderN.mFImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderN.mFImage2,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderN.mFImage2.getTag())) {
								holderN.mFImage2
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderN.mFImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderN.mFImage3,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderN.mFImage3.getTag())) {
								holderN.mFImage3
										.setImageBitmap(loadedImage);
							}
						}
					});
			break;
		case TYPE_H:
			// Concatenating "" makes a null title show as the text "null".
			holderh.title_tv.setText(module.getTitle()+"");
			holderh.mHImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderh.mHImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderh.mHImage1.getTag())) {
								holderh.mHImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			// The listener looks the item up in modules at click time, so it plays whatever item
			// is at that index then, and passes its title and video URL to VideoPlayActivity.
			holderh.mHImage1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TopicDetailsList mNewsList = modules.get(currentPosition);
					mActivity.startActivity(VideoPlayActivity.getIntent(mActivity, mNewsList.getTitle(), mNewsList.getVideourl()));
				}
			});
			break;
		case TYPE_F:
			holderf.title_tv.setText(module.getTitle());
			holderf.mFImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderf.mFImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderf.mFImage1.getTag())) {
								holderf.mFImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderf.mFImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderf.mFImage2,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderf.mFImage2.getTag())) {
								holderf.mFImage2
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderf.mFImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderf.mFImage3,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderf.mFImage3.getTag())) {
								holderf.mFImage3
										.setImageBitmap(loadedImage);
							}
						}
					});

			break;
		case TYPE_I:
			holderI.title_tv.setText(module.getTitle());
			holderI.mImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderI.mImage1,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderI.mImage1.getTag())) {
								holderI.mImage1
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderI.mImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderI.mImage2,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderI.mImage2.getTag())) {
								holderI.mImage2
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderI.mImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderI.mImage3,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderI.mImage3.getTag())) {
								holderI.mImage3
										.setImageBitmap(loadedImage);
							}
						}
					});
			holderI.mImage4.setTag(module.getImgurl4());
			imageLoader.displayImage(module.getImgurl4(), holderI.mImage4,
					options, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri
									.equals(holderI.mImage4.getTag())) {
								holderI.mImage4
										.setImageBitmap(loadedImage);
							}
						}
					});
			break;
		case TYPE_M:
			// These rows bind only the title.
			holderM.title_tv.setText(module.getTitle());
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public int getAdapterCount() {
		// Counts 0 while modules is null, e.g. before onCreate has run.
		return modules != null ? modules.size() : 0;
	}

	@Override
	public Object getAdapterItem(int position) {
		// There is no range check; an index outside modules throws IndexOutOfBoundsException.
		return modules.get(position);
	}

	/**
	 * Opens ImageDetailActivity with the item's id under "newsId" and its title under "title",
	 * started through the fragment.
	 */
	private void goDetailActivity(String newsId, String title){
		Intent intent = new Intent(mActivity, ImageDetailActivity.class);
		intent.putExtra("newsId", newsId);
		intent.putExtra("title", title); //新闻的标题            
		startActivity(intent);
	}

	@Override
	public int getListItemViewType(int position) {
		// Compares the type string with "1" to "10" in turn, e.g. "7" returns TYPE_H (7), and any
		// other string such as "0" or "11" returns 11. A null type throws NullPointerException.
		String listType = modules.get(position).getType();
		return listType.equals("1") ? TYPE_A : (listType.equals("2") ? TYPE_B : (listType
				.equals("3") ? TYPE_C : (listType.equals("4") ? TYPE_D : (listType
				.equals("5") ? TYPE_E
				: (listType.equals("6") ? TYPE_N
						: (listType.equals("7") ? TYPE_H
								: (listType.equals("8") ? TYPE_F
										: (listType.equals("9") ? TYPE_I
												: (listType.equals("10") ? TYPE_M
														: 11)))))))));
	}

	@Override
	public int getItemViewTypeCount() {
		// Types run from 1 to 10 and must stay below this count, so it is 11.
		return 11;
	}

	/**
	 * Views of a type-1 row: title, block, praise text and three images, found once when the row
	 * is inflated.
	 */
	private class ConsulHolderA {
		private TextView title_tv;
		private ViewGroup mLinearLayout;
		private TextView praise_tv;
		private ImageView mAImage1;
		private ImageView mAImage2;
		private ImageView mAImage3;
	}

	/**
	 * Views of a type-2 row, which has one image.
	 */
	private class ConsulHolderB {
		private TextView title_tv;
		private ViewGroup mLinearLayout;
		private TextView praise_tv;
		private ImageView mBImage1;
	}

	/**
	 * Views of a type-3 row: two sized blocks and four images.
	 */
	private class ConsulHolderC {
		private TextView title_tv;
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		private TextView praise_tv;
		private ImageView mCImage1;
		private ImageView mCImage2;
		private ImageView mCImage3;
		private ImageView mCImage4;
	}

	/**
	 * Views of a type-4 row: three sized blocks and three images.
	 */
	private class ConsulHolderD {
		private TextView title_tv;
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		private ViewGroup mLinearLayoutb;
		private TextView praise_tv;
		private ImageView mDImage1;
		private ImageView mDImage2;
		private ImageView mDImage3;
	}

	/**
	 * Views of a type-5 row, which has two images.
	 */
	private class ConsulHolderE {
		private TextView title_tv;
		private ViewGroup mLinearLayout;
		private TextView praise_tv;
		private ImageView mEImage1;
		private ImageView mEImage2;
	}

	/**
	 * Views of a type-6 row; getViewAtPosition fills only the first seven fields.
	 */
	private class ConsulHolderN {
		private TextView title_tv;
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		private TextView praise_tv;
		private ImageView mFImage1;
		private ImageView mFImage2;
		private ImageView mFImage3;

		private TextView mTitle;
		private ImageView mHotImg;
		private ImageView mShareImg;
	}

	/**
	 * Views of a type-7 row, whose single image also opens the video.
	 */
	private class ConsulHolderH {
		private TextView title_tv;
		private ViewGroup mLinearLayout;
		private TextView praise_tv;
		private ImageView mHImage1;
	}

	/**
	 * Views of a type-8 row: two sized blocks and three images.
	 */
	private class ConsulHolderF {
		private TextView title_tv;
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		private TextView praise_tv;
		private ImageView mFImage1;
		private ImageView mFImage2;
		private ImageView mFImage3;

	}
	
	/**
	 * Views of a type-9 row; getViewAtPosition fills every field except mTitle.
	 */
	private class ConsulHolderI {
		private TextView title_tv;
		private TextView mTitle;
		private TextView praise_tv;
		private ViewGroup main_lv;
		private ViewGroup one_lv;
		private ViewGroup two_lv;
		private ViewGroup three_lv;
		private ImageView mImage1;
		private ImageView mImage2;
		private ImageView mImage3;
		private ImageView mImage4;
	}

	private class ConsulHolderJ {
		private TextView title_tv;
		private TextView praise_tv;
		private ViewGroup one_lv;
	}

	/**
	 * Views of a type-10 row: title, praise text and one sized block.
	 */
	private class ConsulHolderM {
		private TextView title_tv;
		private TextView praise_tv;
		private ViewGroup one_lv;
	}

	class ViewHolder {
		TextView info_tv;
		ImageView show_iv;
	}

	/**
	 * Inflates the header once and caches it together with desc_tv, so repeated calls return the
	 * same view. It uses getActivity, not mActivity.
	 */
	@Override
	public View addHeaderView() {
		if(headerView==null){
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include__topic_details_header, null);
			desc_tv = (TextView)headerView.findViewById(R.id.desc_tv);
		}
		return headerView;
	}

	/**
	 * Posts one page of the topic as a url-encoded form: device id, topic id, page number, a fixed
	 * limit of 5 items, and then a signature. The reply is parsed as TopicDetailsEntity and
	 * handled by the callback below.
	 */
	protected void topicDetailRequest(String tid, int page) {
		// 获取加密串
		String url = "http://api.example/api.php/topic/topicInfo";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair param_device = new BasicNameValuePair("deviceId",
				DeviceUtils.getDevice(mActivity));
		BasicNameValuePair param_tid = new BasicNameValuePair("tid",tid);
		BasicNameValuePair param_page = new BasicNameValuePair("page",page+"");
		BasicNameValuePair param_limit = new BasicNameValuePair("limit","5");
		params.add(param_device);
		params.add(param_tid);
		params.add(param_page);
		params.add(param_limit);
		
		// The signature is computed over the URL and the four parameters before it is added, so it
		// does not cover itself, and any parameter added after this line is left out of the signed
		// set.
		String signature = OauthSign.getOauthSignatureKey(url, params);
		BasicNameValuePair param_signature = new BasicNameValuePair(
				"oauth_signature", signature);
		params.add(param_signature);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);

		mRequest.setCallback(new JsonCallback<TopicDetailsEntity>() {

			@Override
			public void onSuccess(TopicDetailsEntity topicDetailEntity) {
				// Only errno 100 counts as success. Any other code shows the failure toast and
				// leaves modules, nextpage and the header unchanged.
				if (topicDetailEntity.getErrno() == 100){
					desc = topicDetailEntity.getInfo().getDescription();
					// The header text is replaced only when TextUtil.isValidate accepts the
					// description; otherwise the previous text stays.
					if(TextUtil.isValidate(desc)){
						desc_tv.setText(desc);
					}
					// A missing next page is stored as 0, which makes onLoadMore stop requesting.
					if(topicDetailEntity.getInfo().getNextpage()!=null){
						nextpage =  topicDetailEntity.getInfo().getNextpage();
					}else{
						nextpage = 0;
					}
					// Inside this callback, page is the method's parameter, the page this reply
					// answers, not the field. A refresh or load-more sent in the meantime does not
					// change which branch runs.
					ArrayList<TopicDetailsList> list = topicDetailEntity.getInfo().getList();
					// Results are appended; page 1 (a refresh) replaces them. A null list throws
					// NullPointerException here.
					if(page == 1){ modules.clear(); }
					modules.addAll(list);
				} else {
					ToastUtils.show(mActivity,mActivity.getString(R.string.request_failed));
				}
				// onLoad runs after every reply, whether it held a success or an error code.
				onLoad();
			}

			@Override
			public void onFailure(AppException exception) {
				// The check below tests the page this request asked for, while the decrement acts
				// on the field, e.g. a failed page 3 moves the field from 3 to 2, so the next
				// load-more sends 3 again.
				ToastUtils.show(mActivity,mActivity.getString(R.string.request_failed));
				// The failed page is asked for again by the next load-more.
				if(page > 1){ TopicDetailFragment.this.page--; }
				onLoad();
			}
			
		}.setReturnClass(TopicDetailsEntity.class));
		mRequest.execute();
	}
}
