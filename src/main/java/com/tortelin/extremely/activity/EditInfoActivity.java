/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday, email, area and
 * description. onCreate builds the avatar popup, the date picker and the area dialog, then fetches
 * the profile with request type 0. Each field's confirm handler first writes the new value into
 * its TextView, then posts a type-specific signed request built from that TextView through
 * getRequestParams(int) and asynGet. Every successful reply refills all fields from the returned
 * data. The avatar path runs camera or gallery, then the crop activity, then an upload of the crop
 * file via getRequestParams(File).
 */
package com.tortelin.extremely.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.entity.UserInfoEntity;
import com.tortelin.extremely.util.AreaUtils;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

/**
 * 修改个人信息
 */
public class EditInfoActivity extends BaseActivity {
    private static final String TAG = "EditInfoActivity";
    /**
     * 头像
     */
    private ImageView mHeadIv;
    private TextView mNicknameTv;
    private TextView mSexTv;
    private TextView mBirthdayTv;
    private TextView mEmailTv;
    private TextView mAddressTv;
    /**
     * 选择头像
     */
    private PopupWindow mHeadPopWindow;
    /**
     * Content of the avatar popup; its camera and photos buttons get their listeners in
     * initHeadPopWindow.
     */
    private View mHeadPopView;
    /**
     * 打开相册选择图片
     */
    private final int PHOTO_REQUEST_GALLERY = 0;
    /**
     * 打开相机
     */
    private final int RESULT_CAMERA_IMAGE = 1;
    /**
     * 剪切好的图片
     */
    private final int PHOTO_REQUEST_CUT = 2;

    /**
     * 相机照片的存放地址
     */
    private String mCameraPath;
    private Toolbar mToolbar;
    /**
     * Created on the first asynGet and reused for the profile fetch, every edit and the photo
     * upload.
     */
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * 出生日期选择器
     */
    private DatePickerDialog mPickerDialog;
    /**
     * 地址选择器
     */
    private AlertDialog mAddressDialog;
    /**
     * 个人描述
     */
    private TextView mDescriptionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        // onActivityResult needs the camera file path again; saving it in onSaveInstanceState and
        // restoring it here keeps it if the activity is recreated while the camera app is in
        // front.
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getString("camera_path");
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mHeadIv = (ImageView) findViewById(R.id.head_iv);
        mNicknameTv = (TextView) findViewById(R.id.nickname_tv);
        mSexTv = (TextView) findViewById(R.id.sex_tv);
        mBirthdayTv = (TextView) findViewById(R.id.birthday_tv);
        mEmailTv = (TextView) findViewById(R.id.email_tv);
        mAddressTv = (TextView) findViewById(R.id.address_tv);
        mDescriptionTv = (TextView) findViewById(R.id.description_tv);

        mToolbar.setNavigationIcon(R.mipmap.register_03);
        mToolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both exits shown here, navigation and back, report RESULT_OK to the
                        // caller.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
        );
        mHeadIv.setImageResource(R.mipmap.ic_defalut_head);
        initHeadPopWindow();
        initBirthdayPopWindow();
        initAddressDialog();
        // Type 0 sends only timeline, uid and sign; the reply is what first fills the fields.
        asynGet(getRequestParams(0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, requestCode + "," + requestCode + "," + data);
        // The camera branch ignores data and takes the photo from mCameraPath, where EXTRA_OUTPUT
        // asked the camera to write it.
        if (resultCode == RESULT_OK && requestCode == RESULT_CAMERA_IMAGE) {
            //调用相机拍照
            startPhotoZoom(Uri.fromFile(new File(mCameraPath)));
            Log.d(TAG, "相机");
        } else if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY && data != null) {
            //启动裁剪
            startPhotoZoom(data.getData());
            Log.d(TAG, "图库");
        } else if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_CUT) {
            Log.d(TAG, "裁剪");
            //上传裁剪好的图片
            asynGet(getRequestParams(new File(Environment.getExternalStorageDirectory() + "/image_crop.jpg")));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", mCameraPath);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * 头像被点击
     *
     * @param view
     */
    public void headOnClick(View view) {
        // Shown full width at the bottom of the view with id root; it closes itself once a source
        // is picked.
        mHeadPopWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 昵称被点击
     *
     * @param view
     */
    public void nicknameOnClick(View view) {
        final EditText editText = new EditText(this);
        editText.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("昵称").setView(editText)
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNicknameTv.setText(editText.getText());
                        // The request reads the nickname back from mNicknameTv, so the TextView
                        // must be set before getRequestParams runs.
                        asynGet(getRequestParams(1));
                    }
                });
        builder.create().show();
    }

    /**
     * 描述被点击
     *
     * @param view
     */
    public void descriptionOnClick(View view) {
        final TextInputLayout inputLayout = new TextInputLayout(mContext);
        final EditText editText = new EditText(this);
        editText.setHint("您的描述不要超过15个字");
        inputLayout.addView(editText);
        inputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the error while typing, for example at 16 characters, and clears it at 15
                // or fewer; this does not block confirmation.
                inputLayout.setError(s.length() > 15 ? "字数过多" : null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("个人描述").setView(inputLayout)
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The limit is checked again on confirm because the watcher only warns; at
                        // 16 characters the dialog closes without any update or request.
                        if (editText.getText().length() > 15) {
                            Toast.makeText(mContext, "字数过多", Toast.LENGTH_SHORT).show();
                        } else {
                            mDescriptionTv.setText(editText.getText());
                            asynGet(getRequestParams(6));
                        }

                    }
                });
        builder.create().show();
    }

    /**
     * The index into this array is the sex value sent to the server, and the server's value is
     * parsed back into an index here.
     */
    private final String[] mSex = new String[]{"男", "女"};
    /**
     * Keeps the last tapped choice between openings; a tap is stored at once, so a choice made
     * before cancel becomes the preselected item next time while mSexTv stays unchanged.
     */
    private int mSexWhich = 0;

    /**
     * 性别被点击
     *
     * @param view
     */
    public void sexOnClick(View view) {
        new AlertDialog.Builder(this).setTitle("性别").setSingleChoiceItems(mSex, mSexWhich,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSexWhich = which;
                    }
                }).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label and the sent value both come from mSexWhich, so they stay in
                        // step.
                        mSexTv.setText(mSex[mSexWhich]);
                        asynGet(getRequestParams(2));
                    }
                }).show();
    }

    /**
     * 生日被点击
     *
     * @param view
     */
    public void birthdayOnClick(View view) {
        // The picker starts at the date it was created with in initBirthdayPopWindow.
        mPickerDialog.show();
    }

    /**
     * 邮箱被点击
     *
     * @param view
     */
    public void emailOnClick(View view) {
        final EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("邮箱").setView(editText)
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEmailTv.setText(editText.getText());
                        asynGet(getRequestParams(4));
                    }
                });
        builder.create().show();
    }

    /**
     * 地址被点击
     *
     * @param view
     */
    public void addressOnClick(View view) {
        // Built once in initAddressDialog, so the spinners keep their last selection between
        // openings.
        mAddressDialog.show();
    }

    /**
     * 初始化选择头像view
     */
    private void initHeadPopWindow() {
        mHeadPopView = getLayoutInflater().inflate(R.layout.select_pic_popwindow, null);
        //将PopupWindow设置为全宽
        mHeadPopWindow = new PopupWindow(mHeadPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background is set because PopupWindow needs a background to close on
        // outside touches and the back key on older platform versions.
        mHeadPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mHeadPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        //启动相机
        mHeadPopView.findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed file on external storage, so each new capture overwrites the previous one.
                mCameraPath = Environment.getExternalStorageDirectory() + "/image.jpg";
                Log.d(TAG + "Camera", mCameraPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The camera writes the full-size photo to this file rather than returning it in
                // the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
                startActivityForResult(intent, RESULT_CAMERA_IMAGE);
                mHeadPopWindow.dismiss();
            }
        });
        //打开相册
        mHeadPopView.findViewById(R.id.photos_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick returns the chosen image's content Uri in the result data, which the
                // gallery branch of onActivityResult crops.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                mHeadPopWindow.dismiss();
            }
        });
    }

    /**
     * 初始化出生年月选择器
     */
    private void initBirthdayPopWindow() {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        mPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 月份从0开始
                mBirthdayTv.setText(view.getYear() + "-" + (view.getMonth() + 1) + "-" + view.getDayOfMonth());
                // The text is built unpadded as year-month-day, for example 1990-3-7 for March 7,
                // and that exact string is signed and sent as birthday.
                asynGet(getRequestParams(3));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 初始化选择地址的对话框
     */
    private void initAddressDialog() {
        View view = getLayoutInflater().inflate(R.layout.area_select, null);
        final EditText displayTv = (EditText) view.findViewById(R.id.display_edit);
        Spinner provinceSpinner = (Spinner) view.findViewById(R.id.province_spinner);
        Spinner citySpinner = (Spinner) view.findViewById(R.id.city_spinner);
        Spinner countySpinner = (Spinner) view.findViewById(R.id.county_spinner);
        // The instance is not kept; the confirm handler reads the chosen area from displayTv,
        // which is passed in together with the spinners.
        new AreaUtils(this, displayTv, provinceSpinner, citySpinner, countySpinner);
        // Hidden; it only carries the area text between the spinners and the confirm handler.
        displayTv.setVisibility(View.GONE);
        mAddressDialog = new AlertDialog.Builder(this).setView(view).setTitle("地址").setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAddressTv.setText(displayTv.getText());
                        asynGet(getRequestParams(5));
                    }
                }).create();
    }

    /**
     * Type selects the field: 0 fetch, 1 nickname, 2 sex, 3 birthday, 4 email, 5 area, 6
     * description. Each edit hashes timeline, salt and uid followed by its one value, and posts
     * that same value. A type outside 0 to 6 adds no field and computes no hash.
     */
    private RequestParams getRequestParams(int type) {
        Log.i("times", System.currentTimeMillis() + "");
        String timeline = String.valueOf(System.currentTimeMillis());
        String sign = "";
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        // Concatenating with "" sends the uid as a string whatever type getUid returns.
        params.put("uid", "" + Constant.getUid());
        switch (type) {
            case 0:
                //获取资料
                sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid());
                break;
            case 1:
                //修改昵称
                String nickname = mNicknameTv.getText().toString();
                sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid(), nickname);
                params.put("nickname", nickname);
                break;
            case 2:
                //修改性别
                sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid(), "" + mSexWhich);
                params.put("sex", "" + mSexWhich);
                break;
            case 3:
                //修改出生日期
                String birthday = mBirthdayTv.getText().toString();
                sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid(), birthday);
                params.put("birthday", birthday);
                break;
            case 4:
                //修改邮箱
                String email = mEmailTv.getText().toString();
                sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid(), email);
                params.put("email", email);
                break;
            case 5:
                //修改地址
                String area = mAddressTv.getText().toString();
                sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid(), area);
                params.put("area", area);
                break;
            case 6:
                //修改个人描述
                String description = mDescriptionTv.getText().toString();
                sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid(), description);
                params.put("description", description);
                break;
        }
        // Added after the switch because the hash depends on which field the type chose.
        params.put("sign", sign);
        return params;
    }

    private RequestParams getRequestParams(File photo) {
        Log.i("times", System.currentTimeMillis() + "");
        String timeline = String.valueOf(System.currentTimeMillis());
        // Only timeline, salt and uid are hashed; the photo file is not part of the signature.
        String sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid());
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", "" + Constant.getUid());
        try {
            // If the crop file is missing, the exception is printed and the request is still sent
            // without a photo.
            params.put("photo", photo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Counts consecutive failures; one counter is shared by all requests from this screen.
     */
    private int mRetries;

    /**
     * 异步请求
     *
     * @param params
     */
    private void asynGet(final RequestParams params) {
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        // One endpoint serves the fetch, every edit and the upload, and each success reply is
        // handled as a full profile.
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/edit", params,
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Reset on success so that later failures get a fresh set of retries.
                mRetries = 0;
                Log.d(TAG, content);
                UserInfoEntity entity = new Gson().fromJson(content, UserInfoEntity.class);
                if (entity.getReturn_code() == 0) {
                    //修改成功
                    UserInfoEntity.DataEntity data = entity.getData();
                    // Loaded asynchronously by URL; the avatar is replaced only when a bitmap
                    // arrives, otherwise the default image set in onCreate stays.
                    ImageLoader.getInstance().loadImage(data.getPhoto(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                            if (bmp != null) {
                                mHeadIv.setImageBitmap(bmp);
                            }
                        }
                    });
                    mNicknameTv.setText(data.getNickname());
                    // The sex string is parsed into an index, for example "1" gives mSex[1].
                    mSexTv.setText(mSex[Integer.parseInt(data.getSex())]);
                    mBirthdayTv.setText(data.getBirthday() + "");
                    mEmailTv.setText(data.getEmail());
                    mAddressTv.setText(data.getArea());
                    mDescriptionTv.setText(data.getDescription());
                } else {
                    // On a nonzero code the fields keep the locally edited values, which the
                    // server did not accept.
                    Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Post-increment retries while the count was 0, 1 or 2, so there are at most three
                // retries and four attempts in total; the same params, with the same timeline and
                // sign, are resent.
                if (mRetries++ < 3) {
                    asynGet(params);
                }
                Log.w(TAG, error.getMessage() + "");
            }
        });
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // With a 1:1 aspect, this gives a 500 by 500 square output.
        int crop = 500;
        // Sent as an implicit intent, so any installed app that handles this action performs the
        // crop.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", crop);
        intent.putExtra("outputY", crop);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("output",
                Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/image_crop.jpg")));
        // The cropped image is written to the output file instead of being returned in the intent,
        // and onActivityResult uploads it from that file.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
        Log.d(TAG, uri.toString());
    }
}
