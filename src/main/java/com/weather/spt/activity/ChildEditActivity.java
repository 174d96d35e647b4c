/*
 * Android screen that adds, edits or deletes one child's profile (name, school, school address
 * with coordinates and area code, sex and photo) kept in the shared
 * AppState.userHomeAndChildSchool. onCreate reads the child slot and operation type from the
 * launching intent, builds the circular image options, wires the views, registers itself as all
 * three AddHomePresenter listeners, and fills the form from the stored child when operType is
 * 1106. Confirm validates the form and sends a JSON request to addChild. The photo row runs camera
 * or album, then crop, then uploadPhoto, and the address row runs a POI search that fills the
 * school fields. Success callbacks update the shared list, save it with Gson to prefs under
 * "HomeAndSchoolBean", and return operType 1105 or 1107 with a 1-based childNo.
 */
package com.weather.spt.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.google.gson.Gson;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.ChildrenBean;
import com.weather.spt.bean.TXPoiAddressBean;
import com.weather.spt.bean.UserHomeAndChildSchool;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.db.Area;
import com.weather.spt.region.RegionPicker;
import com.weather.spt.presenter.AddHomePresenter;
import com.weather.spt.util.BitmapUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildEditActivity extends BaseActivity implements View.OnClickListener, AddHomePresenter.AddChildListener, AddHomePresenter.UploadPhotoListener, AddHomePresenter.DeleteChildListener {
    private ImageView backButton;
    private Button confirmButton;
    private LinearLayout changeChildPicLayout;
    private ImageView childPicView;
    private EditText childNameEdit;
    private TextView addressView;
    private EditText schoolEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private TextView deleteView;
    private ProgressBar loadingProgress;
    private TextView schoolLengthHint;
    private AddHomePresenter childApi;
    com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * "longitude,latitude" text for the school, taken from the stored child or built from a POI
     * search result, and sent as school_lnglat.
     */
    private String schoolLnglat;
    private String schoolAreacode; //行政区域编码

    /**
     * Photo location, either from the stored child or from the "photo" field of an upload
     * response; it is sent as child_logo only when non-null and is also the key used to evict
     * cached images.
     */
    private String childLogo;
    private LoadingDialog loadingDialog; //用于回车（提交信息弹出的进度对话框）
    private Bitmap photoBitmap;
    /**
     * Zero-based slot in the children list: an intent childNo of 2 gives index 1, and every result
     * intent converts it back with +1.
     */
    private int childIndex = 0;
    /**
     * 1106 means edit an existing child, which shows the delete row and pre-fills the form; any
     * other value leaves the form empty.
     */
    private int operType;
    RegionPicker regionPicker;
    /**
     * Request body from the last submit; onAddChildSucceeded copies the saved fields from here, so
     * it must be set before addChild is called.
     */
    private JSONObject pendingChildJson;
    private TXPoiAddressBean poiAddress;


    /**
     * Upload callbacks post what 202 (success) or 303 (failure) here instead of touching views
     * themselves; the handler is created with the activity, so its messages run on the thread that
     * built it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The URL may be unchanged after a re-upload, so its disk and memory cache entries
                // are removed first, forcing the new image to be fetched; the spinner shows until
                // loading completes or fails.
                case 202:
                    loadingProgress.setVisibility(View.VISIBLE);
                    DiskCacheUtils.removeFromCache(childLogo, ImageLoader.getInstance().getDiskCache());
                    com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(childLogo, ImageLoader.getInstance().getMemoryCache());
                    ImageLoader.getInstance().displayImage(childLogo, childPicView, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            loadingProgress.setVisibility(View.GONE);
                            // On failure the default drawable is shown instead.
                            ImageLoader.getInstance().displayImage("drawable://2130837736", childPicView, imageOptions);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            loadingProgress.setVisibility(View.GONE);
                        }
                    });
                    break;
                case 303:
                    Toast.makeText(ChildEditActivity.this, getString(R.string.update_img_failure), Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });


    /**
     * Needs setContentView and imageOptions to be ready, because it looks up views and shows the
     * placeholder with those options; listeners are registered before any presenter request can be
     * made.
     */
    private void initViews() {
        changeChildPicLayout = (LinearLayout) findViewById(R.id.change_child_pic);
        backButton = (ImageView) findViewById(R.id.back);
        childPicView = (ImageView) findViewById(R.id.child_pic);
        deleteView = (TextView) findViewById(R.id.child_edit_delete);
        schoolLengthHint = (TextView) findViewById(R.id.school_et_length_hint);
        childNameEdit = (EditText) findViewById(R.id.child_name_et);
        schoolEdit = (EditText) findViewById(R.id.child_edit_school);
        addressView = (TextView) findViewById(R.id.child_edit_address);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        maleRadio = (RadioButton) findViewById(R.id.sex_male);
        femaleRadio = (RadioButton) findViewById(R.id.sex_female);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        loadingDialog = new LoadingDialog(this, R.style.RoundProgressDialog);

        // Placeholder shown until loadChildInfo loads a stored photo.
        ImageLoader.getInstance().displayImage("drawable://2130837736", childPicView, imageOptions);

        schoolEdit.addTextChangedListener(schoolTextWatcher);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        changeChildPicLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        addressView.setOnClickListener(this);

        childApi = new AddHomePresenter();

        childApi.setAddChildListener(this);
        childApi.setUploadPhotoListener(this);
        childApi.setDeleteChildListener(this);


    }

    /**
     * Only fills the form when shared data holds at least one child and operType is 1106; when no
     * child data exists it shows the placeholder again, and otherwise the form stays as initViews
     * left it.
     */
    private void loadChildInfo() {

        if (AppState.userHomeAndChildSchool != null
                && AppState.userHomeAndChildSchool.getData().getChildren() != null
                && AppState.userHomeAndChildSchool.getData().getChildren().size() > 0) {
            if (operType == 1106) {
                deleteView.setVisibility(View.VISIBLE);

                // Makes the school field editable when a child is being edited.
                schoolEdit.setFocusable(true);
                schoolEdit.setFocusableInTouchMode(true);

                childNameEdit.setText(AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getChild_name());
                schoolEdit.setText(AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getChild_school());

                // Same more-than-10-characters rule that schoolTextWatcher applies while typing.
                if(schoolEdit.getText().length() > 10) {
                    schoolLengthHint.setVisibility(View.VISIBLE);
                }

                addressView.setText(AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getChild_address());
                // "0" checks male; anything else, null included, checks female.
                if ("0".equals(AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getChild_sex()))
                    maleRadio.setChecked(true);
                else
                    femaleRadio.setChecked(true);
                schoolLnglat = AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getSchool_lnglat();
                schoolAreacode = AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getSchool_areacode();
                // The stored photo is loaded only when present, and falls back to the placeholder
                // if loading fails.
                if (AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getChild_logo() != null) {
                    childLogo = AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getChild_logo();
                    ImageLoader.getInstance().displayImage(childLogo, childPicView, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            ImageLoader.getInstance().displayImage("drawable://2130837736", childPicView, imageOptions);
                        }
                    });
                }
            }
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837736", childPicView, imageOptions);
        }

    }

    /**
     * Checks the fields in order (name empty, name characters, address empty, school empty, school
     * characters) and stops at the first failure with an error on that field, so at most one error
     * shows per tap.
     */
    private void submit() {
        String childNickname = childNameEdit.getText().toString();
        String childSchool = schoolEdit.getText().toString();
        // validate

        if (TextUtils.isEmpty(childNickname)) {
            childNameEdit.requestFocus();
            childNameEdit.setError(getString(R.string.nickname_nonull));
            return;
        }
        if (DeviceUtils.hasIllegalChars(childNickname)) {
            childNameEdit.requestFocus();
            childNameEdit.setError(getString(R.string.nickname_error));
            return;
        }
        if (TextUtils.isEmpty(addressView.getText().toString())) {
            addressView.requestFocus();
            addressView.setError("请填写学校地址");
            return;
        }
        if (TextUtils.isEmpty(childSchool)) {
            schoolEdit.requestFocus();
            schoolEdit.setError(getString(R.string.school_nonnull));
            return;
        }
        if (DeviceUtils.hasIllegalChars(childSchool)) {
            schoolEdit.setError(getString(R.string.school_error));
            return;
        }

        // Same "0" male / "1" female code that loadChildInfo reads.
        String sex = maleRadio.isChecked() ? "0" : "1";
        // With no network, only a toast appears: no dialog and no request.
        if (NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
            Toast.makeText(this, getString(R.string.net_null), Toast.LENGTH_SHORT).show();

        } else {
            // Credentials come from prefs and the rest from the form; org.json drops a key whose
            // value is put as null, so a missing lnglat or area code is simply absent from the
            // body.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("user_id", PrefsUtil.getString("userId", this));
                jsonObject.put("client_id", PrefsUtil.getString("clientId", this));
                jsonObject.put("token", PrefsUtil.getString("token", this));
                jsonObject.put("child_name", childNameEdit.getText().toString());
                jsonObject.put("child_school", schoolEdit.getText().toString());
                jsonObject.put("school_lnglat", schoolLnglat);
                jsonObject.put("school_areacode", schoolAreacode);
                jsonObject.put("child_sex", sex);
                //add address
                jsonObject.put("child_address", addressView.getText().toString());
                if (childLogo != null)
                    jsonObject.put("child_logo", childLogo);
                // An existing slot is sent with its id and a new slot without one: with one stored
                // child and childIndex 1, size 1 is not greater than 1, so child_id is left out.
                if (AppState.userHomeAndChildSchool.getData().getChildren().size() > childIndex)
                    jsonObject.put("child_id", AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadingDialog.show();
            pendingChildJson = jsonObject;
            // the token is left out of the log
            try {
                // Works on a copy made from the text, so removing the token does not change the
                // object that is sent.
                JSONObject loggedJson = new JSONObject(pendingChildJson.toString());
                loggedJson.remove("token");
                Logger.log("addschool", loggedJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            childApi.addChild(jsonObject);
        }

    }

    /**
     * Camera (item 0) writes its picture to test.jpg at the external storage root under request
     * 3300, and album (item 1) uses 4400; onActivityResult passes both on to cropPhoto.
     */
    private void showPhotoPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle2);
        builder.setTitle(getString(R.string.select));
        builder.setItems(new String[]{getString(R.string.camera), getString(R.string.album)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "test.jpg")));
                        startActivityForResult(openCameraIntent, 3300);
                        break;
                    case 1:
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, 4400);
                        break;
                    default:
                        break;

                }
            }
        });
        builder.show();
    }

    //截取图片
    public void cropPhoto(Uri uri) {
        // Asks for a square 200x200 crop with return-data true, so the bitmap comes back in the
        // "data" extra that the 5500 branch reads first.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 5500);
    }

    @Override
    public void onUploadFailed(IOException e) {
        Logger.log("upload", e.toString());
        handler.sendEmptyMessage(303);

    }

    @Override
    public void onAddChildFailed(Throwable e) {

        loadingDialog.cancel();
        Toast.makeText(ChildEditActivity.this, "添加小孩失败，请重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddChildSucceeded(JSONObject jsonObject) {
        int childcount = AppState.userHomeAndChildSchool.getData().getChildren().size();
        // Appends an empty bean when the slot does not exist yet: list empty, or one child stored
        // and the second slot (index 1) being added.
        if (childcount == 0 || (childcount == 1 && childIndex == 1)) {
            ChildrenBean childrenBean = new ChildrenBean();
            AppState.userHomeAndChildSchool.getData().getChildren().add(childrenBean);
        }

        try {
            // The id comes from the server response. All other fields come from the JSON that was
            // submitted; school coordinates left out of it as null stay null.
            AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setId(jsonObject.getInt("id"));
            AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setChild_address(pendingChildJson.getString("child_address"));
            AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setChild_name(pendingChildJson.getString("child_name"));
            AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setChild_school(pendingChildJson.getString("child_school"));
            AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setSchool_lnglat(pendingChildJson.optString("school_lnglat", null));
            AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setSchool_areacode(pendingChildJson.optString("school_areacode", null));
            AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setChild_sex(pendingChildJson.getString("child_sex"));
            if (childLogo != null)
                AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setChild_logo(childLogo);
            // Keeps the saved prefs copy in step with the in-memory structure.
            PrefsUtil.putString("HomeAndSchoolBean", new Gson().toJson(AppState.userHomeAndChildSchool, UserHomeAndChildSchool.class), this);
            // Reuses the launching intent as the result; operType is 1105 for both add and edit,
            // and childNo is 1-based.
            Intent result = getIntent();
            result.putExtra("child", AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex));
            result.putExtra("operType", 1105);
            result.putExtra("childNo", childIndex + 1);
            setResult(RESULT_OK, result);

            loadingDialog.cancel();
            Toast.makeText(ChildEditActivity.this, "保存小孩成功！", Toast.LENGTH_SHORT).show();
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.cancel();
            Toast.makeText(ChildEditActivity.this, "添加小孩失败！", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows the length hint while the school text is longer than 10 characters; onTextChanged
     * keeps the text for afterTextChanged to measure.
     */
    TextWatcher schoolTextWatcher = new TextWatcher() {

        private CharSequence currentText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(currentText.length() > 10 ) {
                schoolLengthHint.setVisibility(View.VISIBLE);
            } else {
                schoolLengthHint.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onUploadSucceeded(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            childLogo = jsonObject.getString("photo");
            if (AppState.userHomeAndChildSchool.getData().getChildren() != null
                    && AppState.userHomeAndChildSchool.getData().getChildren().size() > childIndex) {
                AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).setChild_logo(childLogo);
                PrefsUtil.putString("HomeAndSchoolBean", new Gson().toJson(AppState.userHomeAndChildSchool, UserHomeAndChildSchool.class), this);
            }
            handler.sendEmptyMessage(202);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteChildFailed(Throwable e) {
        loadingDialog.cancel();
        Toast.makeText(this, "删除孩子失败,请重试!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteChildSucceeded(JSONObject jsonObject) {
        Toast.makeText(this, "删除孩子成功", Toast.LENGTH_SHORT).show();
        Intent result = getIntent();
        result.putExtra("operType", 1107);
        result.putExtra("childNo", childIndex + 1);
        setResult(RESULT_OK, result);
        AppState.userHomeAndChildSchool.getData().getChildren().remove(childIndex);
        PrefsUtil.putString("HomeAndSchoolBean", new Gson().toJson(AppState.userHomeAndChildSchool), this);
        loadingDialog.cancel();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4400:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;
            case 3300:
                if (resultCode == RESULT_OK) {
                    // The camera saved to the file named in EXTRA_OUTPUT, so that file is cropped
                    // and the returned intent is not read.
                    File f = new File(Environment.getExternalStorageDirectory(), "test.jpg");
                    Uri uri = Uri.fromFile(f);
                    cropPhoto(uri);
                }
                break;
            case 5500:
                // Prefers the bitmap returned in extras and otherwise decodes it from the returned
                // Uri.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        photoBitmap = extras.getParcelable("data");

                    } else if (data.getData() != null) {
                        ContentResolver resolver = getContentResolver();

                        try {
                            photoBitmap = MediaStore.Images.Media.getBitmap(resolver, data.getData());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (photoBitmap != null) {
                        String imageString = BitmapUtil.bitmapToString(photoBitmap);
                        if (imageString != null) {
                            loadingDialog.cancel();
                            // Stays empty for a slot that does not exist yet, which is the case
                            // for a new child.
                            String childId = "";
                            if (AppState.userHomeAndChildSchool.getData().getChildren().size() > childIndex) { //代表小孩信息存在
                                childId = String.valueOf(AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getId());
                            }
                            childApi.uploadPhoto(PrefsUtil.getString("userId", this),
                                    PrefsUtil.getString("clientId", this),
                                    PrefsUtil.getString("token",this),
                                    "c" + DeviceUtils.formatIndex(childIndex),
                                    childId,
                                    imageString);

                        }
                    } else {
                        Toast.makeText(ChildEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Fills the address and school name from the selected POI and builds lnglat as
            // "longitude,latitude": longitude 113.26 and latitude 23.13 give "113.26,23.13".
            case 6000:
                if (data != null){
                    poiAddress = (TXPoiAddressBean) data.getSerializableExtra("address");
                    addressView.setText(poiAddress.getAddress());
                    schoolEdit.setText(poiAddress.getTitle());
                    schoolLnglat = poiAddress.getLongitude() + "," + poiAddress.getLatitude();
                    schoolAreacode = poiAddress.getAdcode();

                    schoolEdit.setFocusable(true);
                    schoolEdit.setFocusableInTouchMode(true);

                    if(schoolEdit.getText().length() > 10) {
                        schoolLengthHint.setVisibility(View.VISIBLE);
                    } else {
                        schoolLengthHint.setVisibility(View.GONE);
                    }

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Confirming shows the progress dialog and sends a delete for the id of the child at
     * childIndex; the result arrives through onDeleteChildSucceeded or onDeleteChildFailed.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setMessage("是否确认删除该地址？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.show();
                childApi.deleteChild(
                        PrefsUtil.getString("userId", ChildEditActivity.this),
                        PrefsUtil.getString("clientId", ChildEditActivity.this),
                        PrefsUtil.getString("token", ChildEditActivity.this),
                        AppState.userHomeAndChildSchool.getData().getChildren().get(childIndex).getId());
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_confirm:
                submit();
                break;
            case R.id.child_edit_delete:
                confirmDelete();
                break;
            case R.id.change_child_pic:
                showPhotoPicker();
                break;
            case R.id.child_edit_address:
                Intent intent = new Intent(this, TXPoiKeywordSearchActivity.class);
                intent.putExtra("areaType", Area.AREA_TYPE_SCHOOL); // the search screen reads the address hint with it
                // The current address is passed only when the field is not empty; the selection
                // comes back under request 6000.
                if(!addressView.getText().toString().equals(""))
                    intent.putExtra("address",addressView.getText().toString());
                startActivityForResult(intent, 6000);

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_edit);
        Intent intent = getIntent();
        // childIndex and operType are read only when the intent has "areaType"; otherwise they
        // stay at 0, the first slot, with no pre-fill.
        if (intent.hasExtra("areaType")) {
            childIndex = intent.getIntExtra("chlidNo", 1) - 1;
            operType = intent.getIntExtra("operType", 1105);
        }
        regionPicker = RegionPicker.getInstance(this);
        // Disk caching only, with RGB_565 bitmaps drawn as circles.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
        initViews();
        loadChildInfo();
    }
}
