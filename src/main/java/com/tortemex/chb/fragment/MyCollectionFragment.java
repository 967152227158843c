/*
 * Shows the device's collected items as a paged list in which each entry is drawn with one of ten
 * row layouts, picked from the entry's type string. myCollectRequest posts a signed page request
 * and appends the returned entries to modules. onRefresh restarts from page 1 with an empty list,
 * and onLoadMore asks for the next page while the server reports one. getListItemViewType and
 * getViewAtPosition share the TYPE_ mapping: a row is inflated or reused with a holder for its
 * layout, then filled with the title, images, a state icon and a like count. Tapping a row opens
 * the detail screen, tapping a video row's image plays the video, and tapping the like label of an
 * unliked entry sends a like request that updates that row on success.
 */
package com.tortemex.chb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.entities.NewsList;
import com.tortemex.chb.untils.DeviceUtils;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;
import com.tortemex.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCollectionFragment extends BaseListviewFragment {
	/**
	 * Set in onAttach and used as the context for inflation, screen width, toasts, resources in
	 * callbacks and starting activities, so it must be set before any row is bound or any request
	 * replies.
	 */
	private Activity mActivity;
	/**
	 * Entry being bound by the latest getViewAtPosition call. The like click handler points it at
	 * the tapped entry just before likeRequest, which reads it once into a local.
	 */
	private NewsList module;
	/**
	 * Next page number from the last successful reply, or 0 when the reply has none. onLoadMore
	 * fetches another page only while this is nonzero.
	 */
	private int nextpage = 0;
	/**
	 * Page number sent with the next collection request. onRefresh resets it to 1, onLoadMore
	 * raises it by one, and a failed request above page 1 lowers it again.
	 */
	private int page = 1;
	
	/**
	 * View-type codes returned by getListItemViewType. Each code equals the numeric type string it
	 * is chosen for, so "6" gives TYPE_N (6) and "8" gives TYPE_F (8), even though the letters are
	 * not in that order.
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
	 * Returns a new instance on every call, so a reopened or recreated screen gets its own.
	 */
	public static MyCollectionFragment newInstance() {
		return new MyCollectionFragment();
	}
	
	/**
	 * Entries shown in the list, indexed by adapter position. Pages are appended in arrival order
	 * and the list is emptied only by onRefresh.
	 */
	public ArrayList<NewsList> modules;
	/**
	 * Set to false at the start of each likeRequest and to true in that request's success
	 * callback.
	 */
	private Boolean isSuccess=false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * One holder per layout, shared by all rows of that layout. Each holds the holder of the row
	 * of its type bound most recently, and the image callbacks read these fields when they run,
	 * not when they were created.
	 */
	private ConsulHolderA holdera =null;
	private ConsulHolderB holderb =null;
	private ConsulHolderC holderc =null;
	private ConsulHolderD holderd =null;
	private ConsulHolderE holdere =null;
	private ConsulHolderF holderf =null;
	private ConsulHolderH holderh =null;
	private ConsulHolderI holderI =null;
	private ConsulHolderM holderM =null;
	private ConsulHolderN holderN =null;
	/**
	 * Display options built once in onCreate and passed to every displayImage call, so each row
	 * image gets the same placeholder, caching and fade-in.
	 */
	private DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // A fresh list on each create, so getAdapterCount returns 0 until the first reply appends
	    // entries.
	    modules=new ArrayList<NewsList>();
	    // 使用DisplayImageOptions.Builder()创建DisplayImageOptions 
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_loading) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_loading) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_loading) // 设置图片加载或解码过程中发生错误显示的图片				
			.resetViewBeforeLoading(true)  // 设置图片在下载前是否重置，复位
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))// 图片淡入显示
			.build();// 构建完成
	}
	
	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Page is reset before the list is cleared and the request sent, so the reply to this
		// request is page 1 and its entries become the first rows.
		page=1;
		// The reply handler only appends, so clearing here is what keeps a refresh from showing
		// old entries followed by the same ones again.
		modules.clear();
		myCollectRequest(page);
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// nextpage is nonzero only after a reply that carried a next page. Then the page counter
		// moves ahead and that page is fetched, to be appended to modules.
		if(nextpage !=0){
			page++;
			myCollectRequest(page);
		}else{
			// With no next page reported, no request is sent and the base class's loadAll is
			// called instead.
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// The entry read is modules[position - 1], so list position 1 opens the first collected
		// item. Both the id and the title are taken from that same entry.
		String id = modules.get(position - 1).getId();
		String title= modules.get(position-1).getTitle();
		goDetailActivity(id,title);
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getViewAtPosition(int position, View convertView,ViewGroup parent) {
		// The same type code chooses the layout here and the binding branch below, so a reused
		// convertView always has a holder of the class the binding code casts to.
		int type = getListItemViewType(position);
		// A new row: inflate its layout, look up its child views once into a new holder, store the
		// holder as the view's tag, and size the fixed-height sections from the screen width.
		if (convertView == null) {
			switch (type) {
			case TYPE_A:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_a,null);
				holdera=new ConsulHolderA();
				holdera.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holdera.mLinearLayout=(ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holdera.mAImage1=(ImageView)convertView.findViewById(R.id.a_one);
				holdera.mAImage2=(ImageView)convertView.findViewById(R.id.a_two);
				holdera.mAImage3=(ImageView)convertView.findViewById(R.id.a_three);
				holdera.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holdera);
				// Heights use a 720-pixel-wide design scaled to the screen: height = screenWidth /
				// 720 * 500, truncated to int. On a 1080-pixel screen that is 1.5 * 500 = 750
				// pixels, and on a 1000-pixel screen 694.4, stored as 694.
				holdera.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 500)));
				break;
				
			case TYPE_B:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_b,null);
				holderb=new ConsulHolderB();
				holderb.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holderb.mLinearLayout=(ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holderb.mBImage1=(ImageView)convertView.findViewById(R.id.b_one);
				holderb.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holderb);
				// Same scaling with a 530 design height, so a 1080-pixel screen gets 795 pixels.
				holderb.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 530)));
				break;
				
			case TYPE_C:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_c,null);
				holderc=new ConsulHolderC();
				holderc.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holderc.mLinearLayout=(ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holderc.mLinearLayouta=(ViewGroup) convertView.findViewById(R.id.consult_item_layouta);
				
				holderc.mCImage1=(ImageView)convertView.findViewById(R.id.c_one);
				holderc.mCImage2=(ImageView)convertView.findViewById(R.id.c_two);
				holderc.mCImage3=(ImageView)convertView.findViewById(R.id.c_three);
				holderc.mCImage4=(ImageView)convertView.findViewById(R.id.c_four);
				holderc.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holderc);
				// Both sections of this layout are 330 design pixels tall, 495 pixels each on a
				// 1080-pixel screen.
				holderc.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 330)));
				holderc.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 330)));
				break;
				
			case TYPE_D:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_d,null);
				holderd=new ConsulHolderD();
				holderd.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holderd.mLinearLayout=(ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holderd.mLinearLayouta=(ViewGroup) convertView.findViewById(R.id.consult_item_layouta);
				holderd.mLinearLayoutb=(ViewGroup) convertView.findViewById(R.id.consult_item_layoutb);
				
				holderd.mDImage1=(ImageView)convertView.findViewById(R.id.d_one);
				holderd.mDImage2=(ImageView)convertView.findViewById(R.id.d_two);
				holderd.mDImage3=(ImageView)convertView.findViewById(R.id.d_three);
				holderd.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holderd);

				// Three sections with heights of 284, 280 and 294 design pixels, scaled by the
				// same screen-width ratio.
				holderd.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 284)));
				holderd.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 280)));
				holderd.mLinearLayoutb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 294)));
				break;
				
			case TYPE_E:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_e,null);
				holdere=new ConsulHolderE();
				holdere.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holdere.mLinearLayout=(ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holdere.mEImage1=(ImageView)convertView.findViewById(R.id.e_one);
				holdere.mEImage2=(ImageView)convertView.findViewById(R.id.e_two);
				holdere.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holdere);
				// A single section of 680 design pixels, 1020 pixels on a 1080-pixel screen.
				holdere.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 680)));
				break;
				
			case TYPE_N:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_n,null);
				holderN=new ConsulHolderN();
				holderN.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holderN.mLinearLayout=(ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holderN.mLinearLayouta=(ViewGroup) convertView.findViewById(R.id.consult_item_layouta);
				
				// This layout uses the f_ view ids, the same ids as TYPE_F, and fills them into
				// the N holder.
				holderN.mFImage1=(ImageView)convertView.findViewById(R.id.f_one);
				holderN.mFImage2=(ImageView)convertView.findViewById(R.id.f_two);
				holderN.mFImage3=(ImageView)convertView.findViewById(R.id.f_three);
				
				
				holderN.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holderN);
				// Same section heights as TYPE_F: 330 and 482 design pixels.
				holderN.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 330)));
				holderN.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 482)));
				break;
				
			case TYPE_F:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_f,null);
				holderf=new ConsulHolderF();
				holderf.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holderf.mLinearLayout=(ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holderf.mLinearLayouta=(ViewGroup) convertView.findViewById(R.id.consult_item_layouta);
				holderf.mFImage1=(ImageView)convertView.findViewById(R.id.f_one);
				holderf.mFImage2=(ImageView)convertView.findViewById(R.id.f_two);
				holderf.mFImage3=(ImageView)convertView.findViewById(R.id.f_three);
				holderf.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holderf);
				holderf.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 330)));
				holderf.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 482)));
				break;
				
			case TYPE_H:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_h,null);
				holderh=new ConsulHolderH();
				holderh.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holderh.mLinearLayout=(ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holderh.mHImage1=(ImageView)convertView.findViewById(R.id.h_one);
				holderh.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holderh);
				// The video layout, with one image whose click handler is set when the row is
				// bound.
				holderh.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 500)));
				break;
				
			case TYPE_I:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_i,null);
				holderI=new ConsulHolderI();
				holderI.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holderI.main_lv=(ViewGroup)convertView.findViewById(R.id.main_lv);
				holderI.one_lv=(ViewGroup) convertView.findViewById(R.id.one_lv);
				holderI.two_lv=(ViewGroup) convertView.findViewById(R.id.two_lv);
				holderI.three_lv=(ViewGroup) convertView.findViewById(R.id.three_lv);
				// This layout reuses ids from other layouts: d_one, f_one, f_two and d_three
				// become its four images, in that order.
				holderI.mImage1=(ImageView)convertView.findViewById(R.id.d_one);
				holderI.mImage2=(ImageView)convertView.findViewById(R.id.f_one);
				holderI.mImage3=(ImageView)convertView.findViewById(R.id.f_two);
				holderI.mImage4=(ImageView)convertView.findViewById(R.id.d_three);
				
				holderI.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holderI);
				// The three inner sections each get 254 design pixels; main_lv is looked up but
				// keeps the height from the layout file.
				holderI.one_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 254)));
				holderI.two_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 254)));
				holderI.three_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 254)));
				break;
				
			case TYPE_M:
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_m,null);
				holderM=new ConsulHolderM();
				holderM.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holderM.one_lv=(ViewGroup) convertView.findViewById(R.id.one_lv);
				holderM.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
				convertView.setTag(holderM);
				// Only one section is sized here. This layout has no images to load.
				holderM.one_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(((float)Utility.getScreenWidth(mActivity) / 720) * 284)));
				break;
			// For any other type code no layout is inflated and convertView stays null.
			default:
				break;
			}
		} else {
			// A reused row: its holder is read back from the tag set when the row was inflated,
			// into the shared field for that type.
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
			default:
				break;
			}
		}
		// Kept in a field rather than a local because the like click handler and likeRequest also
		// read it.
		module=modules.get(position);
		// Captured so the click handlers look the entry up in modules by index when tapped, not
		// use the entry bound here.
		final int currentPosition=position;
		// Looked up on each bind, since no holder keeps the state icon view.
		ImageView tags_iv=(ImageView)convertView.findViewById(R.id.tags_tv);
		// Integer.parseInt throws NumberFormatException if the tag is not a decimal integer, so a
		// null or non-numeric tag stops the bind. Tags outside 0 to 6 match no case, and the icon
		// keeps whatever background and visibility the reused row had.
		switch (Integer.parseInt(module.getTag())) {
				case 0:
					tags_iv.setVisibility(View.GONE);
					break;
				case 1:
					tags_iv.setBackgroundResource(R.drawable.ic_state_hot);
					tags_iv.setVisibility(View.VISIBLE);
					break;
				case 2:
					tags_iv.setBackgroundResource(R.drawable.ic_state_extend);
					tags_iv.setVisibility(View.VISIBLE);
					break;
				case 3:
					tags_iv.setBackgroundResource(R.drawable.ic_state_sole);
					tags_iv.setVisibility(View.VISIBLE);
					break;
				case 4:
					tags_iv.setBackgroundResource(R.drawable.ic_state_flexible);
					tags_iv.setVisibility(View.VISIBLE);
					break;
				case 5:
					tags_iv.setBackgroundResource(R.drawable.ic_state_gif);
					tags_iv.setVisibility(View.VISIBLE);
					break;
				case 6:
					tags_iv.setBackgroundResource(R.drawable.ic_state_video);
					tags_iv.setVisibility(View.VISIBLE);
					break;
		}
			
		// Case labels are the TYPE_ values that getListItemViewType picked for the same item's
		// type number. That is why the holder field filled above
		// is the one used here. Changing a TYPE_ constant or the string mapping means changing
		// both switches together.
		switch (Integer.parseInt(module.getType())) {
			case TYPE_A:
				holdera.title_tv.setText(module.getTitle());
				// Each image view is tagged with the URL it should show before the load starts.
				// The completion callback sets the bitmap only if the loaded URI still equals that
				// tag, so a recycled view that now belongs to another entry does not get the old
				// entry's picture. Every image in the cases below follows this pattern.
				holdera.mAImage1.setTag(module.getImgurl1());
				// imageLoader is not declared in this class; the options built in onCreate give
				// the placeholder and fade-in used while the URL loads.
				imageLoader.displayImage(module.getImgurl1(), holdera.mAImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								// equals is called on imageUri, so a null tag just fails the check
								// and leaves the bitmap unchanged.
								if (imageUri.equals(holdera.mAImage1.getTag())) {//避免图片错乱
									holdera.mAImage1.setImageBitmap(loadedImage);
								}
							}
						});
				holdera.mAImage2.setTag(module.getImgurl2());
				imageLoader.displayImage(module.getImgurl2(), holdera.mAImage2,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holdera.mAImage2.getTag())) {//避免图片错乱
									holdera.mAImage2.setImageBitmap(loadedImage);
								}
							}
						});
				holdera.mAImage3.setTag(module.getImgurl3());
				imageLoader.displayImage(module.getImgurl3(), holdera.mAImage3,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holdera.mAImage3.getTag())) {//避免图片错乱
									holdera.mAImage3.setImageBitmap(loadedImage);
								}
							}
						});
			break;
			case TYPE_B:
				holderb.title_tv.setText(module.getTitle());
				holderb.mBImage1.setTag(module.getImgurl1());
				imageLoader.displayImage(module.getImgurl1(), holderb.mBImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderb.mBImage1.getTag())) {//避免图片错乱
									holderb.mBImage1.setImageBitmap(loadedImage);
								}
							}
						});
			break;	
			case TYPE_C:
				holderc.title_tv.setText(module.getTitle());
				holderc.mCImage1.setTag(module.getImgurl1());
				imageLoader.displayImage(module.getImgurl1(), holderc.mCImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderc.mCImage1.getTag())) {//避免图片错乱
									holderc.mCImage1.setImageBitmap(loadedImage);
								}
							}
						});
				holderc.mCImage2.setTag(module.getImgurl2());
				imageLoader.displayImage(module.getImgurl2(), holderc.mCImage2,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderc.mCImage2.getTag())) {//避免图片错乱
									holderc.mCImage2.setImageBitmap(loadedImage);
								}
							}
						});
				holderc.mCImage3.setTag(module.getImgurl3());
				imageLoader.displayImage(module.getImgurl3(), holderc.mCImage3,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderc.mCImage3.getTag())) {//避免图片错乱
									holderc.mCImage3.setImageBitmap(loadedImage);
								}
							}
						});
				holderc.mCImage4.setTag(module.getImgurl4());
				imageLoader.displayImage(module.getImgurl4(), holderc.mCImage4,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderc.mCImage4.getTag())) {//避免图片错乱
									holderc.mCImage4.setImageBitmap(loadedImage);
								}
							}
						});
			break;
			case TYPE_D:
				holderd.title_tv.setText(module.getTitle());
				holderd.mDImage1.setTag(module.getImgurl1());
				imageLoader.displayImage(module.getImgurl1(), holderd.mDImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderd.mDImage1.getTag())) {//避免图片错乱
									holderd.mDImage1.setImageBitmap(loadedImage);
								}
							}
						});
				holderd.mDImage2.setTag(module.getImgurl2());
				imageLoader.displayImage(module.getImgurl2(), holderd.mDImage2,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderd.mDImage2.getTag())) {//避免图片错乱
									holderd.mDImage2.setImageBitmap(loadedImage);
								}
							}
						});
				holderd.mDImage3.setTag(module.getImgurl3());
				imageLoader.displayImage(module.getImgurl3(), holderd.mDImage3,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderd.mDImage3.getTag())) {//避免图片错乱
									holderd.mDImage3.setImageBitmap(loadedImage);
								}
							}
						});
			break;
			
			case TYPE_E:
				holdere.title_tv.setText(module.getTitle());
				holdere.mEImage1.setTag(module.getImgurl1());
				imageLoader.displayImage(module.getImgurl1(), holdere.mEImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holdere.mEImage1.getTag())) {//避免图片错乱
									holdere.mEImage1.setImageBitmap(loadedImage);
								}
							}
						});
				holdere.mEImage2.setTag(module.getImgurl2());
				imageLoader.displayImage(module.getImgurl2(), holdere.mEImage2,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holdere.mEImage2.getTag())) {//避免图片错乱
									holdere.mEImage2.setImageBitmap(loadedImage);
								}
							}
						});
			break;
			
			case TYPE_N:
				holderN.title_tv.setText(module.getTitle());
				holderN.mFImage1.setTag(module.getImgurl1());
				imageLoader.displayImage(module.getImgurl1(), holderN.mFImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderN.mFImage1.getTag())) {//避免图片错乱
									holderN.mFImage1.setImageBitmap(loadedImage);
								}
							}
						});
				holderN.mFImage2.setTag(module.getImgurl2());
				imageLoader.displayImage(module.getImgurl2(), holderN.mFImage2,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderN.mFImage2.getTag())) {//避免图片错乱
									holderN.mFImage2.setImageBitmap(loadedImage);
								}
							}
						});
				holderN.mFImage3.setTag(module.getImgurl3());
				imageLoader.displayImage(module.getImgurl3(), holderN.mFImage3,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderN.mFImage3.getTag())) {//避免图片错乱
									holderN.mFImage3.setImageBitmap(loadedImage);
								}
							}
						});
			break;
			
			case TYPE_H:
				// Concatenating an empty string turns a null title into the text null instead of
				// passing null to setText.
				holderh.title_tv.setText(module.getTitle()+"");
				holderh.mHImage1.setTag(module.getImgurl1());
				imageLoader.displayImage(module.getImgurl1(), holderh.mHImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderh.mHImage1.getTag())) {//避免图片错乱
									holderh.mHImage1.setImageBitmap(loadedImage);
								}
							}
						});
				// The handler is replaced on each bind, so a tap plays the entry now at this row's
				// position.
				holderh.mHImage1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Read from modules at tap time through the captured index, then its title
						// and video URL go to the player screen.
						NewsList mNewsList = modules.get(currentPosition);
						mActivity.startActivity(VideoPlayActivity.getIntent(mActivity, mNewsList.getTitle(), mNewsList.getVideourl()));
					}
				});
			break;	
			
			case TYPE_F:
				holderf.title_tv.setText(module.getTitle());
				holderf.mFImage1.setTag(module.getImgurl1());
				imageLoader.displayImage(module.getImgurl1(), holderf.mFImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderf.mFImage1.getTag())) {//避免图片错乱
									holderf.mFImage1.setImageBitmap(loadedImage);
								}
							}
						});
				holderf.mFImage2.setTag(module.getImgurl2());
				imageLoader.displayImage(module.getImgurl2(), holderf.mFImage2,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderf.mFImage2.getTag())) {//避免图片错乱
									holderf.mFImage2.setImageBitmap(loadedImage);
								}
							}
						});
				holderf.mFImage3.setTag(module.getImgurl3());
				imageLoader.displayImage(module.getImgurl3(), holderf.mFImage3,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderf.mFImage3.getTag())) {//避免图片错乱
									holderf.mFImage3.setImageBitmap(loadedImage);
								}
							}
						});
			break;
			
			case TYPE_I:
				holderI.title_tv.setText(module.getTitle());
				holderI.mImage1.setTag(module.getImgurl1());
				imageLoader.displayImage(module.getImgurl1(), holderI.mImage1,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderI.mImage1.getTag())) {//避免图片错乱
									holderI.mImage1.setImageBitmap(loadedImage);
								}
							}
						});
				holderI.mImage2.setTag(module.getImgurl2());
				imageLoader.displayImage(module.getImgurl2(), holderI.mImage2,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderI.mImage2.getTag())) {//避免图片错乱
									holderI.mImage2.setImageBitmap(loadedImage);
								}
							}
						});
				holderI.mImage3.setTag(module.getImgurl3());
				imageLoader.displayImage(module.getImgurl3(), holderI.mImage3,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderI.mImage3.getTag())) {//避免图片错乱
									holderI.mImage3.setImageBitmap(loadedImage);
								}
							}
						});
				holderI.mImage4.setTag(module.getImgurl4());
				imageLoader.displayImage(module.getImgurl4(), holderI.mImage4,options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (imageUri.equals(holderI.mImage4.getTag())) {//避免图片错乱
									holderI.mImage4.setImageBitmap(loadedImage);
								}
							}
						});
			break;
			case TYPE_M:
				// This layout shows only the title, so no image is loaded for it.
				holderM.title_tv.setText(module.getTitle());
			break;
		
		}
		// The field now refers to this row's label. The like click handler reassigns it to the
		// tapped label before likeRequest reads it.
		praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
		// The label shows the like count inside parentheses, taken as the string stored in the
		// entry.
		praise_tv.setText("赞(" + module.getLike() + ")");
		// An islike of 1 shows the liked icon; any other value shows the unliked one.
		if (module.getIslike()==1) {
			Drawable icon = getResources().getDrawable(R.drawable.ic_like_read);
			// setCompoundDrawables draws a drawable only within its own bounds, so bounds are set
			// to the drawable's minimum size first, or the icon would not appear.
			icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());
			praise_tv.setCompoundDrawables(icon, null, null, null);
		} else {
			Drawable icon = getResources().getDrawable(R.drawable.ic_like_drak);
			icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());
			praise_tv.setCompoundDrawables(icon, null, null, null);
		}
		temp_position=position+1;
		// 赞点击事件监听
		praise_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is fetched at tap time through the captured index, so the id sent is
				// that of the row's entry, not of the row bound most recently.
				NewsList module_temp = modules.get(currentPosition);
				Trace.d("点赞id" + module_temp.getId());
				// Only entries not yet liked send a request; tapping a liked entry does nothing.
				if (module_temp.getIslike()==0) {
					// likeRequest keeps these for its reply: point them at the tapped row.
					praise_tv = (TextView) v;
					module = module_temp;
					likeRequest(module_temp.getId());
				}
			}
		});
		return convertView;
	}
	/**
	 * Like-count label of the row bound most recently, or of the row whose like label was tapped
	 * last.
	 */
	private TextView praise_tv;
	private int temp_position;
	@Override
	public int getAdapterCount() {
		// Reports 0 when modules is null, so the list can be asked for its count before onCreate
		// creates the list.
		return modules!=null?modules.size():0;
	}

	@Override
	public Object getAdapterItem(int position) {
		// No range check: a position outside 0 to size - 1 throws IndexOutOfBoundsException.
		return modules.get(position);
	}

	/**
	 * Views of the three-image layout, looked up once when a row is inflated and kept as the row's
	 * tag.
	 */
	private class ConsulHolderA {
		private ViewGroup mLinearLayout;
		// 图片部分
		private ImageView mAImage1;
		// 标题部分
		private TextView title_tv;
		private ImageView mAImage2;
		private ImageView mAImage3;
		private TextView praise_tv;
	}

	/**
	 * Views of the single-image layout with a 530 design-pixel section.
	 */
	private class ConsulHolderB {
		// 布局部分
		private ViewGroup mLinearLayout;
		// 图片部分
		private ImageView mBImage1;
		// 标题部分
		private TextView title_tv;
		//赞
		private TextView praise_tv;
	}

	/**
	 * Views of the four-image layout with two sections.
	 */
	private class ConsulHolderC {
		private ViewGroup mLinearLayout;//上布局
		private ViewGroup mLinearLayouta;//下布局
		// 图片部分
		private ImageView mCImage1;
		private ImageView mCImage2;
		private ImageView mCImage3;
		private ImageView mCImage4;
		// 标题部分
		private TextView title_tv;
		private TextView praise_tv;
	}
	
	/**
	 * Views of the three-image layout with three sections.
	 */
	private class ConsulHolderD {
		private ViewGroup mLinearLayout;//上布局
		private ViewGroup mLinearLayouta;//中布局
		private ViewGroup mLinearLayoutb;//下布局
		// 图片部分
		private ImageView mDImage1;
		private ImageView mDImage2;
		private ImageView mDImage3;
		// 标题部分
		private TextView title_tv;
		private TextView praise_tv;
	}
	
	/**
	 * Views of the two-image layout with one tall section.
	 */
	private class ConsulHolderE {
		private ViewGroup mLinearLayout;//上布局
		// 图片部分
		private ImageView mEImage1;
		private ImageView mEImage2;
		// 标题部分
		private TextView title_tv;
		private TextView praise_tv;
	}
	
	/**
	 * Views of the three-image layout with two sections that use the f_ ids.
	 */
	private class ConsulHolderF {
		private ViewGroup mLinearLayout;//上布局
		private ViewGroup mLinearLayouta;//下布局
		// 图片部分
		private ImageView mFImage1;
		private ImageView mFImage2;
		private ImageView mFImage3;
		// 标题部分
		private TextView title_tv;
		private TextView praise_tv;
	}
	
	/**
	 * Views of the video row; its one image is the play target.
	 */
	private class ConsulHolderH {
		private ViewGroup mLinearLayout;//上布局
		// 图片部分
		private ImageView mHImage1;
		// 标题部分
		private TextView title_tv;
		private TextView praise_tv;
		
	}
	
	/**
	 * Views of the four-image layout with three equal sections.
	 */
	private class ConsulHolderI {
		private ViewGroup main_lv;//主布局
		private ViewGroup one_lv;//第一布局
		private ViewGroup two_lv;//第二布局
		private ViewGroup three_lv;//第三布局
		// 标题部分
		private TextView title_tv;
		// 图片部分
		private ImageView mImage1;
		private ImageView mImage2;
		private ImageView mImage3;
		private ImageView mImage4;
		private TextView mTitle;
		private TextView praise_tv;
		
	}
	
	private class ConsulHolderJ {
		private ViewGroup one_lv;
		// 标题部分
		private TextView title_tv;
		private TextView praise_tv;
		
	}
	
	/**
	 * Views of the title-only layout.
	 */
	private class ConsulHolderM {
		private ViewGroup one_lv;
		// 标题部分
		private TextView title_tv;
		private TextView praise_tv;
	}
	
	/**
	 * Views of the layout inflated for type "6". Its images come from the f_ ids, as in
	 * ConsulHolderF.
	 */
	private class ConsulHolderN {
		// 布局部分
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		// 图片部分
		private ImageView mFImage1;
		private ImageView mFImage2;
		private ImageView mFImage3;
		private ImageView mHotImg;//热点标志
		private ImageView mShareImg;//分享
		// 标题部分
		private TextView mTitle;
		private TextView title_tv;
		private TextView praise_tv;
	}
	
	/**
	 * 跳转详情页
	 */
	private void goDetailActivity(String newsId,String title) {
		// The detail screen is opened with the entry id under the key newsId and its title under
		// title; it must read the extras under these same keys.
		Intent intent = new Intent(mActivity, ImageDetailActivity.class);
		intent.putExtra("newsId", newsId);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	@Override
	public int getListItemViewType(int position) {
		// The type string from the server picks the layout; a null type throws
		// NullPointerException at equals.
		String listType = modules.get(position).getType();
		// Each numeric string from "1" to "10" maps to the constant with that value, for example
		// "9" gives TYPE_I = 9; any other string gives 11, which no case in getViewAtPosition
		// handles.
		return listType.equals("1")?TYPE_A:
					listType.equals("2")?TYPE_B:
						listType.equals("3")?TYPE_C:
							listType.equals("4")?TYPE_D:
								listType.equals("5")?TYPE_E:
									listType.equals("6")?TYPE_N:
										listType.equals("7")?TYPE_H:
											listType.equals("8")?TYPE_F:
												listType.equals("9")?TYPE_I:
													listType.equals("10")?TYPE_M:	11;
	}

	@Override
	public int getItemViewTypeCount() {		
		// Eleven is the number of distinct values getListItemViewType can return: the ten TYPE_
		// constants and the fallback 11.
		return 11;
	}

	@Override
	public View addHeaderView() {		
		// No header view is supplied for this list.
		return null;
	}
	
	class ViewHolder {
		TextView info_tv;
		ImageView show_iv;
	}
	//我的搜藏
	protected void myCollectRequest(int page) {
		String url = "http://m.newsapp.example/api.php/user/myCollect";
		ArrayList<NameValuePair> params =new ArrayList<NameValuePair>();
		// Collections are fetched by device id, the same value likeRequest sends.
		params.add(new BasicNameValuePair("deviceId", DeviceUtils.getDevice(mActivity)));	
		params.add(new BasicNameValuePair("page", page+""));
		// Ten entries are asked for per page.
		params.add(new BasicNameValuePair("limit", "10"));
		// The signature is computed over the URL and the three parameters before it is added, so
		// it does not cover itself. A parameter added after this line would not be signed.
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signatureKey));
		final Request mRequest = new Request(url,Request.RequestMethod.POST);
		// The parameters go as a URL-encoded form body of the POST.
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {
			@Override
			public void onSuccess(NewsEntity newsEntity) {
				// errno 100 is the success code; only then are the page's entries and next page
				// read.
				if (newsEntity.getErrno() == 100) {
					// A missing next page is stored as 0, which makes the next onLoadMore call
					// loadAll instead of requesting.
					if (newsEntity.getInfo().getNextpage() != null) {
						nextpage=newsEntity.getInfo().getNextpage();
					}else{
						nextpage=0;
					}
					ArrayList<NewsList> list=newsEntity.getInfo().getList();
					// Entries are appended after those already shown, so page 2 follows page 1 in
					// the list.
					modules.addAll(list);
					
				} else if (newsEntity.getErrno() == 103) {
					// errno 103 shows the no-collections message and adds nothing.
					ToastUtils.show(mActivity,mActivity.getString(R.string.collection_no_found));
				}else{
					ToastUtils.show(mActivity,mActivity.getString(R.string.request_failed));
				}
				// onLoad runs after each reply, whatever the errno, and after a failure too.
				onLoad();	
			}
			@Override
			public void onFailure(AppException exception) {
				// On failure nothing is added to modules, and the toast is the same as for an
				// unknown errno.
				ToastUtils.show(mActivity,mActivity.getString(R.string.request_failed));
				// The failed page is asked for again by the next load-more.
				if(page > 1){ MyCollectionFragment.this.page--; }
				onLoad();
			}
		}.setReturnClass(NewsEntity.class));
		// Sends the request. modules and nextpage change only inside the callbacks.
		mRequest.execute();
	}

	
	//点赞请求
	protected Boolean likeRequest(String id) {
		// Cleared so a success left over from an earlier like does not count for this one.
		isSuccess=false;
		// The tapped row's view and entry, kept for the reply: rows bound meanwhile reassign the
		// fields.
		final TextView liked_tv = praise_tv;
		final NewsList liked = module;
		Trace.d("打印点赞的id" + id);
		String url = "http://m.newsapp.example/api.php/index/like";
		ArrayList<NameValuePair> params =new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", DeviceUtils.getDevice(mActivity)));	
		params.add(new BasicNameValuePair("id", id));
		// The constant type 1 is sent with every like request from this screen.
		params.add(new BasicNameValuePair("type", "1"));
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signatureKey));
		final Request mRequest = new Request(url,Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {
			@Override
			public void onSuccess(NewsEntity newsEntity) {
				// On errno 100 the liked icon and a count of the stored like count plus one are
				// shown in place, without reloading, on the tapped row kept above. getLike must be
				// numeric, or parseInt throws.
				if (newsEntity.getErrno() == 100) {
					isSuccess=true;
					// The success path changes the tapped row in place instead of refreshing the
					// list. With a like count of 7 the label becomes 赞（8）, and the entry stores 8
					// with islike 1.
					Drawable icon = mActivity.getResources().getDrawable(R.drawable.ic_like_read);
					icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());
					liked_tv.setCompoundDrawables(icon, null, null, null);
					// The shown count is the stored count plus one; a non-numeric like string
					// makes parseInt throw here, before the entry is updated.
					liked_tv.setText("赞（" + (Integer.parseInt(liked.getLike())+1) + "）");
					// The entry is liked now: a rebind shows the new count and taps are ignored.
					liked.setIslike(1);
					// Stored as a string to match the entry's field, so a later bind shows the
					// same count as this label.
					liked.setLike((Integer.parseInt(liked.getLike()) + 1) + "");
					
				} else{
					// A reply with an error code leaves the row and the entry unchanged.
					ToastUtils.show(mActivity,"点赞失败");
				}
			}
			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, "点赞失败");
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
		// Returns isSuccess as it stands when execute returns; it is true only if the success
		// callback has already run by then.
		return isSuccess;
	}


}
