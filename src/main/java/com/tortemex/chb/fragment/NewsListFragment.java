/*
 * Shows one news category (cid) as a refreshable, paged list whose rows use one of ten layouts,
 * picked by each entry's type string. newsRequest posts a signed form with the category, the page
 * number and a page size of 5. Its reply appends entries to modules, or replaces them for page 1,
 * and updates nextpage, which onLoadMore checks before it asks for more. getViewAtPosition
 * inflates or reuses a row, fills it from modules and wires taps: a row tap logs analytics and
 * opens the detail screen, a video thumbnail opens the player, and the like label calls
 * likeRequest. Row binding and like replies share the module, praise_tv and holder fields, and
 * onCreate must run before any request because it sets cid, modules and the image options.
 */
package com.tortemex.chb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新闻列表页面
 */
public class NewsListFragment extends BaseListviewFragment {

	/**
	 * Category id read from the arguments in onCreate; it is sent with every list request and
	 * mapped to an analytics column name when a row is tapped.
	 */
	private String cid;
	/**
	 * Row layout types. Each value equals the type string the server sends, so "6" gives TYPE_N
	 * and "7" gives TYPE_H. getListItemViewType compares the strings and getViewAtPosition parses
	 * them, and both must land on the same constant.
	 */
	private static final int TYPE_A       = 1;
	private static final int TYPE_B       = 2;
	private static final int TYPE_C       = 3;
	private static final int TYPE_D       = 4;
	private static final int TYPE_E       = 5;
	private static final int TYPE_N       = 6;
	private static final int TYPE_H       = 7;
	private static final int TYPE_F       = 8;
	private static final int TYPE_I       = 9;
	private static final int TYPE_M       = 10;
	
	/**
	 * Shared by every thumbnail: the loading drawable is shown while loading, for an empty URI and
	 * on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions   options;

	/**
	 * Entries in display order. The adapter count, getAdapterItem and the row views index it, and
	 * list replies append to it or replace it.
	 */
	public ArrayList<NewsList>    modules;
	/**
	 * Entry of the row bound most recently. The like listener reassigns it to the tapped entry
	 * just before likeRequest, which copies it for its reply.
	 */
	private NewsList              module;
	/**
	 * Next page number from the last successful reply, or 0 when the reply had none. onLoadMore
	 * uses it only as a flag: any non-zero value lets it request page + 1.
	 */
	private int 				  nextpage  = 0;	//下一页
	/**
	 * Incremented by onLoadMore (stepped back when that page fails) and reset to 1 by onRefresh.
	 */
	private int                   page      = 1; 	//当前页数
	/**
	 * Host activity stored in onAttach. Inflating rows, building requests, toasts and analytics
	 * all use it as their Context, so those calls need the fragment to have been attached.
	 */
	private Activity			  mActivity;
	/**
	 * Set only by newInstance.
	 */
	private NewsListFragment 	  newsListFragment;
    /**
     * Set to false when likeRequest starts and to true by its reply when errno is 100.
     */
    private Boolean               isSuccess = false;
    /**
     * Holder of the most recently bound row of each type. The image-load listeners read these
     * fields when a load completes, not when it starts, so they see whichever row of that type was
     * bound last.
     */
    private ConsulHolderA         holdera   = null;
    private ConsulHolderB         holderb   = null;
    private ConsulHolderC         holderc   = null;
    private ConsulHolderD         holderd   = null;
    private ConsulHolderE         holdere   = null;
    private ConsulHolderF         holderf   = null;
    private ConsulHolderH         holderh   = null;
    private ConsulHolderI         holderI   = null;
    private ConsulHolderM         holderM   = null;
    private ConsulHolderN         holderN   = null;
    /**
     * Like label of the row bound last. The like click listener points it at the tapped label
     * before likeRequest copies it.
     */
    private TextView              praise_tv; //点赞
    
	/**
	 * Used when the system recreates the fragment; onCreate reads cid back from the arguments.
	 */
	public NewsListFragment() {}


	/**
	 * cid is sent to the list request and parsed as an integer in onItemClick, so it must hold
	 * digits. It is kept in the arguments, so a recreated fragment has it too.
	 */
	public NewsListFragment(String cid){
		Bundle args = new Bundle();
		args.putString("cid", cid);
		setArguments(args);
	}
	
    /**
     * Everything that reads mActivity depends on this having run first.
     */
    public void onAttach(Activity activity){
    	super.onAttach(activity);
    	mActivity = activity;
    }
    
    /**
     * An instance method: it builds a new fragment for cid with its own arguments and also keeps
     * it in this instance's newsListFragment.
     */
    public NewsListFragment newInstance(String cid){
    	newsListFragment = new NewsListFragment(cid);
    	return newsListFragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() returns null unless the cid constructor, or the system on recreation,
		// supplied arguments; in that case this line throws.
		cid = getArguments().getString("cid");
		modules = new ArrayList<NewsList>();

		// Built once per fragment and reused by every displayImage call in the row binding.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading).showImageOnFail(R.drawable.ic_loading)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	}
	
	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Page numbers start at 1; the reply to page 1 replaces the old list, so the shown rows
		// stay until it arrives.
		page = 1;
		newsRequest(cid,page);
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// A reply with no next page stored 0, so page stays where it is and loadAll is called
		// instead of a request. Otherwise page is raised first, and newsRequest's failure branch
		// lowers it again.
		if(nextpage != 0){
			page++;
			newsRequest(cid,page);
		}else{
			loadAll();
		}
	}

	//点击进入ImageDetailActivity
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
    	// The list position runs one ahead of modules: position 1 reads modules.get(0), and
    	// position 0 would ask for index -1 and throw.
    	String id     = modules.get(position-1).getId();
    	String title  = modules.get(position-1).getTitle();
    	// Only categories 3, 4, 8 and 10 get a column name. Any other numeric cid leaves the name
    	// empty, and the empty name is still sent to analytics.
    	String cname  = "";
    	
		// cid must be a numeric string here, or parseInt throws NumberFormatException.
		switch (Integer.parseInt(cid)) {
		case 3:
			cname = "行";
			break;
		case 4:
			cname = "美";
			break;
		case 8:
			cname = "娱";
			break;
		case 10:
			cname = "讯";
			break;
			
			
		}
		
    	// The column event is logged first; goDetailActivity then logs the news event and starts
    	// the detail screen.
    	mobclickColumn(mActivity, cname);
        goDetailActivity(id,title);
	}

	/**
	 * Builds a row in three steps. It gets a holder for the row's type, either by inflating and
	 * tagging a new view or by reading the tag of a recycled one. It then sets the status badge,
	 * fills the title and images for that type, and attaches the video and like listeners. Here
	 * position indexes modules directly, unlike onItemClick, which subtracts one.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public View getViewAtPosition(int position, View convertView, ViewGroup parent) {  //重写的方法
		int type = getListItemViewType(position);  //获取ListItem的布局类型
		// Each case inflates its layout, collects the child views into a fresh holder and stores
		// that holder as the view's tag, so a recycled view can skip findViewById later.
		if (convertView == null) {  //如果还没有创建convertView
			switch (type) {  //按布局类型实例化
			case TYPE_A:  //如果正在解析A布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_a, null);  //实例化布局
				holdera = new ConsulHolderA();
				holdera.title_tv       = (TextView) convertView.findViewById(R.id.title_tv);
				holdera.mLinearLayout  = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holdera.mAImage1       = (ImageView) convertView.findViewById(R.id.a_one);
				holdera.mAImage2       = (ImageView) convertView.findViewById(R.id.a_two);
				holdera.mAImage3       = (ImageView) convertView.findViewById(R.id.a_three);
				//点赞
				holdera.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);

				// The heights set next scale with screen width against a width of 720. On a
				// 1080-pixel screen, 1080 / 720f * 500 = 750 px. The float division keeps the
				// fraction and the int cast then drops any remainder.
				convertView.setTag(holdera);
				
				//进行拉伸
				holdera.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 500)));
                
				break;
				
			case TYPE_B:  //如果正在解析B布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_b, null);  //实例化布局
				holderb = new ConsulHolderB();
				holderb.title_tv       = (TextView) convertView.findViewById(R.id.title_tv);
				holderb.mLinearLayout  = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);
				holderb.mBImage1       = (ImageView) convertView.findViewById(R.id.b_one);
				//赞
				holderb.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);

				convertView.setTag(holderb);
				
				//进行拉伸
				holderb.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 530)));
			
				break;
				
			case TYPE_C:  //如果正在解析C布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_c, null);  //实例化布局
				holderc = new ConsulHolderC();
				holderc.title_tv        = (TextView) convertView.findViewById(R.id.title_tv);
				holderc.mLinearLayout   = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);	
				holderc.mLinearLayouta  = (ViewGroup) convertView.findViewById(R.id.consult_item_layouta);	
				holderc.mCImage1        = (ImageView) convertView.findViewById(R.id.c_one);
				holderc.mCImage2        = (ImageView) convertView.findViewById(R.id.c_two);
				holderc.mCImage3        = (ImageView) convertView.findViewById(R.id.c_three);
				holderc.mCImage4        = (ImageView) convertView.findViewById(R.id.c_four);
				//赞
				holderc.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);

				convertView.setTag(holderc);
				//进行拉伸
				holderc.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 330)));
				// Both C containers get the same height, 330 on the 720 scale, which is 495 px on
				// a 1080-pixel screen.
				holderc.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 330)));
                
				break;
				
			case TYPE_D:  //如果正在解析D布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_d, null);  //实例化布局
				holderd = new ConsulHolderD();
				
				holderd.title_tv        = (TextView) convertView.findViewById(R.id.title_tv);
				holderd.mLinearLayout   = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);	
				holderd.mLinearLayouta  = (ViewGroup) convertView.findViewById(R.id.consult_item_layouta);	
				holderd.mLinearLayoutb  = (ViewGroup) convertView.findViewById(R.id.consult_item_layoutb);	
				holderd.mDImage1        = (ImageView) convertView.findViewById(R.id.d_one);
				holderd.mDImage2        = (ImageView) convertView.findViewById(R.id.d_two);
				holderd.mDImage3        = (ImageView) convertView.findViewById(R.id.d_three);
				
				//赞
				holderd.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);

				convertView.setTag(holderd);
				//进行拉伸
				holderd.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 284)));
				// The second and third D blocks get 280 and 294, after the first block's 284. On a
				// 720-pixel screen these are the pixel heights unchanged.
				holderd.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 280)));
                holderd.mLinearLayoutb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 294)));
				break;
			case TYPE_E:  //如果正在解析E布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_e, null);  //实例化布局
				holdere = new ConsulHolderE();
				
				holdere.title_tv        = (TextView) convertView.findViewById(R.id.title_tv);
				holdere.mLinearLayout   = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);	
				holdere.mEImage1        = (ImageView) convertView.findViewById(R.id.e_one);
				holdere.mEImage2        = (ImageView) convertView.findViewById(R.id.e_two);
				
				//赞
				holdere.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);
				

				convertView.setTag(holdere);
				//进行拉伸
				holdere.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 680)));
				break;
			case TYPE_N:  //如果正在解析N布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_n, null);  //实例化布局
				holderN = new ConsulHolderN();
				holderN.title_tv        = (TextView) convertView.findViewById(R.id.title_tv);		
				holderN.mLinearLayout   = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);	
				holderN.mLinearLayouta  = (ViewGroup) convertView.findViewById(R.id.consult_item_layouta);	
				holderN.mFImage1        = (ImageView) convertView.findViewById(R.id.f_one);
				holderN.mFImage2        = (ImageView) convertView.findViewById(R.id.f_two);
				holderN.mFImage3        = (ImageView) convertView.findViewById(R.id.f_three);
				//赞
				holderN.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);
				

				convertView.setTag(holderN);
				//进行拉伸
				holderN.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 330)));
				// N's second block is taller, 482 on the 720 scale against 330 for the first. F
				// below uses the same pair of heights.
				holderN.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 482)));
		
				break;
			case TYPE_H:  //如果正在解析H布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_h, null);  //实例化布局
				holderh = new ConsulHolderH();
				holderh.title_tv        = (TextView) convertView.findViewById(R.id.title_tv);
				holderh.mLinearLayout   = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);			
				holderh.mHImage1        = (ImageView) convertView.findViewById(R.id.h_one);
				//赞
				holderh.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);

				convertView.setTag(holderh);	
				//进行拉伸
				holderh.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 500)));
		

				break;
			case TYPE_F:  //如果正在解析F布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_f, null);  //实例化布局
				holderf = new ConsulHolderF();
				holderf.title_tv        = (TextView) convertView.findViewById(R.id.title_tv);
				holderf.mLinearLayout   = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);			
				holderf.mLinearLayouta  = (ViewGroup) convertView.findViewById(R.id.consult_item_layouta);			
				holderf.mFImage1        = (ImageView) convertView.findViewById(R.id.f_one);
				holderf.mFImage2        = (ImageView) convertView.findViewById(R.id.f_two);
				holderf.mFImage3        = (ImageView) convertView.findViewById(R.id.f_three);
				//赞
				holderf.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);

				convertView.setTag(holderf);
				
				// F reuses the f_one to f_three image ids and N's heights, but inflates its own
				// layout resource.
				holderf.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 330)));
				holderf.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 482)));
		
			
				break;
			case TYPE_I:  //如果正在解析I布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_i, null);  //实例化布局
				holderI = new ConsulHolderI();
				
				holderI.title_tv    = (TextView) convertView.findViewById(R.id.title_tv);
				holderI.main_lv     = (ViewGroup) convertView.findViewById(R.id.main_lv);
				holderI.one_lv      = (ViewGroup) convertView.findViewById(R.id.one_lv);
				holderI.two_lv      = (ViewGroup) convertView.findViewById(R.id.two_lv);
				holderI.three_lv    = (ViewGroup) convertView.findViewById(R.id.three_lv);
				holderI.mImage1     = (ImageView) convertView.findViewById(R.id.d_one);
				holderI.mImage2     = (ImageView) convertView.findViewById(R.id.f_one);
				holderI.mImage3     = (ImageView) convertView.findViewById(R.id.f_two);
				holderI.mImage4     = (ImageView) convertView.findViewById(R.id.d_three);
				
				//赞
				holderI.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);

				convertView.setTag(holderI);		
				//进行拉伸
				holderI.one_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 254)));
				holderI.two_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 254)));
				holderI.three_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 254)));
		
				break;
				
				
			case TYPE_M:  //如果正在解析M布局
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_m, null);  //实例化布局
				holderM = new ConsulHolderM();
				holderM.title_tv   = (TextView) convertView.findViewById(R.id.title_tv);
				holderM.one_lv     = (ViewGroup) convertView.findViewById(R.id.one_lv);
				holderM.praise_tv  = (TextView) convertView.findViewById(R.id.praise_tv);

				// M keeps only title, block and like label. Its block gets 284 on the 720 scale,
				// and no image is loaded for this type.
				convertView.setTag(holderM);
				
				//进行拉伸
				holderM.one_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenWidth(mActivity) / 720f * 284)));
		
				break;
			default:
				break;
			}
		}else{
			// A recycled view must come from a row of the same type, or the cast of its tag fails.
			switch (type) {
			case TYPE_A:  //如果上一个convertView解析过A布局
				holdera = (ConsulHolderA) convertView.getTag();  //获取ViewHolder，holdera就会具有之前的缓存布局
				break;
			case TYPE_B:  //如果上一个convertView解析过B布局
				holderb = (ConsulHolderB) convertView.getTag();  //获取ViewHolder，holderb就会具有之前的缓存布局
				break;
			case TYPE_C:  //如果上一个convertView解析过C布局
				holderc = (ConsulHolderC) convertView.getTag();  //获取ViewHolder，holderc就会具有之前的缓存布局
				break;
			case TYPE_D:  //如果上一个convertView解析过D布局
				holderd = (ConsulHolderD) convertView.getTag();  //获取ViewHolder，holderd就会具有之前的缓存布局
				break;
			case TYPE_E:  //如果上一个convertView解析过E布局
				holdere = (ConsulHolderE) convertView.getTag();  //获取ViewHolder，holdere就会具有之前的缓存布局
				break;
			case TYPE_N:  //如果上一个convertView解析过N布局
				holderN = (ConsulHolderN) convertView.getTag();  //获取ViewHolder，holderN就会具有之前的缓存布局
				break;
			case TYPE_H:  //如果上一个convertView解析过H布局
				holderh = (ConsulHolderH) convertView.getTag();  //获取ViewHolder，holderh就会具有之前的缓存布局
				break;
			case TYPE_F:  //如果上一个convertView解析过F布局
				holderf = (ConsulHolderF) convertView.getTag();  //获取ViewHolder，holderf就会具有之前的缓存布局
				break;
			case TYPE_I:  //如果上一个convertView解析过I布局
				holderI = (ConsulHolderI) convertView.getTag();  //获取ViewHolder，holderI就会具有之前的缓存布局
				break;
			case TYPE_M:  //如果上一个convertView解析过M布局
				holderM = (ConsulHolderM) convertView.getTag();
				break;
			default:
				break;
			}
			
		}
		// Stored in the shared field; the like listener reassigns it to the tapped entry before
		// likeRequest reads it.
		module = modules.get(position);  //当前位置的新闻
		// Captured for the listeners below. They fetch the entry from modules when tapped, rather
		// than using module, which may belong to another row by then.
		final int currentPosition = position;
		//状态标签
    	ImageView tags_iv = (ImageView)convertView.findViewById(R.id.tags_tv);
		// The tag string must be numeric or parseInt throws. 0 hides the badge and 1 to 6 each
		// pick a badge drawable and show it. Any other number leaves the badge as a recycled view
		// had it.
		switch(Integer.parseInt(module.getTag())){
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
		
		
		// This switch parses the same type string that getListItemViewType compares, so the holder
		// field filled above is the one used here.
		switch(Integer.parseInt(module.getType())){
		case TYPE_A:
			
			holdera.title_tv.setText(module.getTitle());
            // The URL goes onto the image view first, so the listener can tell whether the view is
            // still waiting for this image.
            holdera.mAImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holdera.mAImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				// The bitmap is set only when the loaded URI still equals the image view's
		   				// tag. A view rebound to another entry carries a new tag and keeps its own
		   				// image. holdera is read here at completion time, not at bind time.
		   				if(imageUri.equals(holdera.mAImage1.getTag())){
		   					holdera.mAImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			holdera.mAImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holdera.mAImage2, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holdera.mAImage2.getTag())){
		   					holdera.mAImage2.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
		
		
			holdera.mAImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holdera.mAImage3, options,new SimpleImageLoadingListener(){
           	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holdera.mAImage3.getTag())){
		   					holdera.mAImage3.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
		
			break;
		case TYPE_B:
			
			// B loads a single image, with the same tag-then-load check.
			holderb.title_tv.setText(module.getTitle());
            holderb.mBImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderb.mBImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderb.mBImage1.getTag())){
		   					holderb.mBImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			break;
			
		case TYPE_C:
			
			holderc.title_tv.setText(module.getTitle());
            holderc.mCImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderc.mCImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderc.mCImage1.getTag())){
		   					holderc.mCImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			holderc.mCImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderc.mCImage2, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderc.mCImage2.getTag())){
		   					holderc.mCImage2.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
		
		
			holderc.mCImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderc.mCImage3, options,new SimpleImageLoadingListener(){
           	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderc.mCImage3.getTag())){
		   					holderc.mCImage3.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			holderc.mCImage4.setTag(module.getImgurl4());
			imageLoader.displayImage(module.getImgurl4(), holderc.mCImage4, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderc.mCImage4.getTag())){
		   					holderc.mCImage4.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
            
			break;
			
		case TYPE_D:
			
			// D fills three images; its three containers were sized when the view was inflated.
			holderd.title_tv.setText(module.getTitle());
			holderd.mDImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderd.mDImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderd.mDImage1.getTag())){
		   					holderd.mDImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			holderd.mDImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderd.mDImage2, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderd.mDImage2.getTag())){
		   					holderd.mDImage2.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
		
		
			holderd.mDImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderd.mDImage3, options,new SimpleImageLoadingListener(){
           	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderd.mDImage3.getTag())){
		   					holderd.mDImage3.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
		
			break;
		case TYPE_E:
			
			// E loads two images into its one resized container.
			holdere.title_tv.setText(module.getTitle());
            holdere.mEImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holdere.mEImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holdere.mEImage1.getTag())){
		   					holdere.mEImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			holdere.mEImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holdere.mEImage2, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holdere.mEImage2.getTag())){
		   					holdere.mEImage2.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
						
            
			break;
			
		case TYPE_N:
			
			// N binds the same field names and image ids as F.
			holderN.title_tv.setText(module.getTitle());
	        holderN.mFImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderN.mFImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderN.mFImage1.getTag())){
		   					holderN.mFImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
						
			holderN.mFImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderN.mFImage2, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderN.mFImage2.getTag())){
		   					holderN.mFImage2.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
		
		
			holderN.mFImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderN.mFImage3, options,new SimpleImageLoadingListener(){
           	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderN.mFImage3.getTag())){
		   					holderN.mFImage3.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			break;
			
		case TYPE_H:
			
			// "" + title turns a null title into the text "null" instead of passing null to
			// setText.
			holderh.title_tv.setText(""+module.getTitle());
            holderh.mHImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderh.mHImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderh.mHImage1.getTag())){
		   					holderh.mHImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			//视频播放事件
			
			holderh.mHImage1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					

	 				// The entry is looked up at tap time from the captured position. Each bind
	 				// replaces this listener, so the thumbnail opens the entry bound to the view
	 				// last.
	 				NewsList module =modules.get(currentPosition);
					// VideoPlayActivity builds the intent from the title and video URL, and it is
					// started through the activity.
					mActivity.startActivity(VideoPlayActivity.getIntent(mActivity,module.getTitle(), module.getVideourl()));
 				
					
				}
			});
					

			break;
			
			
			
			
		case TYPE_F:
			
			// F fills three images in the two containers sized on inflate.
			holderf.title_tv.setText(module.getTitle());
	        holderf.mFImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderf.mFImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderf.mFImage1.getTag())){
		   					holderf.mFImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			holderf.mFImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderf.mFImage2, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderf.mFImage2.getTag())){
		   					holderf.mFImage2.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
		
		
			holderf.mFImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderf.mFImage3, options,new SimpleImageLoadingListener(){
           	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderf.mFImage3.getTag())){
		   					holderf.mFImage3.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });		
		
			break;
			
			
			
			
		case TYPE_I:
			
			holderI.title_tv.setText(module.getTitle());
	        holderI.mImage1.setTag(module.getImgurl1());
			imageLoader.displayImage(module.getImgurl1(), holderI.mImage1, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderI.mImage1.getTag())){
		   					holderI.mImage1.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
			holderI.mImage2.setTag(module.getImgurl2());
			imageLoader.displayImage(module.getImgurl2(), holderI.mImage2, options,new SimpleImageLoadingListener(){
            	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderI.mImage2.getTag())){
		   					holderI.mImage2.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
		
		
			holderI.mImage3.setTag(module.getImgurl3());
			imageLoader.displayImage(module.getImgurl3(), holderI.mImage3, options,new SimpleImageLoadingListener(){
           	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderI.mImage3.getTag())){
		   					holderI.mImage3.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			holderI.mImage4.setTag(module.getImgurl4());
			imageLoader.displayImage(module.getImgurl4(), holderI.mImage4, options,new SimpleImageLoadingListener(){
	           	
		           	@Override
		   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   				super.onLoadingComplete(imageUri, view, loadedImage);
		   				if(imageUri.equals(holderI.mImage4.getTag())){
		   					holderI.mImage4.setImageBitmap(loadedImage);
		   				 }	
		   			}
		           	
		            });
			
            
			break;
		case TYPE_M:
			// M rows show only the title; the like label below is still bound.
			holderM.title_tv.setText(module.getTitle());
			break;
		}
		
		 //点击喜欢事件
	     praise_tv = (TextView)convertView.findViewById(R.id.praise_tv);
	    // The label is looked up from convertView, so every layout must contain praise_tv or
	    // setText throws. The count is shown as getLike returns it.
	    praise_tv.setText("赞(" + module.getLike() + ")");
	     // getResources throws IllegalStateException while the fragment is detached, so the icon
	     // changes only while added. The count text above is set either way.
	     if(isAdded()){
	    	
	   
				Resources res = getResources();  
			// Islike 1 gives the liked icon; any other value gives the other one.
			if(module.getIslike()==1){
		    	//设置图标
		    	Drawable icon = res.getDrawable(R.drawable.ic_like_read);  
		    	// setCompoundDrawables draws with the drawable's own bounds, so they are set to
		    	// its minimum size. Without this the bounds are empty and the icon does not show.
		    	icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());  
		    	praise_tv.setCompoundDrawables(icon, null, null, null);
		         		
			}else{
				//设置图标
		    	Drawable icon = res.getDrawable(R.drawable.ic_like_drak);  
		    	icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());  
		    	praise_tv.setCompoundDrawables(icon, null, null, null);
		     		
			}
	     
	     }

	     //设置点击事件
	     praise_tv.setOnClickListener(new View.OnClickListener() {
	 		
	    	@Override
	     	public void onClick(View v) {
	       		// Looked up from the captured position, not from module, which may hold another
	       		// row's entry by now.
	       		NewsList module_temp = modules.get(currentPosition);     //被点赞的新闻

	       		Trace.d("点赞id"+module_temp.getId());
			// Taps on an entry whose Islike is not 0 do nothing. A successful like sets it to 1,
			// so later taps on that entry are ignored until a refresh brings a fresh copy.
			if (module_temp.getIslike() == 0) {
					// likeRequest keeps these for its reply: point them at the tapped row.
					praise_tv = (TextView) v;
					module = module_temp;
					// The returned flag is not used; the label is updated by the reply itself.
					likeRequest(module_temp.getId());
					
			}
	     		
	     	}
	     });

		
		return convertView;
	}
	
	
	@Override
	public int getAdapterCount() {
		// Gives zero rows before onCreate has created the list.
		return modules != null ? modules.size() : 0;
	}

	
	@Override
	public Object getAdapterItem(int position) {
		// There is no bounds check: an index outside modules throws.
		return modules.get(position);
	}

	class ViewHolder {  //对一个布局结构的缓存
		ImageView show_iv;      //对应于模块内容
		TextView info_tv;       //对应于模块内容
		
	}
	/**
	 * Holder for layout A: the title, the resized container, three images and the like label,
	 * filled once per inflated view.
	 */
	private class ConsulHolderA {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup mLinearLayout;
		private ImageView mAImage1;      //对应于模块内容
		private ImageView mAImage2;       //对应于模块内容
		private ImageView mAImage3;
		private TextView praise_tv;
		
	}
	private class ConsulHolderB {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup mLinearLayout;
		private ImageView mBImage1;      //对应于模块内容
		private TextView praise_tv;
		
	}
	/**
	 * Holder for layout C: two containers resized alike, four images, the title and the like
	 * label.
	 */
	private class ConsulHolderC {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		private ImageView mCImage1;      //对应于模块内容
		private ImageView mCImage2;      //对应于模块内容
		private ImageView mCImage3;      //对应于模块内容
		private ImageView mCImage4;      //对应于模块内容
		private TextView praise_tv;
		
	}
	/**
	 * Holder for layout D: three containers with their own heights, three images, the title and
	 * the like label.
	 */
	private class ConsulHolderD {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		private ViewGroup mLinearLayoutb;
		private ImageView mDImage1;      //对应于模块内容
		private ImageView mDImage2;      //对应于模块内容
		private ImageView mDImage3;      //对应于模块内容
		private TextView praise_tv;
	}
	private class ConsulHolderE {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup mLinearLayout;
		private ImageView mEImage1;      //对应于模块内容
		private ImageView mEImage2;
		private TextView praise_tv;
	}
	
	private class ConsulHolderJ {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup one_lv;
		private TextView praise_tv;
	}
	
	/**
	 * Holder for layout I: three rows resized on inflate plus main_lv, four images, the title and
	 * the like label.
	 */
	private class ConsulHolderI {  //对一个布局结构的缓存
		private ViewGroup one_lv;
		private ViewGroup two_lv;
		private ViewGroup three_lv;
		private ViewGroup main_lv;
		private ImageView mImage1;
		private ImageView mImage2;
		private ImageView mImage3;
		private ImageView mImage4;
		private TextView title_tv;
		private TextView praise_tv;
		private TextView mTitle;
		
	}
	private class ConsulHolderF {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		private ImageView mFImage1;      //对应于模块内容
		private ImageView mFImage2;      //对应于模块内容
		private ImageView mFImage3;      //对应于模块内容
		private TextView praise_tv;
		
	}
	
	/**
	 * Holder for layout N: on inflate, the title, two containers, three images and the like label
	 * are filled.
	 */
	private class ConsulHolderN {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup mLinearLayout;
		private ViewGroup mLinearLayouta;
		private ImageView mFImage1;      //对应于模块内容
		private ImageView mFImage2;      //对应于模块内容
		private ImageView mFImage3;      //对应于模块内容
		private ImageView mShareImg;
		private ImageView mHotImg;
		private TextView mTitle;
		private TextView praise_tv;
		
	}
	/**
	 * Holder for layout M: the title, one resized block and the like label.
	 */
	private class ConsulHolderM {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup one_lv;
		private TextView praise_tv;

	}
	/**
	 * Holder for layout H: its one image is also the tap target that starts video playback.
	 */
	private class ConsulHolderH {  //对一个布局结构的缓存
		private TextView  title_tv;
		private ViewGroup mLinearLayout;
		private ImageView mHImage1;      //对应于模块内容
		private TextView praise_tv;

		
	}
	
	
		/**
		 * Returns null, so this list supplies no header view of its own.
		 */
		@Override
		public View addHeaderView() {
			return null;
		}

		//点击列表页，跳转详情页
		private void goDetailActivity(String newsId,String title) {
			mobclickNews(mActivity,newsId,title);//详情页打点
			Intent intent = new Intent(mActivity, ImageDetailActivity.class);
			intent.putExtra("newsId", newsId);
			intent.putExtra("title", title);
			startActivity(intent);
		}

		
		/**
		 * 获取布局type
		 */
		@Override
		public int getListItemViewType(int position) {
			// Compares the server's type string: "1" to "10" map to the constants of the same
			// number, and anything else gives 11. A null type throws here.
			String listType = modules.get(position).getType();
			return listType.equals("1") ? TYPE_A : 
				   (listType.equals("2") ? TYPE_B : 
					(listType.equals("3") ? TYPE_C : 
					(listType.equals("4") ? TYPE_D :
					(listType.equals("5") ? TYPE_E : 
					(listType.equals("6") ? TYPE_N : 
					(listType.equals("7") ? TYPE_H : 
					(listType.equals("8") ? TYPE_F :
					(listType.equals("9") ? TYPE_I :
					(listType.equals("10") ? TYPE_M : 11)))))))));	
		}
		
		@Override
		public int getItemViewTypeCount() {
			// Types run from 1 to 10 and must stay below this count, so it is 11.
			return 11;
		}
	
		/**
		 * 获取列表请求
		 */

		protected void newsRequest(String cid,int page) {
			String url = "http://m.news.example/api.php/news/newslist";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            
			// The device id, category, page and a page size of 5 form the body.
			NameValuePair deviceId = new BasicNameValuePair("deviceId", DeviceUtils.getDevice(mActivity));
			NameValuePair cidPair = new BasicNameValuePair("cid", cid);
			NameValuePair pagePair = new BasicNameValuePair("page", page+"");
			NameValuePair limit = new BasicNameValuePair("limit", "5");
			params.add(deviceId);
			params.add(cidPair);
			params.add(pagePair);
			params.add(limit);
			// The signature is computed from the URL and the four pairs already added, then
			// appended as oauth_signature. Any pair added after this line would not be covered by
			// it.
			String sign = OauthSign.getOauthSignatureKey(url, params);
			NameValuePair Sign = new BasicNameValuePair("oauth_signature",sign);
			params.add(Sign);
			// A POST request with a URL-encoded form body built from params.
			Request mRequest = new Request(url, Request.RequestMethod.POST);
			mRequest.setUrlEncodedFormEntity(params);
			// The JSON reply is parsed into NewsEntity, the class passed to setReturnClass below.
			mRequest.setCallback(new JsonCallback<NewsEntity>(){

				@Override
				public NewsEntity onPreRequest() {
					return super.onPreRequest();
				}

				@Override
				public void onSuccess(NewsEntity newsEntity) {
                   
					//解析出来news，100表示成功
					int errorCode = newsEntity.getErrno();
					// nextpage takes the reply's value, or 0 when there is none, which makes
					// onLoadMore stop requesting.
					if(errorCode == 100){
						if(newsEntity.getInfo().getNextpage() != null){
							nextpage = newsEntity.getInfo().getNextpage();
						}else{
							nextpage = 0;
						}
						// page below is the method parameter, the page this request asked for, not
						// the field. A reply to page 1 therefore clears the list even if the field
						// has moved on since.
						ArrayList<NewsList> list = newsEntity.getInfo().getList();

						// Pages are appended; page 1 (a refresh) replaces the list.
						if(page == 1){ modules.clear(); }
						modules.addAll(list);
					}else{
						
						// On any other errno the list and nextpage stay as they were.
						ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));//请求失败
						
					}
					// onLoad runs after both branches, and also at the end of onFailure.
					onLoad();
					
				}
				

				@Override
				public void onFailure(AppException exception) {
					Trace.d(""+exception.getStatus());
					// I/O failures get the network-error toast; any other status gets the
					// request-failed toast.
					if(exception.getStatus() == AppException.EnumException.IOException){
						ToastUtils.show(mActivity, mActivity.getString(R.string.net_work_error));//网络错误
						
					}else{
						ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));//请求失败
						
					}
					// The failed page is asked for again by the next load-more.
					if(page > 1){ NewsListFragment.this.page--; }
					// As in onSuccess, onLoad ends the callback, after the page rollback above.
					onLoad();
				}
				
			}.setReturnClass(NewsEntity.class));
			mRequest.execute();
		}
		
		/**
		 * Sends a like for one news id. On errno 100 it marks the copied label and entry as liked.
		 * The result flag starts false and is returned as it stands once execute returns.
		 */
		protected Boolean likeRequest(String id) {
			isSuccess = false;
			// The tapped row's view and entry, kept for the reply: rows bound meanwhile reassign
			// the fields.
			final TextView liked_tv = praise_tv;
			final NewsList liked = module;
		
			Trace.d("打印点赞的id"+id);
			String url = "http://m.news.example/api.php/index/like";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The same signing as the list request: the device id, news id and a fixed type "1"
			// are signed, then the signature is appended.
			NameValuePair deviceId = new BasicNameValuePair("deviceId", DeviceUtils.getDevice(mActivity));
			NameValuePair idPair = new BasicNameValuePair("id", id);
			NameValuePair typePair = new BasicNameValuePair("type", "1");
			params.add(deviceId);
			params.add(idPair);
			params.add(typePair);
			String sign = OauthSign.getOauthSignatureKey(url, params);
			NameValuePair Sign = new BasicNameValuePair("oauth_signature",sign);
			params.add(Sign);
			Request mRequest = new Request(url, Request.RequestMethod.POST);
			mRequest.setUrlEncodedFormEntity(params);
			mRequest.setCallback(new JsonCallback<NewsEntity>(){

				@Override
				public void onSuccess(NewsEntity newsEntity) {
                   
					//解析出来news，100表示成功
					int errorCode = newsEntity.getErrno();
					if(errorCode == 100){
						
						// Set only when the reply's errno is 100.
						isSuccess = true;
					    //更改按键状态
						if(isAdded()){
					    	
							   
							// Guarded as in the binding code, because getResources needs the
							// fragment attached.
							Resources res = getResources();  
							
					    	//设置图标
					    	Drawable icon = res.getDrawable(R.drawable.ic_like_read);  
					    	icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());  
					    	liked_tv.setCompoundDrawables(icon, null, null, null);
					     	//点击后点赞数+1
					    	liked_tv.setText("赞（"+ ( Integer.parseInt(liked.getLike())+1) +"）");
					     }
						// The entry is liked now: a rebind shows the new count and taps are ignored.
						liked.setIslike(1);
						// The label text was built from the old count before this line. With a
						// count of "12" the label shows 13 and "13" is stored; the other way
						// round, the label would read 14. The entry is updated even when the
						// fragment is detached.
						liked.setLike((Integer.parseInt(liked.getLike()) + 1) + "");
						
						
					}else{
						
						// Islike stays 0, so another tap on the label sends the request again.
						ToastUtils.show(mActivity, "点赞失败");//请求失败
						
					}
					
				}
				

				@Override
				public void onFailure(AppException exception) {
					// A failed request also leaves the entry unliked; only the toast is shown.
					ToastUtils.show(mActivity, "点赞失败");//请求失败
				
				}
				
			}.setReturnClass(NewsEntity.class));
			mRequest.execute();
			// The click listener ignores this value.
			return isSuccess;
		}
		
		
		//新闻详情统计打点
		private void mobclickNews(Context mContext,String newsid,String newsName){
			// The "news" event carries the news id and title.
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("newsid", newsid);
			map.put("newsname", newsName);
			MobclickAgent.onEvent(mContext, "news", map); 
		}
		
		//栏目统计打点
		private void mobclickColumn(Context mContext,String columnname){
			// The "column" event carries the name chosen in onItemClick, which can be empty.
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("columnname", columnname);
			MobclickAgent.onEvent(mContext, "column", map); 
		}
		
}
