/*
 * Shows the signed-in user's profile area and lets them change their avatar. On each resume it
 * reads the stored user id; with a valid id it posts a signed request and fills in the avatar,
 * nickname and unread-notice dot, otherwise it shows the login/register row. When logged in,
 * tapping the avatar offers the gallery or the camera, and the picked image goes through the
 * system crop screen. A worker thread then decodes the result, straightens its rotation, saves it
 * to a fixed file and uploads it, and the avatar is replaced on success. The three File fields
 * carry state between the successive activity results and are saved across recreation, and uid
 * must be set by onResume before any click handler reads it.
 */
package com.tortemex.chb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.IUploadCallBack;
import com.tortemex.chb.LoginActivity;
import com.tortemex.chb.ModifyNickActivity;
import com.tortemex.chb.MyCollectionActivity;
import com.tortemex.chb.MyFlexibleActivity;
import com.tortemex.chb.NoticeActivity;
import com.tortemex.chb.R;
import com.tortemex.chb.RegisterActiviy;
import com.tortemex.chb.SetActivity;
import com.tortemex.chb.entities.FilePostEntity;
import com.tortemex.chb.entities.UserCenterEntity;
import com.tortemex.chb.entities.UserCenterInfo;
import com.tortemex.chb.ui.CircleImageView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.CameraHelper;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.Constants;
import com.tortemex.chb.untils.ContentUriUtils;
import com.tortemex.chb.untils.HttpMultipartPost;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.PictureUtils;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCenterFragment extends BaseFragment {

    /**
     * Kept across view recreations so onCreateView inflates the layout and wires listeners only
     * once.
     */
    private View rootView;
    private CircleImageView icon_show_tv;
    private View mLoginRegisterLL;
    private TextView mNickName;
    private ImageView mUserCenterSet;
    private ImageView mReadPoint;
    /**
     * Set in onAttach and used as the Context for intents, dialogs and toasts throughout.
     */
    private Activity mActivity;
    /**
     * Holds the info from the last user-center response, written only when that response's errno
     * is 100.
     */
    private UserCenterInfo module;
    /**
     * Refreshed from ClientInfoConfig on every onResume; every gated action checks it with
     * TextUtil.isValidate before proceeding.
     */
    private String uid;
    protected static final int REQUEST_CODE_SELECT_CITY = 100;
    /**
     * Each request code selects a branch in onActivityResult; the two crop codes are kept apart so
     * the fallback path knows whether the camera file or the selected file was the crop source.
     */
    protected static final int REQUEST_CODE_SELECT_PHOTO = 200;
    protected static final int REQUEST_CODE_CAMERA_PHOTO = 201;
    protected static final int REQUEST_CODE_CROP_IMAGE_SELECT = 202;
    protected static final int REQUEST_CODE_CROP_IMAGE_CAMERA = 203;
    /**
     * Source file chosen from the gallery, resolved from its content Uri.
     */
    private File mFileSelect;
    /**
     * Destination the camera app writes the full photo into.
     */
    private File mFileCamera;
    /**
     * Replaced by each buildCropImageIntent call, so it always names the output of the latest
     * crop.
     */
    private File mFileCrop;
    /**
     * Written on the worker thread by handlePickedImage.
     */
    private Bitmap myBitmap;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the files written by onSaveInstanceState so a pending camera or crop result can
        // still find its source after recreation.
        if (savedInstanceState != null) {
            mFileSelect = (File) savedInstanceState.getSerializable("mFileSelect");
            mFileCamera = (File) savedInstanceState.getSerializable("mFileCamera");
            mFileCrop = (File) savedInstanceState.getSerializable("mFileCrop");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or crop screen may outlive this process: its result needs these files.
        outState.putSerializable("mFileSelect", mFileSelect);
        outState.putSerializable("mFileCamera", mFileCamera);
        outState.putSerializable("mFileCrop", mFileCrop);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to the previous container; a View can have only one
        // parent, and returning it while attached makes the new container's addView throw
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Inflated with a null root, so the fragment container attaches it later.
            rootView = inflater.inflate(R.layout.fr_user_center, null);

            icon_show_tv = (CircleImageView) rootView.findViewById(R.id.icon_show_tv);
            mLoginRegisterLL = rootView.findViewById(R.id.mLoginRegisterLL);
            mNickName = (TextView) rootView.findViewById(R.id.mNickName);
            mReadPoint = (ImageView) rootView.findViewById(R.id.mReadPoint);
            View my_flexible_rl = rootView.findViewById(R.id.my_flexible_rl);
            View my_collection_rl = rootView.findViewById(R.id.my_collection_rl);
            View my_notice_rl = rootView.findViewById(R.id.my_notice_rl);
            rootView.findViewById(R.id.my_appstore_rl);
            View mLogin_bt = rootView.findViewById(R.id.mLogin_bt);
            View mRegister_bt = rootView.findViewById(R.id.mRegister_bt);
            mUserCenterSet = (ImageView) rootView.findViewById(R.id.mUserCenterSet);

            mUserCenterSet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, SetActivity.class));
                }
            });

            icon_show_tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TextUtil.isValidate(uid)) {
                        // Item order matches the which indices handled below: 0 gallery, 1 camera,
                        // 2 cancel.
                        final CharSequence[] mItems = {"手机相册", "相机拍照", "取消"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setItems(mItems, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: {
                                        // The picker returns the chosen image as a content Uri in
                                        // the result data.
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("image/*");
                                        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
                                        break;
                                    }
                                    case 1: {
                                        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Because the camera writes to EXTRA_OUTPUT, its result
                                        // Intent may be null, which is why onActivityResult does
                                        // not require data for this request code.
                                        mFileCamera = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
                                        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCamera));
                                        startActivityForResult(intent_camera, REQUEST_CODE_CAMERA_PHOTO);
                                        break;
                                    }
                                    case 2:
                                        dialog.dismiss();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                        builder.create().show();
                    } else {
                        goLogin();
                    }
                }
            });

            mLogin_bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goLogin();
                }
            });

            mRegister_bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, RegisterActiviy.class);
                    // Login and register screens both receive flag 0 from this fragment.
                    intent.putExtra("flag", 0);
                    startActivity(intent);
                }
            });
            mNickName.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    startActivity(new Intent(getActivity(), ModifyNickActivity.class));
                }
            });

            my_flexible_rl.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    // Collections and notices below use the same check: without a valid uid the
                    // user is sent to login instead.
                    if (TextUtil.isValidate(uid)) {
                        startActivity(new Intent(mActivity, MyFlexibleActivity.class));
                    } else {
                        goLogin();
                    }
                }
            });
            my_collection_rl.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    if (TextUtil.isValidate(uid)) {
                        startActivity(new Intent(mActivity, MyCollectionActivity.class));
                    } else {
                        goLogin();
                    }
                }
            });
            my_notice_rl.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    if (TextUtil.isValidate(uid)) {
                        startActivity(new Intent(mActivity, NoticeActivity.class));
                    } else {
                        goLogin();
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so a login or logout done in another activity shows up when
        // the user returns here.
        uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
        Trace.d("uid" + uid);
        if (TextUtil.isValidate(uid)) {
            userCenterRequest(uid);
        } else {
            // Logged-out state: placeholder avatar, login row shown, nickname hidden, dot hidden
            // but still taking up space.
            icon_show_tv.setImageDrawable(getResources().getDrawable(R.drawable.ic_loading_circle));
            mLoginRegisterLL.setVisibility(View.VISIBLE);
            mNickName.setVisibility(View.GONE);
            mReadPoint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results pass, and all but the camera code also need non-null data; for
        // example a camera result with null data continues, while a gallery result with null data
        // is ignored.
        if (resultCode == Activity.RESULT_OK && (REQUEST_CODE_CAMERA_PHOTO == requestCode || data != null)) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PHOTO: {
                    Uri originalUri = data.getData();
                    // The content Uri is turned into a filesystem path so it can be wrapped in a
                    // File and handed to the crop screen through Uri.fromFile.
                    String path = ContentUriUtils.getPath(mActivity, originalUri);
                    mFileSelect = new File(path);
                    startActivityForResult(buildCropImageIntent(mFileSelect), REQUEST_CODE_CROP_IMAGE_SELECT);
                    break;
                }
                case REQUEST_CODE_CAMERA_PHOTO: {
                    // The crop screen starts only while external storage is mounted; otherwise the
                    // photo is left unused.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        startActivityForResult(buildCropImageIntent(mFileCamera), REQUEST_CODE_CROP_IMAGE_CAMERA);
                    }
                    break;
                }
                case REQUEST_CODE_CROP_IMAGE_SELECT:
                case REQUEST_CODE_CROP_IMAGE_CAMERA: {
                    // The image path is taken in order: the Uri returned by the crop screen, then
                    // mFileCrop if the crop wrote it, then the uncropped source for this request
                    // code; for example a camera crop with no Uri and no written file falls back
                    // to mFileCamera.
                    String fileName = null;
                    Uri mImageUri = data.getData();
                    if (mImageUri != null) {
                        fileName = ContentUriUtils.getPath(mActivity, mImageUri);
                    } else {
                        if (mFileCrop.exists()) {
                            fileName = mFileCrop.getAbsolutePath();
                        } else {
                            if (requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA) {
                                fileName = mFileCamera.getAbsolutePath();
                            } else {
                                fileName = mFileSelect.getAbsolutePath();
                            }
                        }
                    }

                    final String finalPath = fileName;
                    // Decoding, rotating, saving and uploading run off the main thread; the thread
                    // then stays inside uploadAvatarRequest's Looper.loop until the upload
                    // callback quits it.
                    new Thread(new Runnable() {
                        public void run() {
                            handlePickedImage(finalPath);
                        }
                    }).start();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Asks for a square crop scaled to 200x200, both returned in the result data and written to a
     * newly created mFileCrop, which gives onActivityResult two places to look for the result.
     */
    private Intent buildCropImageIntent(File file) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        mFileCrop = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCrop));
        return intent;
    }

    /**
     * Loads the image at path, undoes any recorded rotation, saves the result to the shared icon
     * file and uploads it for the current uid.
     */
    private void handlePickedImage(final String path) {
        myBitmap = PictureUtils.getBitmap(path);
        int ang = PictureUtils.getAngle(path);

        // A non-zero angle such as 90 rotates the whole bitmap through the matrix; with filter
        // true the rotated copy is smoothed, and its width and height swap for 90 or 270.
        if (ang != 0) {
            Matrix m = new Matrix();
            int width = myBitmap.getWidth();
            int height = myBitmap.getHeight();
            m.setRotate(ang);
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, m, true);
        }
        // Saved to a single fixed path, so each new avatar overwrites the last, and the upload
        // reads from this same path.
        PictureUtils.savePic(myBitmap, Constants.USER_ICON_FILE);
        uploadAvatarRequest(uid, Constants.USER_ICON_FILE, myBitmap);
    }

    /**
     * Gives the calling thread a Looper, starts a multipart upload, then blocks in Looper.loop
     * until a callback quits it. Looper.prepare throws if the thread already has a Looper, so this
     * must run on a fresh thread such as the one started in onActivityResult.
     */
    protected void uploadAvatarRequest(final String uid, final String filePath, final Bitmap roundBitmap) {
        String url = "http://m.chb.example/api.php/user/upAvatar";
        FilePostEntity mPostEntity = new FilePostEntity(url, uid);
        File file = new File(filePath);
        // Looper.myLooper right after prepare returns this thread's new Looper, which the
        // callbacks capture so they can end the loop.
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        if (file.exists()) {
            HttpMultipartPost httppost = new HttpMultipartPost(getActivity(), filePath, mPostEntity, new IUploadCallBack() {

                @Override
                public void success() {
                    // 设置成功后，删除本地文件
                    new File(Constants.USER_ICON_FILE).delete();
                    icon_show_tv.setImageBitmap(roundBitmap);
                    // Quitting makes Looper.loop return so the worker thread can finish.
                    looper.quit();
                }

                @Override
                public void failed() {
                    ToastUtils.show(mActivity, "更新失败");
                    looper.quit();
                }
            });
            // Only started once the saved file is confirmed to exist.
            httppost.execute();
        } else {
            ToastUtils.show(mActivity, "文件不存在！");
        }
        // Blocks this worker thread while the upload's callbacks are delivered.
        Looper.loop();
    }

    /**
     * Sends a POST form with uid and an oauth_signature, then updates the profile views from the
     * parsed UserCenterEntity.
     */
    protected void userCenterRequest(String uid) {
        String url = "http://m.chb.example/api.php/user/userCenter";

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        // The signature is computed over the list while it holds only uid, so the signature
        // parameter is never part of its own input.
        String signatureKey = OauthSign.getOauthSignatureKey(url, params);
        params.add(new BasicNameValuePair("oauth_signature", signatureKey));

        Request mRequest = new Request(url, Request.RequestMethod.POST);
        mRequest.setUrlEncodedFormEntity(params);
        mRequest.setCallback(new JsonCallback<UserCenterEntity>() {
            @Override
            public void onSuccess(UserCenterEntity userCenterEntity) {
                // The views change only when errno is 100; any other value leaves the screen as it
                // was and shows no message.
                if (userCenterEntity.getErrno() == 100) {
                    module = userCenterEntity.getInfo();
                    // Without a valid avatar URL the current image, possibly the placeholder,
                    // stays in place.
                    if (TextUtil.isValidate(module.getAvatar())) {
                        imageLoader.displayImage(module.getAvatar(), icon_show_tv);
                    }
                    mLoginRegisterLL.setVisibility(View.GONE);
                    mNickName.setVisibility(View.VISIBLE);
                    if (TextUtil.isValidate(module.getNickname())) {
                        mNickName.setText(module.getNickname());
                    }
                    // Only the value 1 shows the dot; any other value hides it while keeping its
                    // layout space.
                    if (module.getNewNotice() == 1) {
                        mReadPoint.setVisibility(View.VISIBLE);
                    } else {
                        mReadPoint.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(AppException exception) {
                // Network or parse failures only show a toast and leave the views as they were.
                ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
            }
        }.setReturnClass(UserCenterEntity.class));
        mRequest.execute();
    }

    /**
     * Shared by every action that needs a logged-in user; passes the same flag 0 as the register
     * button.
     */
    private void goLogin() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("flag", 0);
        startActivity(intent);
    }
}
