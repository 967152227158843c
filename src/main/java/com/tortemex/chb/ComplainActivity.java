/*
 * Lets the user pick complaint reasons from a resource string array and add free text, then posts
 * them with the pid and user id read from ClientInfoConfig. The adapter's row clicks toggle
 * entries in the shared isSelected map, keyed by row position. The send item in the navigation bar
 * reads that map to build a comma list of one-based reason numbers. A request goes out when either
 * the text or the list is non-empty, and a success code opens FlexibleDetailActivity.
 */
package com.tortemex.chb;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * 类描述:投诉
 * </p>
 */
public class ComplainActivity extends BaseActivity {

	private EditText desc_et;
	private Context mContext;
	private ListView complain_list;
	/**
	 * The five-slot array is replaced in initData by the complain_info resource array, whose
	 * length sets the row count.
	 */
	private String[] complain_infos = new String[5];
	/**
	 * Maps row position to checked state; a row never clicked has no entry, and each later click
	 * flips the stored value.
	 */
	private HashMap<Integer, Boolean> isSelected;
	private String pid;
	private String uid;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_complain);
	}

	@Override
	public void initData() {
		pid = ClientInfoConfig.getInstance(mContext).getPid();
		uid = ClientInfoConfig.getInstance(mContext).getUserId();
		mContext = getApplicationContext();
		isSelected = new HashMap<Integer, Boolean>();
		complain_infos = getResources().getStringArray(R.array.complain_info);

	}

	@Override
	public void initViews() {
		desc_et = (EditText) findViewById(R.id.desc_et);
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.complain));
		navgationbar.setBackItem(this);

		View sendItem = getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(sendItem);
		sendItem.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {

				String desc = desc_et.getText().toString().trim();
				String reasons = "";
				// Each key whose value is true is written one-based with a trailing comma. For
				// example, true at positions 0 and 2 and false at 1 gives 1 and 3 in the map's
				// iteration order, such as "1,3,".
				if (isSelected.size() != 0) {
					Iterator<Integer> itor = isSelected.keySet().iterator();
					while (itor.hasNext()) {
						Integer key = itor.next();
						Boolean value = isSelected.get(key);
						if (value) {
							reasons = reasons + (key + 1) + ",";
						}
					}
				}
				// Either text or at least one reason is enough; with both empty a toast asks for
				// input instead.
				if (TextUtil.isValidate(desc) || TextUtil.isValidate(reasons)) {
					Trace.d(reasons);
					// Drops the trailing comma, turning "1,3," into "1,3"; an empty list stays
					// empty.
					if (reasons.length() > 0)
						reasons = reasons.substring(0, reasons.length() - 1);
					Trace.d("send===" + reasons);
					Trace.d("da yin pid" + pid + "reasons" + reasons + "uid" + uid + "desc"
							+ desc);
					ComplaintRequest(pid, reasons, uid, desc);
				} else {

					ToastUtils.show(mContext, "请先选择或输入");

				}

			}
		});

		complain_list = (ListView) findViewById(R.id.complain_list);
		complain_list.setAdapter(new ComplainAdapter(mContext, complain_infos));
	}

	/**
	 * 投诉操作请求
	 * 
	 * @param pid
	 * @param reason
	 * @param uid
	 * @param detail
	 */
	@SuppressWarnings("unchecked")
	protected void ComplaintRequest(String pid, String reason, String uid, String detail) {
		String url = "http://m.chb.example/api.php/activity/complaint";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pidPair = new BasicNameValuePair("pid", pid);
		NameValuePair reasonPair = new BasicNameValuePair("reason", reason);
		NameValuePair uidPair = new BasicNameValuePair("uid", uid);
		NameValuePair detailPair = new BasicNameValuePair("detail", detail);
		params.add(pidPair);
		params.add(reasonPair);
		params.add(uidPair);
		params.add(detailPair);
		// Signed over pid, reason, uid and detail before the signature field itself is appended.
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signatureKey));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity newsEntity) {
				Trace.d(newsEntity.getErrno() + "");
				// Errno 100 means success; any other code shows the server's errstr text.
				if (newsEntity.getErrno() == 100) {
					ToastUtils.show(mContext, getString(R.string.complain_succed));
					Intent intent = new Intent(mContext, FlexibleDetailActivity.class);

					startActivity(intent);
				} else {
					ToastUtils.show(mContext, newsEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mContext, getString(R.string.complain_failed));
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();

	}

	/**
	 * <p>
	 * 类描述:适配器
	 * </p>
	 */
	class ComplainAdapter extends BaseAdapter {
		private String[] complain_infos = new String[5];
		private Context mContext;

		public ComplainAdapter(Context context, String[] complain_infos) {
			this.complain_infos = complain_infos;
			mContext = context;
		}

		@Override
		public int getCount() {

			return complain_infos.length;
		}

		@Override
		public Object getItem(int position) {

			return complain_infos[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated once and then reused, with their ViewHolder kept in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_item_complain, null);
				holder.info_tv = (TextView) convertView.findViewById(R.id.info_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.info_tv.setText(complain_infos[position]);
			// The listener captures this row's position, so each rebinding installs a new one
			// matching the reused view.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The checkbox is found inside the clicked row, and its checked state is set
					// to mirror the map's new value.
					CheckBox myCheckBox = (CheckBox) v.findViewById(R.id.item_checkbox);
					if (isSelected.containsKey(position)) {
						isSelected.put(position, !isSelected.get(position));
						myCheckBox.setChecked(isSelected.get(position));
					} else {
						Trace.d("bao cun key" + position);
						isSelected.put(position, true);
						myCheckBox.setChecked(true);
					}
					// Redraws the list after the map changes.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			private TextView info_tv;
		}

	}

}
