/*
 * Receives the WeChat SDK's payment callback and turns it into app-wide outcomes. onCreate and
 * onNewIntent pass their intent to the IWXAPI, which calls back onResp on this activity. onResp
 * ignores any response whose type is not 5, shows a result text, posts a PayStatus on EventBus,
 * and on errCode 0 uses the static flags in SelectRechargeActivity to pick a success path. Every
 * success path ends with SelectRechargeActivity.paySuccessHandle, RechargeManager.notifyRecharge
 * and finish; the course path waits for its dialog to be closed first.
 */
package com.syviria.oldapp.dreambook.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.RechargeManager;
import com.syviria.oldapp.dreambook.model.CourseBuyCallBackEvent;
import com.syviria.oldapp.dreambook.model.PayCallbackEvent;
import com.syviria.oldapp.dreambook.model.personal.PayStatus;
import com.syviria.oldapp.dreambook.view.dialog.UnitPaySuccessDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipReceiveOrRechargeDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayOldEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

    /**
     * Set to true only on errCode 0, and nothing in this class resets it, so it stays true until
     * other code changes it.
     */
    public static boolean sPaySuccess = false;

    private TextView mPayResult;
    private IWXAPI api;

    private UnitPaySuccessDialog unitPaySuccessDialog;
    private VipReceiveOrRechargeDialog vipReceiveOrRechargeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        mPayResult = (TextView) findViewById(R.id.pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);

        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.pay_result);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, and the new intent is
        // dispatched the same way as in onCreate, because a reused instance does not run onCreate
        // again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: WeChat pay response
        if (resp.getType() != 5) {
            return;
        }
        // Shows errStr through the weixin_pay_result format string when present, otherwise the
        // generic failure string. Of the switch branches, only -1 rewrites this text.
        if (resp != null && resp.errStr != null) {
            mPayResult.setText(String.format(getString(R.string.weixin_pay_result), String.valueOf(resp.errStr)));
        } else {
            mPayResult.setText(getString(R.string.weixin_pay_failed));
        }

        Log.i("errCode", resp.errCode + "");

        // PayStatus codes posted: 0 for errCode 0, 2 for -2, and 1 for -1 and any other value.
        // Every branch except -1 closes the activity (the course success path does so after its
        // dialog); -1 keeps the page open showing the failure text.
        switch (resp.errCode) {
            case 0:
                WXPayOldEntryActivity.sPaySuccess = true;
                EventBus.getDefault().post(new PayStatus(0,""));


                // The flags are checked in order, so if both fromLuckyBag and fromUnitListFragment
                // are true, the gift-pack path wins.
                if (SelectRechargeActivity.fromFirstChargeBag || SelectRechargeActivity.fromLuckyBag) {
                    showFirstPackagePaySuccessDialog();
                } else if (SelectRechargeActivity.fromUnitListFragment) {
                    showCoursePaySuccessDialog(this);
                } else {
                    SelectRechargeActivity.paySuccessHandle();
                    // 更新一次充值信息
                    RechargeManager.getInstance().notifyRecharge();
                    finish();

                }
                break;
            case -2:
                EventBus.getDefault().post(new PayStatus(2,""));
                finish();
                break;
            case -1:
                EventBus.getDefault().post(new PayStatus(1,""));
                mPayResult.setText(getString(R.string.weixin_pay_failed));
                break;
            default:
                EventBus.getDefault().post(new PayStatus(1,""));
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that MoreClickPreventUtil reports as a double click are ignored.
        if (MoreClickPreventUtil.isDoubleClick())
            return;
        this.finish();
    }

    /**
     * 单元解锁后弹一个支付成功的dialog
     */
    public void showCoursePaySuccessDialog(Context context) {
        // The success steps are deferred until the user closes the dialog: doClose posts a
        // CourseBuyCallBackEvent on OttoBus rather than EventBus, then runs the shared steps and
        // finishes.
        unitPaySuccessDialog = new UnitPaySuccessDialog(context);
        unitPaySuccessDialog.show();
        unitPaySuccessDialog.setClickListener(new UnitPaySuccessDialog.ClickListenerInterface() {
            @Override
            public void doClose() {
                CourseBuyCallBackEvent courseBuyCallBackEvent = new CourseBuyCallBackEvent();
                courseBuyCallBackEvent.setPaySuccess(true);
                OttoBus.getInstance().post(courseBuyCallBackEvent);
                // 走完支付成功的flow
                SelectRechargeActivity.paySuccessHandle();
                // 更新一次充值信息
                RechargeManager.getInstance().notifyRecharge();
                finish();
            }
        });
    }

    /**
     * 充值首冲礼包或者幸运礼包之后的处理:
     * 1. 发送支付成功事件
     * 2. 执行paySuccessHandle
     * 3. 更新充值信息
     * 4. finish当前页面
     */
    public void showFirstPackagePaySuccessDialog() {
        // No dialog is shown here, so this path finishes the activity within the same onResp call.
        PayCallbackEvent payCallbackEvent = new PayCallbackEvent();
        payCallbackEvent.setPaySucceed(true);
        EventBus.getDefault().post(payCallbackEvent);
        // 走完支付成功的flow
        SelectRechargeActivity.paySuccessHandle();
        // 更新一次充值信息
        RechargeManager.getInstance().notifyRecharge();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
