/*
 * After a third-party login, this activity collects a nickname and an optional avatar, sends them
 * to the server, and returns the decoded reply to the screen that started it. onCreate calls
 * initViews and then initData, which fills the form and the login fields from intent extras.
 * Tapping the head view opens a camera-or-gallery picker. Its results come back through
 * onActivityResult, which tries a square crop (request 3) and shows the image in headView;
 * iconPath keeps the picked file path. Tapping complete posts everything through loginThirdParty.
 * On success the activity finishes with result code 14 and extras.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

/**
 * Avatar and nick name
 *
 */
public class AvatarNickNameActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;
    private CircleImageView headView;
    private EditText nickNameEdit;
    private TextView completeText;
    private Dialog loadingDialog;
    private MaterialProgressBar progressBar;
    /**
     * unionId
     */
    String unionId;
    /**
     * user token of the third-party login
     */
    String userToken;
    /**
     * user sex
     */
    String sex;
    /**
     * third-party login type
     */
    int loginType;
    /**
     * user avatar, photo taken by camera
     */
    private File photoFile;

    /**
     * Camera and gallery results are told apart by these codes; the crop request uses the literal
     * 3, and all three are routed in onActivityResult.
     */
    final private int REQUEST_CAMERA = 1;
    final private int REQUEST_GALLERY = 2;

    /**
     * Absolute path of the last picked camera or gallery file. It stays null until a pick
     * succeeds, and it is sent as the icon field and returned as the mIconPath extra.
     */
    private String iconPath;
    /**
     * Set by cropImage and read when the crop result carries no inline bitmap.
     */
    Uri cropUri;


    /**
     * Posts the login fields to the tpos endpoint through the shared request queue. The listener
     * or error listener hides the progress bar, shows a message, or returns the decoded body to
     * the caller.
     */
    private void loginThirdParty(
            final int type, final String unionId,
            final String userToken, final String nickName, final String sex, final String icon) {
        // A null result from checkNetwork counts as no network: no request is sent, and the
        // message is shown through showLoading.
        if (ConnectServerFacade.getInstance().checkNetwork(AvatarNickNameActivity.this) == null) {
            progressBar.setVisibility(View.GONE);
            showLoading(getString(R.string.network_error));
        } else {
            String url = URLS.USER_URL + "/login/tpos";

            JsonRequest stringRequest = new JsonRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            // Error responses keep the activity open so the user can edit the
                            // nickname and try again.
                            if (ResponseChecker.isErrorResponse(response)) {
                                try {
                                    ResponseHeader header = ResponseChecker.parseHeader(response);
                                    dismissLoading();
                                    // Both of these server codes show the local nickname-disabled
                                    // text; any other error shows the server's own message.
                                    if (header.getErrCode() == 208012 || header.getErrCode() == 208010) {
                                        MethodUtil.getInstance().showToast(AvatarNickNameActivity.this, getResources().getString(R.string.nickname_disable));
                                    }else{
                                        MethodUtil.getInstance().showToast(AvatarNickNameActivity.this, header.getErrMsg());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The Body field is decoded before it goes back, so the caller
                                // receives plain JSON text under the body extra.
                                String json = response.optString("Body");
                                json = ResponseDecoder.decode(json);
                                Log.d("loginOtherWay", "login response received");
                                Intent intent = new Intent();
                                intent.putExtra("loginType", type);
                                intent.putExtra("body", json);
                                intent.putExtra("mIconPath", iconPath);
                                // onBackPressed uses the same result code 14, but without an
                                // intent. The caller can only tell success apart by the presence
                                // of extras.
                                setResult(14, intent);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        MXRDebug.printError("error");
                        dismissLoading();
                        // handleNetworkError returns false when it did not deal with the error
                        // itself; only then is the generic network toast shown.
                        boolean dealResult = JsonRequest.handleNetworkError(AvatarNickNameActivity.this, volleyError);
                        if (!dealResult) {
                            MethodUtil.getInstance().showToast(AvatarNickNameActivity.this, getString(R.string.network_errors));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            ) {

                @Override
                public byte[] getBody() {
                    String source = "QQ";
                    if(type == 2){
                        source = "WB";
                    } else if(type == 5){
                        source = "WX";
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    // unionId is added only when non-empty; the other fields are put in even when
                    // null.
                    if(StringKit.isNotEmpty(unionId) ) {
                        params.put("unionId", unionId);
                    }
                    params.put("userToken", userToken);
                    params.put("source", source);
                    params.put("nickName", nickName);
                    params.put("sex", convertSex(sex));
                    params.put("icon", icon);
                    return encodeParams(params);
                }
            };
            RequestQueueManager.getInstance().addRequest(stringRequest);
        }
    }

    /**
     * Shows a two-item list: index 0 takes a photo into photoFile, and index 1 opens a
     * single-image gallery picker with no camera tile and no preselection. A missing handler
     * activity is only logged, and the dialog can be cancelled by touching outside it.
     */
    private void showAvatarPicker(final String key, final String imgPath) {
        final String[] items = new String[]{getResources().getString(R.string.camera_get), getResources().getString(R.string.gallery_get)};

        MaterialDialogUtil.getDialogCtrlView(AvatarNickNameActivity.this)
                .getBuilder().cancelable(true)
                .canceledOnTouchOutside(true)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        if (i == 0) {
                            try {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera app writes the full image to photoFile, which is why
                                // the REQUEST_CAMERA result reads that path rather than the
                                // returned intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                startActivityForResult(intent, REQUEST_CAMERA);
                            } catch (ActivityNotFoundException e) {
                                Log.e("DreamBook", "IMAGE_CAPTURE ActivityNotFoundException error");
                            }
                        } else if (i == 1) {
                            try {
                                MultiImageSelector.create().showCamera(false).single().origin(new ArrayList<String>()).start(AvatarNickNameActivity.this, REQUEST_GALLERY);
                            } catch (ActivityNotFoundException e) {
                                Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
                            }
                        }
                    }
                })
                .show();

    }

    /**
     * Only the exact string "m" maps to "1". A null, an empty string or any other value, such as
     * "f", maps to "0".
     */
    private String convertSex(String sex) {
        if(!TextUtils.isEmpty(sex) && sex.equals("m")){
            return "1";
        }else{
            return "0";
        }
    }

    /**
     * Must run after initViews because it writes into nickNameEdit. A missing loginType extra
     * gives 0, which getBody sends as QQ.
     */
    private void initData() {
        // Every camera shot reuses this same file path, so a new photo overwrites the previous
        // one.
        photoFile = new File(MXRConstant.PHOTO_TAKE_NAME);
        Intent intent = getIntent();
        String nickname = intent.getStringExtra("nickname");
        nickNameEdit.setText(nickname);
        unionId = intent.getStringExtra("unionid");
        userToken = intent.getStringExtra("userToken");
        sex = intent.getStringExtra("sex");
        loginType = intent.getIntExtra("loginType", 0);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back_login_register);
        headView = (CircleImageView) findViewById(R.id.iv_head);
        nickNameEdit = (EditText) findViewById(R.id.et_nick_name);
        completeText = (TextView) findViewById(R.id.tv_complete);
        progressBar = (MaterialProgressBar) findViewById(R.id.login_progressBar);
        backButton.setOnClickListener(this);
        headView.setOnClickListener(this);
        completeText.setOnClickListener(this);
    }


    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * An empty title does nothing and keeps any earlier dialog. Otherwise the Dialog returned by
     * showToast is stored so dismissLoading can close it.
     */
    public void showLoading(String title) {
        if (!TextUtils.isEmpty(title)) {
            loadingDialog = MethodUtil.getInstance()
                    .showToast(AvatarNickNameActivity.this, title);
        }
    }

    /**
     * Returns true only when the URI is non-null and the crop activity actually starts. Callers
     * use false to fall back to showing the picked image directly.
     */
    public boolean cropImage(final Activity activity, final Uri contactUri) {
        boolean canShowImage = false;
        if (contactUri != null) {
            final Intent intent = new Intent(
                    "com.android.camera.action.CROP");
            intent.setDataAndType(contactUri, "image/*");
            // crop parameters
            intent.putExtra("crop", "true");
            // aspect ratio
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // resize parameter
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            // The crop output always goes to the same file in external storage, and each crop
            // replaces it. The URI is kept for the result handler's file-decode fallback.
            cropUri = Uri.parse("file:///"+ Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            // Set to true before the launch so that an ActivityNotFoundException can reset it to
            // false.
            canShowImage = true;
            try {
                activity.startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                canShowImage = false;
            }

        }
        return canShowImage;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving iconPath and the head image as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    DataStatistics.getInstance(this).changeUserHeadImage();
                    // iconPath keeps the original photo path even when the crop succeeds; the crop
                    // only changes what headView displays.
                    iconPath = photoFile.getAbsolutePath();
                    boolean canShowImage = cropImage(this, Uri.fromFile(photoFile));
                    if (!canShowImage) {
                        if (data != null) {
                            // Used when no crop activity exists: shows the thumbnail bitmap from
                            // the data extra, if the camera app supplied one.
                            Bitmap bmp = data.getParcelableExtra("data");
                            if (bmp != null) {
                                headView.setImageBitmap(bmp);
                            }
                        }
                    }
                    break;
                case REQUEST_GALLERY:
                    DataStatistics.getInstance(this).changeUserHeadImage();
                    if (data == null) {
                        break;
                    }
                    // The picker runs in single mode, so only the first entry of the result list
                    // is used.
                    List<String> filePaths = data.getStringArrayListExtra("select_result");
                    if (filePaths == null || filePaths.size() == 0) {
                        Toast.makeText(this, getString(R.string.resource_path_not_found), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String filePath = filePaths.get(0);
                    iconPath = filePath;
                    boolean canCropImage = cropImage(this, Uri.fromFile(new File(filePath)));
                    if (!canCropImage) {
                        // The fallback applies only to existing files whose path ends in jpg or
                        // png; any other file leaves the head image unchanged.
                        if (!TextUtils.isEmpty(filePath) && (filePath
                                .endsWith("jpg") || filePath
                                .endsWith("png")) && new File(filePath).exists()) {
                            Bitmap bit = ARUtil
                                    .getInstance().createChangedImage(filePath);
                            if (bit != null) {
                                // Applies the 90, 180 or 270 degree rotation reported for the
                                // file; any other orientation value keeps the bitmap as loaded.
                                int orientation = ARUtil.getInstance().getImageOrientation(filePath);
                                switch (orientation) {
                                    case 90:
                                        bit = ARUtil.getInstance().rotate(bit, 90);
                                        break;
                                    case 180:
                                        bit = ARUtil.getInstance().rotate(bit, 180);
                                        break;
                                    case 270:
                                        bit = ARUtil.getInstance().rotate(bit, 270);
                                        break;
                                }
                            }
                            headView.setImageBitmap(bit);
                        }
                    }
                    break;
                // Crop result: the inline data bitmap is preferred; otherwise the file at cropUri
                // is decoded. A decode failure is swallowed and leaves the head image as it was.
                case 3:
                    if (data != null) {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        if (bitmap != null) {
                            headView.setImageBitmap(bitmap);
                        } else {
                            try {
                                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));
                            } catch (Exception e) {

                            }
                            if (bitmap != null) {
                                headView.setImageBitmap(bitmap);
                            }
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Returns code 14 with no intent, so the caller receives no body extra.
        setResult(14);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_and_nickname);
        // Views must exist before initData writes the nickname into the edit field.
        initViews();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_login_register:
                onBackPressed();
                break;
            case R.id.iv_head:
                showAvatarPicker("AvatarType", "");
                break;
            case R.id.tv_complete:
                // The progress bar is hidden again in loginThirdParty's no-network branch and in
                // both response listeners.
                progressBar.setVisibility(View.VISIBLE);
                // The nickname is trimmed, and an empty nickname is still sent.
                String nickName = nickNameEdit.getText().toString().trim();
                loginThirdParty(loginType, unionId, userToken, nickName, sex, iconPath);
                break;
        }
    }
}
