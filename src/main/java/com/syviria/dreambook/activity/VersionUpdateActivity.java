/*
 * Checks on launch whether a newer app version is offered and, if so, shows its description with
 * an update button. Without a network, on a request error, or when the offered version string
 * equals the installed version name, the activity simply finishes. The response Body is decoded
 * with ResponseDecoder before being parsed as JSON into a NewVersionInfo kept in newVersionInfo,
 * which the update button later reads for the download path. Pressing update starts UpdateService
 * with that path, first stopping any running instance and deleting the existing APK file; both
 * buttons then finish this activity and call MainApplication.finishAllActivities("update").
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.NewVersionInfo;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JsonHelper;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateActivity extends Activity implements View.OnClickListener {

    private FrameLayout updateLayout;
    private TextView updateDesc;
    private RelativeLayout updateNowLayout;
    private NewVersionInfo newVersionInfo;

    private void bindViews() {
        updateLayout = (FrameLayout) findViewById(R.id.update_layout);

        // Stays hidden, with the activity left open, when the response is an error or the body is
        // not valid JSON.
        updateLayout.setVisibility(View.INVISIBLE);
        Button btnClose = (Button) findViewById(R.id.btn_close);
        updateDesc = (TextView) findViewById(R.id.update_desc);
        updateNowLayout = (RelativeLayout) findViewById(R.id.update_now);

        btnClose.setOnClickListener(this);
    }

    private void checkVersion() {
        // With no network the activity finishes at once, so it never shows without a completed
        // check.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            String GET_VERSION = URLS.BASIC_URL + "/core/app/version/check";

            JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, GET_VERSION, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObj) {
                    // Error responses leave the layout hidden and the activity open.
                    if (!ResponseChecker.isError(jsonObj)) {
                        // The Body field is decoded first; only the decoded text is parsed as
                        // JSON.
                        String body = ResponseDecoder.decode(jsonObj.optString("Body"));
                        NewVersionInfo versionInfo = new NewVersionInfo();
                        try {
                            JSONObject obj = new JSONObject(body);
                            String newVersionDesc = JsonHelper.getString(obj, "desc");
                            String appDownloadPath = JsonHelper.getString(obj, "path");
                            boolean isForce = JsonHelper.getBoolean(obj, "isForce");
                            String newVersionCode = JsonHelper.getString(obj, "version");
                            String curVersionCode = MethodUtil.getInstance().getVersionName(VersionUpdateActivity.this);
                            versionInfo.setNewVersionDesc(newVersionDesc);
                            versionInfo.setAppDownloadPath(appDownloadPath);
                            versionInfo.setForce(isForce);
                            newVersionInfo = versionInfo;
                            // The versions are compared as strings for equality, not order:
                            // "2.1.0" against an installed "2.0.9" shows the prompt, and so would
                            // an offered "2.0.8".
                            if (!newVersionCode.equals(curVersionCode)) {
                                updateLayout.setVisibility(View.VISIBLE);
                                if (newVersionInfo != null) {
                                    updateDesc.setText(newVersionInfo.getNewVersionDesc());
                                    // The update button gets its listener only here, so it does
                                    // nothing until a differing version has been parsed.
                                    updateNowLayout.setOnClickListener(VersionUpdateActivity.this);
                                }
                            } else {
                                finish();
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failure closes the activity silently.
                    finish();
                }
            });
            RequestQueueManager.getInstance().add(jsonRequest);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_close:
                    finish();
                    MainApplication.finishAllActivities("update");
                    break;
                case R.id.update_now:
                    // If the update service is already running, it is stopped and the existing APK
                    // file is deleted before the service is started again with the new download
                    // path.
                    if (!MethodUtil.isServiceRunning(VersionUpdateActivity.this, UpdateService.class.getName())) {
                        final Intent intent = new Intent(VersionUpdateActivity.this, UpdateService.class);
                        intent.putExtra("url", newVersionInfo.getAppDownloadPath());
                        intent.putExtra("startActivity", 0);
                        this.startService(intent);
                    } else {
                        try {
                            stopService(new Intent(VersionUpdateActivity.this, UpdateService.class));
                        } catch (Exception e) {
                        }
                        FileOperator.delFile(ARUtil.APK_NAME);
                        Intent intent = new Intent(VersionUpdateActivity.this, UpdateService.class);
                        intent.putExtra("url", newVersionInfo.getAppDownloadPath());
                        intent.putExtra("startActivity", 0);
                        startService(intent);
                    }
                    // Both buttons end the same way: this activity finishes, then the
                    // application-wide finish is called with the tag "update".
                    finish();
                    MainApplication.finishAllActivities("update");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update_layout);
        bindViews();
        checkVersion();
    }
}
