/*
 * Lets the user pick Alipay, WeChat or QQ Wallet for the coin package passed in the "CoinPrice"
 * extra, and starts the payment. Tapping a channel row sets payType and swaps the check icons. The
 * recharge button then dispatches on payType to one of three order requests. Each request checks
 * the network, shows the loading overlay, sends IDs that are encrypted with ResponseDecoder and
 * Base64-encoded, then decrypts the response "Body" and hands it to that channel's SDK. Only
 * Alipay reports back here: onPaySucceed sets RESULT_OK, notifies RechargeManager and finishes.
 * onCreate must call loadCoinPrice before initViews, because initViews reads coinPrice.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.AliPay;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.manager.RechargeManager;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.CoinPrice;
import com.syviria.dreambook.model.OrderInfo;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.ResponseDecoder;
import com.qqpay.QQPay;

import net.sourceforge.simcpux.wxapi.WXPay;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class SelectRechargeActivity extends ToolbarActivity implements View.OnClickListener, AliPay.PaySucceedCallBack {
	/**
	 * Read from the intent; initViews and every order request dereference it, so the extra must be
	 * present.
	 */
	private CoinPrice coinPrice;
	private TextView priceText;
	private Button rechargeButton;
	private ViewGroup aliPayLayout;
	private ViewGroup wechatLayout;
	private ViewGroup qqLayout;
	private ImageView aliPayChoice;
	private ImageView wechatChoice;
	private ImageView qqChoice;
	private View contentView;
	private RelativeLayout loadingLayout;
	private int payType = 0;// 0支付宝 1微信 2QQ

	private void initViews() {
		aliPayLayout = (ViewGroup) findViewById(R.id.rl_aipay);
		wechatLayout = (ViewGroup) findViewById(R.id.rl_wechat);
		qqLayout = (ViewGroup) findViewById(R.id.rl_qq);

		aliPayChoice = (ImageView) findViewById(R.id.aipay_choice);
		wechatChoice = (ImageView) findViewById(R.id.wechat_choice);
		qqChoice = (ImageView)findViewById(R.id.qq_choice);

		priceText = (TextView) findViewById(R.id.recharge_price);
		rechargeButton = (Button) findViewById(R.id.btn_recharge);

		contentView = findViewById(R.id.recharge_content);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);

		priceText.setText("￥" + coinPrice.getCoinPrice());
		// The recharge format string receives the same price that is shown in the price text above
		// it.
		rechargeButton.setText(getString(R.string.recharge, coinPrice.getCoinPrice()));
		toolbar.setTitle(R.string.recharge_2);
		aliPayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
	}

	private void payWithWechat(OrderInfo orderInfo) {
		WXPay wxPay = new WXPay(this, orderInfo.getOrderNo());
		// Sends the price multiplied by 100, e.g. a price of 6 is passed as 600.
		wxPay.pay(coinPrice.getCoinPrice()*100);
	}

	private void payWithAlipay(String signInfo) {
		AliPay aliPay = new AliPay(this);
		// Registers this activity so that a successful Alipay payment reaches onPaySucceed.
		aliPay.setPaySucceedCallBack(this);
		aliPay.pay(signInfo);
	}

	/**
	 * The overlay is always shown; true keeps the content visible underneath it, false hides the
	 * content.
	 */
	private void showLoading(boolean isSuccess) {
		if (isSuccess) {
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.GONE);
		}
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void loadCoinPrice() {
		coinPrice = (CoinPrice) getIntent().getSerializableExtra("CoinPrice");
	}

	/**
	 * Acts only while the overlay is visible, so a second call does nothing.
	 */
	private void hideLoading(boolean isSuccess) {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			if (isSuccess) {
				contentView.setVisibility(View.VISIBLE);
			} else {
				contentView.setVisibility(View.GONE);
			}

			loadingLayout.setVisibility(View.GONE);
		}
	}

	private void requestAlipayOrder() {
		NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		// A null NetworkInfo means no connection: a toast is shown and no request is sent.
		if (networkInfo != null) {
			showLoading(true);
			int userId = MXRDBManager.getInstance(this).getLoginUserID();
			// The user ID and the list ID are each encrypted and Base64-encoded before being
			// placed in the query string.
			String userBase64 = Base64.encode(ResponseDecoder.encrypt(String.valueOf(userId), true));
			String listIdBase64 = Base64.encode(ResponseDecoder.encrypt(String.valueOf(coinPrice.getListId()), true));
			String requestUrl = String.format("%s?user=%s&list_id=%s", URLS.COIN_ALIPAY_ORDER, userBase64, listIdBase64);
			JsonRequest orderReuqest = new JsonRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideLoading(true);
					// Only a response that checkError does not flag is decrypted and paid.
					if (ResponseChecker.checkError(response, SelectRechargeActivity.this) == false) {
						// Body is encrypted JSON whose "orderSign" field is handed unchanged to
						// the Alipay SDK.
						String orderSignInfo = response.optString("Body");
						orderSignInfo = ResponseDecoder.decrypt(orderSignInfo);
						try {
							JSONObject jsonObject = new JSONObject(orderSignInfo);
							String signInfo = jsonObject.optString("orderSign");
							payWithAlipay(signInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Passes true so that the content stays visible after a network error.
					hideLoading(true);
					MethodUtil.getInstance().showToast(SelectRechargeActivity.this, SelectRechargeActivity.this.getResources().getString(R.string.network_bad));
					MXRDebug.print(volleyError.getMessage());
				}
			});

			RequestQueueManager.getInstance().add(orderReuqest);
		} else {
			MethodUtil.getInstance().showToast(this, getString(R.string.network_error));
		}
	}

	// 请求微信订单
	private void requestWechatOrder() {
		NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		if (networkInfo != null) {
			showLoading(true);
			int userId = MXRDBManager.getInstance(this).getLoginUserID();
			String userBase64 = Base64.encode(ResponseDecoder.encrypt(String.valueOf(userId), true));
			String listIdBase64 = Base64.encode(ResponseDecoder.encrypt(String.valueOf(coinPrice.getListId()), true));
			String requestUrl = String.format("%s?user=%s&list_id=%s", URLS.MXZ_RODER_NUM, userBase64, listIdBase64);
			JsonRequest orderReuqest = new JsonRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideLoading(true);
					if (ResponseChecker.checkError(response, SelectRechargeActivity.this) == false) {
						String orderSignInfo = response.optString("Body");
						orderSignInfo = ResponseDecoder.decrypt(orderSignInfo);
						// fastjson maps the decrypted body onto OrderInfo; only its order number
						// reaches WXPay, and no success callback is registered for this channel.
						OrderInfo orderInfo = JSON.parseObject(orderSignInfo, OrderInfo.class);
						payWithWechat(orderInfo);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					hideLoading(true);
					MethodUtil.getInstance().showToast(SelectRechargeActivity.this, SelectRechargeActivity.this.getResources().getString(R.string.network_bad));
					MXRDebug.print(volleyError.getMessage());
				}
			});

			RequestQueueManager.getInstance().add(orderReuqest);
		} else {
			MethodUtil.getInstance().showToast(this, getString(R.string.network_error));
		}

	}

	/**
	 * Created in onClick just before requestQQOrder, which uses it when the response arrives.
	 */
	QQPay qqPay;
	private void requestQQOrder() {
		NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		if (networkInfo != null) {
			showLoading(true);
			// Unlike the other two channels, the QQ order sends only the list ID, appended
			// straight to the URL.
			String listIdBase64 = Base64.encode(ResponseDecoder.encrypt(String.valueOf(coinPrice.getListId()), true));
			String requestUrl = URLS.QQ_PAT_ORDER+ listIdBase64;
			JsonRequest orderReuqest = new JsonRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideLoading(true);
					if (ResponseChecker.checkError(response, SelectRechargeActivity.this) == false) {
						String orderSignInfo = response.optString("Body");
						orderSignInfo = ResponseDecoder.decrypt(orderSignInfo);
						// The decrypted body is passed to the QQ SDK as is.
						qqPay.sendQQPay(orderSignInfo);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					hideLoading(true);
					MethodUtil.getInstance().showToast(SelectRechargeActivity.this, SelectRechargeActivity.this.getResources().getString(R.string.network_bad));
					MXRDebug.print(volleyError.getMessage());
				}
			});

			RequestQueueManager.getInstance().add(orderReuqest);
		} else {
			MethodUtil.getInstance().showToast(this, getString(R.string.network_error));
		}


	}

	@Override
	public void onClick(View v) {
		// Each row sets payType and marks only its own icon as chosen, so the icons always match
		// the selected channel.
		switch (v.getId()) {
			case R.id.rl_aipay:
				payType = 0;
				aliPayChoice.setImageResource(R.drawable.icon_recharge_choice);
				wechatChoice.setImageResource(R.drawable.icon_recharge_unchoice);
				qqChoice.setImageResource(R.drawable.icon_recharge_unchoice);
				break;
            case R.id.rl_qq:
                payType = 2;
                aliPayChoice.setImageResource(R.drawable.icon_recharge_unchoice);
                wechatChoice.setImageResource(R.drawable.icon_recharge_unchoice);
                qqChoice.setImageResource(R.drawable.icon_recharge_choice);
                break;
			case R.id.rl_wechat:
				payType = 1;
				aliPayChoice.setImageResource(R.drawable.icon_recharge_unchoice);
				wechatChoice.setImageResource(R.drawable.icon_recharge_choice);
				qqChoice.setImageResource(R.drawable.icon_recharge_unchoice);
				break;
			case R.id.btn_recharge:
				if (payType == 0) {
					requestAlipayOrder();
				}else if(payType == 1){
					requestWechatOrder();
				}else if(payType == 2){
                    qqPay = new QQPay(SelectRechargeActivity.this);
                    // When checkQQ fails, a toast is shown and no order is requested.
                    if (!qqPay.checkQQ()){
                        Toast.makeText(SelectRechargeActivity.this,"对不起，当前不支持QQ钱包支付",Toast.LENGTH_SHORT).show();
                    }else {
                        requestQQOrder();
                    }
                }
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_recharge);
		loadCoinPrice();
		initViews();
	}

	@Override
	public void onPaySucceed() {
		// Posts to the UI thread before setting the result and finishing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SelectRechargeActivity.this.setResult(Activity.RESULT_OK);
				RechargeManager.getInstance().notifyRecharge();
				SelectRechargeActivity.this.finish();
			}
		});
	}

	@Override
	public void onPayFailed() {
	}
}
