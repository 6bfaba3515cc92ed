/*
 * Asks the server for the current app version and compares it with the installed version name.
 * When they differ it reveals the layout with the release notes and arms the update button. When
 * they match, when there is no network or when the request fails, it finishes. The update button
 * starts UpdateService with the download path; if the service is already running, it first stops
 * it and deletes the APK file. Both the close and update buttons finish the activity and call
 * MainApplication.versionUpdateDestoryActivity("update").
 */
package com.syviria.oldapp.dreambook.activity;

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
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.NewVersionInfo;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JsonParser;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.NewBookServer;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class VersionUpdateActivity extends Activity implements View.OnClickListener {

    /**
     * Kept invisible until a different version is found, so nothing is shown while the check runs
     * or when the activity finishes without an update.
     */
    private FrameLayout mainLayout;

    /**
     * Its click listener is attached only after version info has been parsed, so newVersion is set
     * before this button can be tapped.
     */
    private RelativeLayout download;

    private TextView updateDesc;

    /**
     * Filled from the check response; the update button reads its download path.
     */
    private NewVersionInfo newVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update_layout);
        initView();
        checkNewVersion();
    }

    private void initView() {
        mainLayout = (FrameLayout) findViewById(R.id.update_layout);
        mainLayout.setVisibility(View.INVISIBLE);
        Button btn_close = findViewById(R.id.btn_close);
        updateDesc = findViewById(R.id.update_desc);
        download = findViewById(R.id.update_now);
        btn_close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v == null) {
            return;
        }
        // The close button is registered in initView, and the update button only after a differing
        // version arrives.
        int id = v.getId();
        if (id == R.id.btn_close) {
            finish();
            MainApplication.versionUpdateDestoryActivity("update");
        } else if (id == R.id.update_now) {
            // Checks the service by its fully qualified class name as a string, which must match
            // UpdateService's real name.
            if (!MethodUtil.isServiceRunning(this, "com.syviria.oldapp.dreambook.service.UpdateService")) {
                Intent intent = new Intent(this, UpdateService.class);
                //传入服务
                intent.putExtra("url", newVersion.getAppDownloadPath());
                intent.putExtra("startActivity", 0);
                startService(intent);
            } else {
                // Any exception from stopping the running service is swallowed, then the old APK
                // file is deleted and a fresh download is started.
                try {
                    stopService(new Intent(this, UpdateService.class));
                } catch (Exception e) {
                }
                FileOperator.delFile(ARUtil.APK_NAME);
                Intent intent1 = new Intent(this, UpdateService.class);
                intent1.putExtra("url", newVersion.getAppDownloadPath());
                intent1.putExtra("startActivity", 0);
                startService(intent1);
            }
            // Both update branches finish the activity after starting the service.
            finish();
            MainApplication.versionUpdateDestoryActivity("update");
        }
    }

    /**
     * 检查最新版本接口
     */
    private void checkNewVersion() {
        // Without a network the activity finishes at once.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            // The channel query parameter comes from NewBookServer.getChannel.
            String url = URLS.BASIC_URL + "/core/app/version/check?channelType=" + NewBookServer.getChannel(this);
            MxrRequest nvRequest = new MxrRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // On an error body or a JSON error the activity
                            // neither shows the layout nor finishes.
                            if (ResponseHelper.isErrorResponse(response)) {
                                return;
                            }
                            String Body = response.optString("Body");
                            // "Body" holds the encrypted version object with desc, path, isForce
                            // and version fields.
                            String result = Cryption.decryption(Body);
                            NewVersionInfo vi = new NewVersionInfo();
                            try {
                                JSONObject jsonBody = new JSONObject(result);
                                vi.setNewVersionDesc(JsonParser.parseString(jsonBody, "desc"));
                                vi.setAppDownloadPath(JsonParser.parseString(jsonBody, "path"));
                                vi.setForce(JsonParser.parseBoolean(jsonBody, "isForce"));
                                String version = JsonParser.parseString(jsonBody, "version");
                                String localVersion = MethodUtil.getInstance().getVersionName(VersionUpdateActivity.this);
                                newVersion = vi;
                                // Any mismatch counts, not only a newer version; e.g. local
                                // "2.1.0" against server "2.0.9" still shows the update layout.
                                if (!version.equals(localVersion)) {
                                    mainLayout.setVisibility(View.VISIBLE);
                                    if (newVersion != null) {
                                        //更新日志
                                        updateDesc.setText(newVersion.getNewVersionDesc());
                                        download.setOnClickListener(VersionUpdateActivity.this);
                                    }
                                } else {
                                    // Same version string: the activity closes without ever
                                    // becoming visible.
                                    finish();
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On a network or server error the activity simply finishes.
                    finish();
                }
            });
            VolleyManager.getInstance().addRequest(nvRequest);
        } else {
            finish();
        }
    }


}
