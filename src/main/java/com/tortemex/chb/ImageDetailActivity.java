/*
 * Sends a signed POST with the device id and news id. On a reply with errno 100 it puts an
 * ImageDetailFragment, carrying the id and the parsed entity, into detail_fl. Any other errno, and
 * any network or parse failure, only shows the same request-failed toast.
 */
package com.tortemex.chb;

import android.os.Bundle;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.NewsDetailEntity;
import com.tortemex.chb.fragment.ImageDetailFragment;
import com.tortemex.chb.untils.DeviceUtils;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.ToastUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新闻详情: loads the detail of the news item in the "newsId" extra and shows it in
 * ImageDetailFragment.
 */
public class ImageDetailActivity extends BaseActivity {

	private String newsId;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_image_detail);
	}

	@Override
	public void initData() {
		newsId = getIntent().getStringExtra("newsId");
	}

	@Override
	public void initViews() {
		// Relies on initData having already set newsId.
		newsDetailRequest(newsId);
	}

	protected void newsDetailRequest(final String newsId) {
		String url = "http://m.news.example/api.php/news/newsInfo";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", DeviceUtils.getDevice(this)));
		params.add(new BasicNameValuePair("newsId", newsId));
		// The signature covers the url and the two pairs above it; any pair added after this line
		// is not covered.
		String sign = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", sign));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsDetailEntity>() {

			@Override
			public void onSuccess(NewsDetailEntity newsDetailEntity) {
				if (newsDetailEntity.getErrno() == 100) {
					ImageDetailFragment fragment = ImageDetailFragment.newInstance();
					Bundle mBundle = new Bundle();
					mBundle.putString("newsId", newsId);
					// The whole entity travels in the bundle as Serializable, which BaseEntity
					// implements.
					mBundle.putSerializable("object", newsDetailEntity);
					fragment.setArguments(mBundle);
					// replace drops any fragment already in detail_fl, so a repeated request shows
					// only the latest result.
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.detail_fl, fragment).commit();
				} else {
					ToastUtils.show(ImageDetailActivity.this, getString(R.string.request_failed));
				}
			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(ImageDetailActivity.this, getString(R.string.request_failed));
			}
		}.setReturnClass(NewsDetailEntity.class));
		mRequest.execute();
	}

}
