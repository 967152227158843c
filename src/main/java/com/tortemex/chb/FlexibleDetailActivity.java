/*
 * Shows an activity's details and lets a signed-in user pick or take a photo, crop it and pass it
 * on for upload. initData reads aid and title from the launching intent, or from ClientInfoConfig
 * when the intent has no extras, and initViews then hands aid to FlexibleDetailsFragment. Tapping
 * the photo button opens a gallery-or-camera chooser. onActivityResult turns each result into a
 * square crop request, and the cropped file is rotated and saved on a worker thread before
 * FlexibleUploadActivity starts. The fragment's changeState callback locks the button once isover
 * becomes 1.
 */
package com.tortemex.chb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.tortemex.chb.fragment.FlexibleDetailsFragment;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.untils.CameraHelper;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.ContentUriUtils;
import com.tortemex.chb.untils.PictureUtils;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;

import java.io.File;

public class FlexibleDetailActivity extends BaseActivity implements
		View.OnClickListener,IFlexibleCallBack {

	/**
	 * Request codes let onActivityResult tell the picker, the camera and the two crop results
	 * apart; the two crop codes are separate only so the right fallback file can be chosen.
	 */
	protected static final int REQUEST_CODE_SELECT_CITY = 100;
	protected static final int REQUEST_CODE_SELECT_PHOTO = 200;
	protected static final int REQUEST_CODE_CAMERA_PHOTO = 201;
	protected static final int REQUEST_CODE_CROP_IMAGE_SELECT = 202;
	protected static final int REQUEST_CODE_CROP_IMAGE_CAMERA = 203;
	private String aid ;
	private Context mContext;
	private String title;
	private FlexibleDetailsFragment mFlexibleDetailsFragment;
	private ImageView photo_iv;
	private String uid;
	private Bitmap myBitmap;
	/**
	 * Source and output files for the crop chain, saved in onSaveInstanceState because the camera
	 * and cropper run as other activities while this one may be recreated.
	 */
	private File mFileSelect;
	private File mFileCamera;
	private File mFileCrop;
	/**
	 * Raised only through changeState; once it is nonzero, taps show a game-over toast instead of
	 * the chooser.
	 */
	private int isover = 0;
	@Override
	public void setContentView() {
		/* enable custom title */
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_flexible_detail);
		/*bind title bar */
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar);  

	}

	@Override
	public void initData() {
		mContext = this;
		// Extras take priority and are persisted to ClientInfoConfig; without extras the last
		// persisted aid and title are reused.
		if (getIntent().getExtras() != null) {
		   aid = getIntent().getExtras().getString("aid");
		   title = getIntent().getExtras().getString("title");
		   ClientInfoConfig.getInstance(mContext).setAid(aid);
		   ClientInfoConfig.getInstance(mContext).setTitle(title);
		}else{
			aid = ClientInfoConfig.getInstance(mContext).getAid();
			title = ClientInfoConfig.getInstance(mContext).getTitle();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// File is Serializable, so the three paths survive recreation while the camera or cropper
		// is in front.
		outState.putSerializable("fileSelect", mFileSelect);
		outState.putSerializable("fileCamera", mFileCamera);
		outState.putSerializable("fileCrop", mFileCrop);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mFileSelect = (File) savedInstanceState.getSerializable("fileSelect");
		mFileCamera = (File) savedInstanceState.getSerializable("fileCamera");
		mFileCrop = (File) savedInstanceState.getSerializable("fileCrop");
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(title);
		navgationbar.setBackItem(this);
		
		/*bind fragment*/
		mFlexibleDetailsFragment = FlexibleDetailsFragment.newInstance();
		Bundle mBundle = new Bundle();
		mBundle.putString("aid", aid);
		mFlexibleDetailsFragment.setArguments(mBundle);
		// replace, not add, so a recreated activity still shows a single fragment in list_fl.
		getSupportFragmentManager().beginTransaction().replace(R.id.list_fl, mFlexibleDetailsFragment).commit();
		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		photo_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_iv:
			// The user id is read at tap time, so a login made after this screen opened is picked
			// up; with no valid id the user is sent to LoginActivity with flag 1.
			uid = ClientInfoConfig.getInstance(mContext).getUserId();
			if(TextUtil.isValidate(uid)){
				Trace.d("打印uid"+uid);
				if(isover == 0){
					String[] mItems = { "手机相册", "相机拍照", "取消" };
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setItems(mItems, new DialogInterface.OnClickListener() {
			        	   @Override
			        	   public void onClick(DialogInterface dialog, int which) {
			        	       // which is the index into mItems: 0 opens a content picker for
			        	       // images, 1 the camera, 2 only dismisses.
			        	       switch (which) {
								//local
			        	       case 0:
			        	    	   Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			        	    	   intent.addCategory(Intent.CATEGORY_OPENABLE);
			        	           intent.setType("image/*");
			        	           startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
								break;
			        	    //camera
			        	       case 1:
			        	    	   Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								   // The camera writes its output to mFileCamera, so its result
								   // intent may carry no data; onActivityResult lets this request
								   // code through even when data is null.
								   mFileCamera = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
								   intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCamera));
								   startActivityForResult(intent_camera, REQUEST_CODE_CAMERA_PHOTO);
								break;
								case 2:
									dialog.dismiss();
								break;
			        	        default:
							    break;
			        	       }
			        	   }
					});
					builder.create().show();
				}else{
					ToastUtils.show(mContext, getString(R.string.game_over));
				}
			}else{
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result ends the chain here, so no crop or upload starts.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Only the camera request is accepted with null data, because its image is already in
		// mFileCamera; every other branch reads data.
		if (REQUEST_CODE_CAMERA_PHOTO == requestCode || data != null) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PHOTO:
				Uri originalUri = data.getData();
				String filePath = ContentUriUtils.getPath(this, originalUri); 
				mFileSelect = new File(filePath);
				startActivityForResult(buildCropImageIntent(mFileSelect), REQUEST_CODE_CROP_IMAGE_SELECT);
				break;
			case REQUEST_CODE_CAMERA_PHOTO:
				// The camera file is cropped only while external storage is mounted; otherwise the
				// result is dropped without a message.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					startActivityForResult(buildCropImageIntent(mFileCamera), REQUEST_CODE_CROP_IMAGE_CAMERA);
				}
				break;
			case REQUEST_CODE_CROP_IMAGE_SELECT:
			case REQUEST_CODE_CROP_IMAGE_CAMERA:
				String fileName = null;
				// The cropper's returned URI is preferred. Otherwise the code uses the
				// EXTRA_OUTPUT file if the cropper wrote it, and finally the uncropped source for
				// that request code; for example, a camera crop that wrote nothing uploads
				// mFileCamera.
				Uri uri = data.getData();
				if(uri != null){
					fileName = ContentUriUtils.getPath(this, uri);
				}else{
					if(mFileCrop.exists()){
						fileName = mFileCrop.getAbsolutePath();
					}else if(requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA){
						fileName = mFileCamera.getAbsolutePath();
					}else{
						fileName = mFileSelect.getAbsolutePath();
					}
				}
				
				final String finalPath = fileName;
				// Decoding, rotating and saving the bitmap run off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						handlePickedImage(finalPath);
					}
				}).start();
				break;
			}
		}
	}
	/**
	 *  裁剪图片
	 * @param fileSelect
	 * @return
	 */
	private Intent buildCropImageIntent(File fileSelect) {		
		// Asks the cropper for a 1:1 region scaled to 350x350 and names an output file. Each call
		// creates a fresh mFileCrop, which onActivityResult later tests with exists().
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType( Uri.fromFile(fileSelect) , "image/*");
		
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);  // no face detection
		intent.putExtra("return-data", true);
		
		mFileCrop = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);					
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCrop));
		return intent;
	}
	/**
	 * Loads the image, undoes its stored rotation, writes it to up.png at the external storage
	 * root and opens FlexibleUploadActivity with aid and that path; every upload overwrites the
	 * same file.
	 */
	private void handlePickedImage(String path){		
		myBitmap = PictureUtils.getBitmap(path);
		int angle = PictureUtils.getAngle(path);
		// A rotation of 90 turns a w x h bitmap into h x w; filter true smooths the resampled
		// pixels.
		if(angle != 0){
			Matrix m = new Matrix();   
			int width = myBitmap.getWidth();   
			int height = myBitmap.getHeight();   
			m.setRotate(angle);
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, m, true);
		}
		final String uploadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "up.png";
		PictureUtils.savePic(myBitmap, uploadPath);
		Bundle bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("path", uploadPath);
		Intent intent = new Intent(mContext, FlexibleUploadActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	public void changeState(int isover) {
		if(isover == 1){
			this.isover = isover;
			photo_iv.setImageResource(R.drawable.show_publish_event_icon_selected);
		}else{
			photo_iv.setImageResource(R.drawable.show_publish_event_selector);
		}
	}
	
}
