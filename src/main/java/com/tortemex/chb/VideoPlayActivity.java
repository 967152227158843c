/*
 * Reads title and videoUrl from its extras, sets the title bar, and starts the VideoView with
 * standard media controls.
 */
package com.tortemex.chb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tortemex.chb.ui.NavgationbarView;

/**
 * 视频播放: plays the URL in the "videoUrl" extra under a bar with its title.
 */
public class VideoPlayActivity extends BaseActivity {

	private String title;
	private String videoUrl;

	/**
	 * A static helper that writes the extra keys initData reads. It overloads, and does not
	 * replace, the instance getIntent() used below.
	 */
	public static Intent getIntent(Context context, String title, String videoUrl) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("videoUrl", videoUrl);
		return intent;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.act_video_play);
	}

	@Override
	public void initData() {
		title = getIntent().getStringExtra("title");
		videoUrl = getIntent().getStringExtra("videoUrl");
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(title);
		navgationbar.setBackItem(this);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(videoUrl));
		// Called right after the URI is set; playback begins once the view has prepared the
		// stream.
		videoView.start();
	}

}
