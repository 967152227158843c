/*
 * Shows a paged list of comments for one item, chosen by the id and type arguments, on top of
 * BaseListviewFragment. A refresh resets to page 1, and load-more advances the page only while the
 * last reply gave a nonzero next page. Each request posts a signed form asking for ten comments.
 * The JSON callback stores the next-page marker, adds the rows, reports empty or other result
 * codes to the host activity, and always calls onLoad. The host activity must implement
 * ICommentResultCallBack, and the arguments bundle must hold id and type.
 */
package com.tortemex.chb.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.ICommentResultCallBack;
import com.tortemex.chb.R;
import com.tortemex.chb.entities.CommentList;
import com.tortemex.chb.entities.CommentListEntity;
import com.tortemex.chb.ui.CircleImageView;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommnetListFragment extends BaseListviewFragment {
	private Activity mActivity;
	/**
	 * Number of the page last requested; it starts at 1 and is stepped back when a request for a
	 * later page fails.
	 */
	private int page=1;
	/**
	 * Next-page number from the last successful reply; 0 means there are no more pages, so
	 * load-more only marks the list as fully loaded.
	 */
	private int nextpage=0;
	private String id;
	private String type;
	private String uid="0";
	private String count;
	private DisplayImageOptions options;
	private ICommentResultCallBack mICommentResultCallBack;
   
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Throws ClassCastException if the host activity does not implement
		// ICommentResultCallBack.
		mICommentResultCallBack = (ICommentResultCallBack) activity;
	}
	
	public static CommnetListFragment newInstanse() {
		return new CommnetListFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an arguments bundle; without one getArguments returns null and this line throws.
		id = getArguments().getString("id");
        type = getArguments().getString("type");
		// Created in onCreate, which runs before onCreateView starts the first refresh, so the
		// callback always has a list to add to.
		modules = new ArrayList<CommentList>();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_loading_circle)
		.showImageForEmptyUri(R.drawable.ic_loading_circle)
		.showImageOnFail(R.drawable.ic_loading_circle).resetViewBeforeLoading(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.build();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
	    // Restart at page 1; the reply to page 1 replaces the old rows, which stay until it arrives.
	    page=1;
		getCommnentListRequest(id, type, page);
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
	    // Example: if the reply for page 1 carries nextpage 2, this asks for page 2. If a reply
	    // has no nextpage, the marker becomes 0 and the next pull only ends loading.
	    if(nextpage!=0){
	    	page++;
	    	getCommnentListRequest(id,type,page);
	    	
	    }else{
	    	loadAll();
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public int getAdapterCount() {
		return modules != null ? modules.size() : 0;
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
	public View getViewAtPosition(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_comment, null);
			holder = new ViewHolder();
			holder.consult_item_layout = (ViewGroup) convertView
					.findViewById(R.id.consult_item_layout);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
			holder.icon_iv = (CircleImageView) convertView
					.findViewById(R.id.icon_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The shared module field is reused for each row and holds only the row being bound.
		module = modules.get(position); 
		holder.name_tv.setText(module.getNickname());
		holder.desc_tv.setText(module.getComment());
		// The avatar is loaded through the inherited imageLoader only when a URL is present.
		if (module.getAvatar() != null) {
			imageLoader.displayImage(module.getAvatar(),
					holder.icon_iv, options);
		}

		return convertView;
	}
	
	public ArrayList<CommentList> modules;

	private CommentList module;

	class ViewHolder {
		public TextView desc_tv;
		public TextView name_tv;
		ViewGroup consult_item_layout;
		CircleImageView icon_iv;
	}
	@Override
	public View addHeaderView() {
		return null;
	}

	/**
	 * Requests one page of comments for the given item.
	 */
	protected void getCommnentListRequest(String id,String type,int page) {
		// uid of the logged-in user, "0" when there is none
        String uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
        if (!TextUtil.isValidate(uid)) {
            uid = "0";
        }
		Trace.d("\u6253\u5370\u8bc4\u8bba\u53c2\u6570" + id + "type" + type);
		String url = "http://m.news-app.example/api.php/index/commentList";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair idPair = new BasicNameValuePair("id", id);
		NameValuePair typePair = new BasicNameValuePair("type", type);
		NameValuePair pagePair = new BasicNameValuePair("page", page+"");
		NameValuePair limitPair = new BasicNameValuePair("limit", "10");
		NameValuePair uidPair = new BasicNameValuePair("uid", uid);
		params.add(idPair);
		params.add(typePair);
		params.add(pagePair);
		params.add(limitPair);
		params.add(uidPair);
		// The signature is computed over the five parameters above, in this order, before it is
		// appended itself. Any parameter added after this line would not be covered by it.
		String oauth_signature = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair oauth_signatureParams = new BasicNameValuePair("oauth_signature", oauth_signature);
		params.add(oauth_signatureParams);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<CommentListEntity>() {
				   @Override
						public void onSuccess(CommentListEntity commentListEntity) {
						// Code 100 is a success carrying rows and 103 means no comments; any other
						// code is reported to the host as not empty.
						if (commentListEntity.getErrno() == 100) {
						if(commentListEntity.getInfo().getNextpage()!=null){
							nextpage=commentListEntity.getInfo().getNextpage();
						}else{
							nextpage=0;
						}

	                        // Inside the callback, page means the method argument captured when
	                        // the request was made, not the field. A later refresh therefore does
	                        // not change which page this reply is treated as.
	                        ArrayList<CommentList> list = commentListEntity
									.getInfo().getList();
	                        
	                        // Rows are appended; page 1 (a refresh) replaces them.
	                        if(page==1){ modules.clear(); }
	                        modules.addAll(list);
	                      } else if (commentListEntity.getErrno() ==103) {
	                    	  // no comments
	                    	  Trace.d("\u4f20\u7684isEmtpytrue");
	                    	  mICommentResultCallBack.isEmpty(true);
	                      }else {
	                		  Trace.d("\u4f20\u7684isEmtpyfalse");
	                    	  mICommentResultCallBack.isEmpty(false);
						  }
						// Runs for every result code, so the indicators stop even when no rows
						// were added.
						onLoad();
					}

					@Override
					public void onFailure(AppException exception) {
						ToastUtils.show(mActivity,
								mActivity.getString(R.string.request_failed));
						// The failed page is asked for again by the next load-more.
						if(page > 1){ CommnetListFragment.this.page--; }
						onLoad();
					}
				}.setReturnClass(CommentListEntity.class));
		mRequest.execute();
	}
}
