/*
 * Shows the price of a zone in a no-title dialog fragment and buys the zone with coins when the
 * confirm control is pressed. Callers create it with newInstance and set the zone id, name, prices
 * and a callback handler before showing it, because onViewCreated fills the texts from those
 * fields. Confirm either uses a balance passed in through setPrice or first fetches it with
 * loadUserCoins. checkCoinsAndPay then opens PaySingleDialog when coins fall short, or else sends
 * the purchase. A successful purchase dismisses the dialog, posts a shelf zone change event, sends
 * message 1 to the callback handler and shows a success notice.
 */
package com.syviria.dreambook.view.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.model.BusShelfZoneChange;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class ZonePayDialog extends DialogFragment implements View.OnClickListener {
    Button closeButton;
    TextView priceText;
    TextView oldPriceText;
    TextView averagePriceText;
    TextView confirmButton;
    private Context context;

    private int zoneId;
    private String zoneName;
    private int price;
    private int oldPrice;
    private int averagePrice;
    private int averageDays;
    private int coinType;

    /**
     * Balance compared against price; set either by setPrice or by the user-info response.
     */
    int userCoins;
    /**
     * True only after setPrice, which lets confirm skip the balance request.
     */
    private boolean coinsKnown = false;
    /**
     * Zero means no coupon; the purchase body then leaves couponId out.
     */
    private int couponId;

    Handler callbackHandler;

    public static ZonePayDialog newInstance() {
        ZonePayDialog fragment = new ZonePayDialog();
        return fragment;
    }

    private void initViews(View view) {
        closeButton = (Button) view.findViewById(R.id.btn_close);
        priceText = (TextView) view.findViewById(R.id.tv_zone_pay_price);
        oldPriceText = (TextView) view.findViewById(R.id.tv_zone_pay_price_old);
        averagePriceText = (TextView) view.findViewById(R.id.tv_zone_pay_price_average);
        confirmButton = (TextView) view.findViewById(R.id.tv_zone_pay_comfirm);


        // The prices are inserted into the format strings as whole numbers, and the old price is
        // then drawn struck through.
        priceText.setText(context.getResources().getString(R.string.zone_pay_dialog_price, price));
        oldPriceText.setText(context.getResources().getString(R.string.zone_pay_dialog_priceold, oldPrice));
        averagePriceText.setText(context.getResources().getString(R.string.zone_pay_dialog_price_average, averagePrice ,averageDays));

        oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    // Fetch the user's coin balance before purchasing
    private void loadUserCoins() {
        // The login user id is encoded by ResponseDecoder and then by Base64. Any CR or LF in the
        // Base64 text is stripped so the value can be appended to the URL as one piece.
        String userId = String.valueOf(MXRDBManager.getInstance(context).getLoginUserID());
        userId = Base64.encode(ResponseDecoder.encode(userId, true)).replace("\r", "").replace("\n", "");

        String url = URLS.GET_USER_INFO + userId;
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A server-reported error ends the attempt with a failure toast. Otherwise
                        // the encoded Body is decoded and userMXZ is read before the coin check
                        // runs; optInt turns a missing userMXZ into 0. A Body that is not JSON is
                        // only printed, and nothing further happens.
                        if (ResponseChecker.checkError(response, context)) {
                            Toast.makeText(context, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String body = ResponseDecoder.decode(response.optString("Body"));
                        try {
                            JSONObject bodyObj = new JSONObject(body);
                            userCoins = bodyObj.optInt("userMXZ");
                            checkCoinsAndPay();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueManager.getInstance().add(request);
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setPriceInfo(int price, int oldPrice, int coinType, int averageDays, int averagePrice) {
        this.price = price;
        this.oldPrice = oldPrice;
        this.coinType = coinType;
        this.averageDays = averageDays;
        this.averagePrice = averagePrice;
    }

    public void setCallbackHandler(Handler handler) {
        this.callbackHandler = handler;
    }

    /**
     * The book detail's form: zone price, old price, coin type, average book price, number of
     * books, and the user's coins, already read, so no balance request is needed.
     */
    public void setPrice(int price, int oldPrice, int coinType, int averagePrice, int bookNum, int userCoins) {
        setPriceInfo(price, oldPrice, coinType, averagePrice, bookNum);
        this.userCoins = userCoins;
        // From here a confirm click goes straight to checkCoinsAndPay without the user-info
        // request.
        this.coinsKnown = true;
    }

    /**
     * Alias of setZoneId: the tag id becomes the zoneId sent in the purchase body.
     */
    public void setmTagId(int tagId) {
        setZoneId(tagId);
    }

    public void setmTagName(String tagName) {
        setZoneName(tagName);
    }

    public void setmHandler(Handler handler) {
        setCallbackHandler(handler);
    }

    /** A coupon that the purchase uses. */
    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.tv_zone_pay_comfirm:
                // Without a known balance, confirm fetches it first, and the response then calls
                // checkCoinsAndPay itself.
                if (coinsKnown) {
                    checkCoinsAndPay();
                } else {
                    loadUserCoins();
                }
                break;
            default:
                break;
        }
    }

    public void checkCoinsAndPay() {
        // Equal coins are enough: with a price of 30, a balance of 30 buys the zone, while a
        // balance of 20 opens PaySingleDialog with price 30 and balance 20 and closes this dialog.
        // The fragment must still be attached, since the activity's fragment manager is used.
        if (userCoins < price) {
            PaySingleDialog.newInstance(null, 2, price, userCoins, true, -1).show(getActivity().getSupportFragmentManager(), "PaySingleDialog");
            dismiss();
        } else {
            purchaseZone();
        }
    }

    public void purchaseZone() {
        JsonRequest request = new JsonRequest(Request.Method.POST,
                URLS.PURCHASE_ZONE, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A rejected purchase shows the server's message and closes the dialog. A network
                // error only shows a toast and leaves the dialog open for another confirm.
                if (ResponseChecker.isError(response)) {
                    String errMsg = ResponseChecker.getError(response).getErrMsg();
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    String body = ResponseDecoder.decode(response.optString("Body"));
                    MXRDebug.print(body);
                    onPurchaseSuccess();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
                MXRDebug.print("error");
            }
        }) {
            // Request body with the purchase parameters
            @Override
            public byte[] getBody() {
                // The body carries the price as coinNum, along with the coin type, zone id and
                // zone name; couponId is added only when it is non-zero.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("coinNum", price);
                params.put("coinType", coinType);
                params.put("zoneId", zoneId);
                params.put("zoneName", zoneName);
                if (couponId != 0) {
                    params.put("couponId", couponId);
                }
                return buildBody(params);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    public void onPurchaseSuccess() {
        // callbackHandler must have been set before this point, because message 1 is sent to it
        // unconditionally. The success notice is built on the activity context captured in
        // onViewCreated.
        dismiss();
        EventBus2.getInstance().post(new BusShelfZoneChange());
        callbackHandler.sendEmptyMessage(1);
        MaterialDialogUtil.getDialogCtrlView(context).getBuilder().title(R.string.info_message).content(R.string.zone_pay_dialog_success).positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                              @Override
                              public void onClick(MaterialDialog dialog,
                                                  DialogAction which) {
                                  dialog.dismiss();
                              }
                          }
                ).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here, before the inflated view becomes the dialog's
        // content. The window background is made fully transparent, and touches outside the dialog
        // do not cancel it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_zone_pay_layout, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is first set here, so initViews, the click handlers and every response callback
        // depend on the view having been created.
        context = getActivity();

        initViews(view);
        bindClickListeners();
    }
}
