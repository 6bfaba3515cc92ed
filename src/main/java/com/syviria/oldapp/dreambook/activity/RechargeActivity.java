/*
 * Shows the diamond balance and shortfall taken from the launching intent, then fetches the price
 * list and adds one tappable row per package. loadPrices queues a GET, decrypts the reply's Body
 * into a JSON array and hands it to showPrices, which builds the rows; load failures only change
 * the tip text. A tapped row starts SelectRechargeActivity for a result, and onActivityResult
 * passes a RESULT_OK on to whoever opened this screen.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.CoinPrice;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buying diamonds: the balance ("MXB", or "TOTAL_MXB" when a purchase lacks "NEED_MXB"), and the
 * packages the server sells (coin/price/list: id, price in yuan, diamonds). A package goes to
 * SelectRechargeActivity to be paid; a paid package closes this screen with RESULT_OK.
 */
@Route(path = "/oldApp/RechargeActivity")
public class RechargeActivity extends ToolbarActivity {

    /**
     * Request code for the payment screen; only a RESULT_OK under this code closes this screen.
     */
    private static final int REQUEST_PAY = 1;

    private LinearLayout mPriceContainer;
    private TextView mTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.recharge_title);
        }
        Intent intent = getIntent();
        // Zero when the caller does not say how many diamonds it needs, which hides the shortfall
        // line.
        int needMxb = intent.getIntExtra("NEED_MXB", 0);
        // TOTAL_MXB wins whenever it is present, even when it is 0; MXB is read only when
        // TOTAL_MXB is absent.
        int balance = intent.hasExtra("TOTAL_MXB") ? intent.getIntExtra("TOTAL_MXB", 0) : intent.getIntExtra("MXB", 0);
        ((TextView) findViewById(R.id.tv_recharge_balance)).setText(getString(R.string.recharge_balance, balance));
        TextView needView = (TextView) findViewById(R.id.tv_recharge_need);
        // Shortfall example: NEED_MXB 50 with a balance of 30 shows 20. A need of 30 or less hides
        // the line.
        if (needMxb > balance) {
            needView.setVisibility(View.VISIBLE);
            needView.setText(getString(R.string.recharge_need, needMxb - balance));
        } else {
            needView.setVisibility(View.GONE);
        }
        mPriceContainer = (LinearLayout) findViewById(R.id.ll_recharge_prices);
        mTipView = (TextView) findViewById(R.id.tv_recharge_tip);
        loadPrices();
    }

    private void loadPrices() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.BASIC_URL + "/coin/price/list", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply the helper marks as an error builds no rows and shows only the
                        // failure text.
                        if (ResponseHelper.isErrorResponse(response)) {
                            mTipView.setText(R.string.recharge_load_failed);
                            return;
                        }
                        try {
                            // The Body string is decrypted before parsing. A body that is not a
                            // JSON array ends in the catch below.
                            showPrices(new JSONArray(Cryption.decryption(response.optString("Body"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mTipView.setText(R.string.recharge_load_failed);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure keeps the tip visible with the network error text.
                        mTipView.setText(R.string.network_error);
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    private void showPrices(JSONArray prices) throws JSONException {
        // The tip is hidden before the rows are built, so an empty list is reported by the toast
        // below and not by the tip.
        mTipView.setVisibility(View.GONE);
        for (int i = 0; i < prices.length(); i++) {
            JSONObject item = prices.getJSONObject(i);
            // Only the list id and the price go to the payment screen; the diamond count appears
            // on the row but is not passed on.
            final CoinPrice coinPrice = new CoinPrice();
            // optInt gives 0 for a missing or non-numeric field, so a malformed item still gets a
            // row.
            coinPrice.setListId(item.optInt("id"));
            coinPrice.setCoinPrice(item.optInt("price"));
            TextView priceView = (TextView) getLayoutInflater().inflate(R.layout.item_recharge_price, mPriceContainer, false);
            // The row text is built from the diamond count (mxz) and the price.
            priceView.setText(getString(R.string.recharge_price_item, item.optInt("mxz"), item.optInt("price")));
            priceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RechargeActivity.this, SelectRechargeActivity.class);
                    intent.putExtra(SelectRechargeActivity.COINPRICE, coinPrice);
                    startActivityForResult(intent, REQUEST_PAY);
                }
            });
            mPriceContainer.addView(priceView);
        }
        // An empty array builds no rows and is reported as a failed load.
        if (prices.length() == 0) {
            Toast.makeText(this, R.string.recharge_load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled payment, leaves this screen open so another
        // package can be picked.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
