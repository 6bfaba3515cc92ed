/*
 * Runs the daily sign-in dialog as a DialogFragment. initData reads the coin count, sign day,
 * rules JSON, VIP flag and notice image from the arguments, fills the reward grid from the rules,
 * and at once asks the server for fresh values through getSignDaysFromServer, which rebuilds the
 * grid when they arrive. The sign button posts an encrypted request to the sign URL, decrypts the
 * reply into a SignResultModel, passes it to the listener's onSign and then dismisses. The close
 * button dismisses and calls onDismiss, and the recharge button opens the VIP page and refreshes
 * on return. coinNum, signDayNum, noticeImage and dailySignList are shared by the argument
 * parsing, the server refresh and the sign request.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SignGridAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.personal.SignModel;
import com.syviria.oldapp.dreambook.model.personal.SignResultModel;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInNewDialog extends DialogFragment implements View.OnClickListener {

    private Context mContext;
    private TextView openUpVip;
    private ImageView closeIcon;
    private RoundedImageView ivAdsShow;
    private GridView signGrid;

    private TextView sign;

    /**
     * Sent in the sign request body and used for the fallback award; the server refresh overwrites
     * it.
     */
    private int coinNum = 0;
    private int signDayNum = 0;
    private String signRules;
    private List<SignModel> dailySignList;
    private String noticeImage;
    /**
     * Set from the arguments only and compared with the stored flag after the VIP page returns.
     */
    private int vipFlag = 0;
    private SignGridAdapter signGridAdapter = null;
    /**
     * May be null; every callback call checks it first. It is a plain field, so the host has to
     * set it again after the fragment is recreated.
     */
    private SignDialogDismissListener dismissListener;

    /**
     * Lets onActivityResult recognise the return from the VIP page it started.
     */
    private int REQUEST_CODE_FOR_RECHARGE = 105;


    public static SignInNewDialog newInstance() {
        return new SignInNewDialog();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //处理变长黑
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_sign_new_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initSign();
        initListener();
    }

    private void initListener() {
        openUpVip.setOnClickListener(this);
        sign.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    private void initData() {
        mContext = getActivity();
        // The arguments must be set before the view is created; missing int keys read as 0 and
        // missing strings as null.
        coinNum = getArguments().getInt("coinNum");
        signDayNum = getArguments().getInt("signDayNum");
        signRules = getArguments().getString("signRules");
        vipFlag = getArguments().getInt("vipFlag");
        noticeImage = getArguments().getString("noticeImage");

        dailySignList = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .create();
        // Gson returns null for a null rules string, which leaves the list empty; malformed JSON
        // makes Gson throw JsonSyntaxException out of onViewCreated.
        List<SignModel> signModelList = gson.fromJson(signRules, new TypeToken<List<SignModel>>() {
        }.getType());

        if (signModelList != null && signModelList.size() > 0) {
            dailySignList.addAll(signModelList);
        }
        // A refresh is requested on every view creation, and its reply arrives later on the main
        // thread, where it replaces the grid built from the arguments.
        getSignDaysFromServer();
    }

    private void initView(View view) {
        signGrid = ((GridView) view.findViewById(R.id.sign_grid));
        openUpVip = ((TextView) view.findViewById(R.id.new_sign_recharge));
        sign = ((TextView) view.findViewById(R.id.new_sign));
        closeIcon = ((ImageView) view.findViewById(R.id.vip_sign_close));
        ivAdsShow = ((RoundedImageView) view.findViewById(R.id.ads_show));

        // The button text follows the VIP flag stored for the user, not the vipFlag argument.
        if (DBUserManager.getInstance().getVipFlag(getActivity()) == 1) {
            openUpVip.setText(getString(R.string.vip_sign_tip));
        } else {
            openUpVip.setText(getString(R.string.vip_sign_tip_two));
        }
    }

    public void initSign() {
        // A new adapter is built on every call, so a refresh shows the replaced list and sign day
        // instead of changing the old adapter.
        signGridAdapter = new SignGridAdapter(dailySignList, mContext, signDayNum);
        signGrid.setAdapter(signGridAdapter);
        // A null or empty notice image hides the image view; otherwise it is loaded from the URL
        // with bg_blue as placeholder.
        if (TextUtils.isEmpty(noticeImage)) {
            ivAdsShow.setVisibility(View.GONE);
        } else {
            ivAdsShow.setVisibility(View.VISIBLE);
            LoadImageHelper.loadURLImage(ivAdsShow, noticeImage, R.drawable.bg_blue);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.new_sign_recharge) { //vip充值
            // ARouter resolves the path and LogisticsCenter.completion fills in the target class,
            // so a plain Intent can be started for a result from this fragment and come back to
            // its own onActivityResult.
            Postcard postcard = ARouter.getInstance().build("/userinfo/VipPackageActivity");
            LogisticsCenter.completion(postcard);
            Class<?> destination = postcard.getDestination();
            Intent intent = new Intent(getContext(), destination);
            intent.putExtra("formSign", false);
            startActivityForResult(intent, REQUEST_CODE_FOR_RECHARGE);
        } else if (id == R.id.new_sign) { //签到
            getCoinBySign();
        } else if (id == R.id.vip_sign_close) { //关闭
            // The dialog is dismissed first and the host is told afterwards.
            dismissAllowingStateLoss();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    private void getCoinBySign() {
        // A null from checkNetwork counts as no connection: a toast is shown and no request is
        // sent.
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            MethodUtil
                    .getInstance()
                    .showCustomToast(mContext, mContext.getString(R.string.network_error),
                            Toast.LENGTH_SHORT);
            return;
        }

        MxrRequest mxrRequest = new MxrRequest(Request.Method.POST, URLS.SIGN, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On an error response only a toast is shown, and the dialog stays open so the
                // user can try again.
                if (ResponseHelper.isErrorResponse(response)) {
                    Toast.makeText(mContext, R.string.str_signed_failed, Toast.LENGTH_SHORT).show();
                } else {
                    String bodyContent = response.optString("Body");
                    // The Body field is encrypted, so it is decrypted before it is parsed as JSON.
                    String decodedContent = Cryption.decryption(bodyContent);

                    SignResultModel model = null;
                    try {
                        JSONObject signObj = new JSONObject(decodedContent);
                        // getInt and getString throw JSONException when a key is missing or of the
                        // wrong type, which sends the flow to the fallback below.
                        int type = signObj.getInt("type");
                        int num = signObj.getInt("num");
                        String name = signObj.getString("awardName");
                        model = new SignResultModel(type, num, name);

                        if (dismissListener != null) {
                            dismissListener.onSign(model);
                        }

                    } catch (JSONException e) {
                        // 无法解析时按梦想币奖励处理
                        model = new SignResultModel(4, coinNum, coinNum + "梦想币");
                        if (dismissListener != null) {
                            dismissListener.onSign(model);
                        }
                    }

                    // Reached on both parse paths, always after onSign has been called.
                    dismissAllowingStateLoss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures only show a toast, and the dialog stays open.
                Toast.makeText(mContext, R.string.str_signed_failed, Toast.LENGTH_SHORT).show();
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is built when Volley sends the request, so it reads the current login
                // user id and coinNum at that time, and the map is passed through encryptionBody.
                int userId = MXRDBManager.getInstance(mContext).getLoginUserID();
                String deviceId = DBUserManager.getInstance().getDeviceId(mContext, String.valueOf(userId));
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("userId", userId);
                map.put("deviceId", deviceId);
                map.put("wayNo", 10);
                map.put("coinNum", coinNum);
                return encryptionBody(map);
            }
        };

        VolleyManager.getInstance().addRequest(mxrRequest);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOR_RECHARGE) {
            // The refresh runs only when the stored flag differs from the vipFlag argument; since
            // that field is not updated, each later return with a still different flag refreshes
            // again.
            if (vipFlag != DBUserManager.getInstance().getVipFlag(mContext)) {
                getSignDaysFromServer();
            }
            if (DBUserManager.getInstance().getVipFlag(mContext) == 1) {
                openUpVip.setText(getString(R.string.vip_sign_tip));
            } else {
                openUpVip.setText(getString(R.string.vip_sign_tip_two));
            }
        }
        // The parent handler runs after this code, whatever the request code is.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取签到的额外信息
     */
    public void getSignDaysFromServer() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.NEW_SING_IN,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // An error response leaves the current grid and fields as they are.
                if (ResponseHelper.isErrorResponse(jsonObject)) {
                    return;
                }
                //获得反馈结果
                String body = jsonObject.optString("Body");
                Log.d("addCoin/SignIn", jsonObject.toString());
                //解密
                body = Cryption.decryption(body);
                try {
                    //解析反馈数据
                    JSONObject jsonObj = new JSONObject(body);
                    noticeImage = jsonObj.optString("noticeImage");
                    coinNum = jsonObj.optInt("coinNum");
                    signDayNum = jsonObj.optInt("signDayNum");
                    signRules = jsonObj.optString("signRules");
                    // The list is replaced before parsing, but initSign runs only for a non-empty
                    // array, so an empty array leaves the grid on the old adapter and list.
                    dailySignList=new ArrayList<>();
                    JSONArray signRulesArray = new JSONArray(signRules);
                    if (signRulesArray.length() > 0) {
                        for (int i = 0; i < signRulesArray.length(); i++) {
                            SignModel model = new SignModel();
                            // Each entry must carry all eight keys; a missing one throws, leaving
                            // the entries parsed so far in dailySignList without rebuilding the
                            // grid.
                            JSONObject object = (JSONObject) signRulesArray.opt(i);
                            model.setAwardImage(object.getString("awardImage"));
                            model.setAwardName(object.getString("awardName"));
                            model.setCoinNum(object.getInt("coinNum"));
                            model.setIsHasAward(object.getInt("isHasAward"));
                            model.setSignDay(object.getInt("signDay"));
                            model.setType(object.getInt("type"));
                            model.setVipFlag(object.getInt("vipFlag"));
                            model.setNoSignAwardImage(object.getString("noSignAwardImage"));
                            dailySignList.add(model);
                        }
                        // Rebuilds the adapter with the new list and signDayNum and reloads the
                        // notice image returned by the server.
                        initSign();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }


    public void setDismissListener(SignDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * onDismiss is called only by the close button; onSign is called once after a successful sign
     * reply, just before the dialog closes.
     */
    public interface SignDialogDismissListener {
        void onDismiss();

        void onSign(SignResultModel model);
    }

}
