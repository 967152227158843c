/*
 * Lists notices with a title, time and content, fetched by signed POST for the stored user id in
 * pages of up to 1000. Refresh resets page to 1, and only the page-1 reply clears and replaces the
 * rows. Load-more asks for the next page while the last reply gave a non-zero next page, otherwise
 * it calls loadAll. The asynchronous callback shares page, nextpage and modules with these
 * handlers and ends every load with onLoad. Tapping a notice does nothing.
 */
package com.tortemex.chb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.R;
import com.tortemex.chb.entities.NoticeEntity;
import com.tortemex.chb.entities.NoticeList;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通知
 */
public class NoticeListFragment extends BaseListviewFragment {
	/**
	 * Captured in onAttach; used for inflation and toasts, so both need the fragment attached.
	 */
	private Activity mActivity;
	/**
	 * Rows shown by the list, in page order; replaced by a page-1 reply and extended by later
	 * pages.
	 */
	public ArrayList<NoticeList> modules;
	private NoticeList module;
	/**
	 * One-based page last asked for; stepped back by one when a later page fails.
	 */
	private int page = 1;
	/**
	 * Next-page value from the last successful reply; 0 stops load-more.
	 */
	private int nextpage = 0;
	/**
	 * Starts as "0" and is replaced from ClientInfoConfig before each request is signed.
	 */
	private String uid = "0";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public static NoticeListFragment newInstanse() {
		return new NoticeListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modules = new ArrayList<NoticeList>();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Reset paging; the reply to page 1 replaces the old rows, which stay shown until it
		// arrives. Unlike the other lists, onLoad is left entirely to the request callback here.
		page = 1;
		getNoticeListRequest(page);
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// A non-zero nextpage allows one more page; otherwise loadAll marks the list as complete.
		if (nextpage != 0) {
			page++;
			getNoticeListRequest(page);
		} else {
			loadAll();
		}
	}

	/**
	 * Tapping a notice is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public int getAdapterCount() {
		// Returns 0 while modules is null, before onCreate has run.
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
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their views looked up once; recycled rows reuse the ViewHolder
		// kept in the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.fr_notice_item, null);
			holder = new ViewHolder();

			holder.mNoticeTitle = (TextView) convertView
					.findViewById(R.id.mNoticeTitle);
			holder.mNoticeTime = (TextView) convertView
					.findViewById(R.id.mNoticeTime);
			holder.mNoticeContent = (TextView) convertView
					.findViewById(R.id.mNoticeContent);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		module = modules.get(position);
		holder.mNoticeTitle.setText(module.getTitle());
		holder.mNoticeTime.setText(module.getAddTime());
		holder.mNoticeContent.setText(module.getContent());
		
		return convertView;
	}

	/**
	 * Caches a row's three text views; each instance is stored as its row view's tag.
	 */
	class ViewHolder {
		public TextView mNoticeTitle;
		public TextView mNoticeTime;
		public TextView mNoticeContent;
	}

	@Override
	public View addHeaderView() {
		// No header view is added to the list.
		return null;
	}

	/**
	 * 消息中心列表请求
	 * 
	 * @param page
	 */
	protected void getNoticeListRequest(int page) {

		uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
		String url = "http://m.api.example/api.php/user/myNotice";
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		BasicNameValuePair uidPair = new BasicNameValuePair("uid",
				uid);
		BasicNameValuePair pagePair = new BasicNameValuePair("page",
				page + "");
		// Asks for up to 1000 notices per page, against 10 in the topic and activity lists.
		BasicNameValuePair limitPair = new BasicNameValuePair("limit", "1000");
		pairs.add(uidPair);
		pairs.add(pagePair);
		pairs.add(limitPair);
		// Signed over the URL and the uid, page and limit pairs in that order before the signature
		// itself is appended.
		String signature = OauthSign.getOauthSignatureKey(url, pairs);

		pairs.add(new BasicNameValuePair("oauth_signature", signature));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(pairs);
		mRequest.setCallback(new JsonCallback<NoticeEntity>() {
			@Override
			public void onSuccess(NoticeEntity mNoticeEntity) {
				// Errno 100 stores the rows and nextpage (null becomes 0), 103 shows a no-notices
				// message and any other code a generic failure.
				if (mNoticeEntity.getErrno() == 100) {
					if (mNoticeEntity.getInfo().getNextpage() != null) {
						nextpage = mNoticeEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					ArrayList<NoticeList> list = mNoticeEntity.getInfo()
							.getList();
					// This page is the parameter of this request, so a refresh keeps the old rows
					// on screen until its own page-1 reply arrives.
					if (page == 1) { modules.clear(); }
					modules.addAll(list);
				} else if (mNoticeEntity.getErrno() == 103) {
					ToastUtils.show(mActivity, mActivity.getString(R.string.notice_no_found));
				} else
					ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				// Runs in every success branch so the list's loading state always ends.
				onLoad();
			}

			@Override
			public void onFailure(AppException e) {
				ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				// The failed page is asked for again by the next load-more.
				if (page > 1) { NoticeListFragment.this.page--; }
				onLoad();
			}

		}.setReturnClass(NoticeEntity.class));

		mRequest.execute();
	}

}
