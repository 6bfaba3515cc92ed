/*
 * onCreate marks the result OK and calls loadCoins. loadCoins reads the login user's id and device
 * id on the main thread, then makes both blocking coin requests on a new thread. It hands their
 * results back to showCoins on the main thread.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The user's dream coins: the total, and the coin service's account of the ways they came in
 * (MyCoin_GetCoinWay, one line per way). Leaving answers RESULT_OK so the caller reloads its
 * balances.
 */
public class DreamMoneyActivity extends ToolbarActivity {

    private TextView mTotalView;
    private LinearLayout mWaysContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_money);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.dream_money_title);
        }
        mTotalView = (TextView) findViewById(R.id.tv_dream_money_total);
        mWaysContainer = (LinearLayout) findViewById(R.id.ll_dream_money_ways);
        // Set before anything loads, so the caller sees RESULT_OK however the screen is left.
        setResult(RESULT_OK);
        loadCoins();
    }

    private void loadCoins() {
        final String userId = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
        final String deviceId = DBUserManager.getInstance().getDeviceId(this, userId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] args = {userId, deviceId};
                final int total = ConnectServerFacade.getInstance().getMyCoin(args);
                final JSONObject ways = ConnectServerFacade.getInstance().getCoinDetail(args);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The requests can outlast the screen; results that arrive after it has
                        // started finishing are dropped.
                        if (!isFinishing()) {
                            showCoins(total, ways);
                        }
                    }
                });
            }
        }).start();
    }

    private void showCoins(int total, JSONObject ways) {
        mTotalView.setText(getString(R.string.dream_money_total, total));
        mWaysContainer.removeAllViews();
        // A null detail object shows one placeholder line instead of the list; the total is shown
        // either way.
        if (ways == null) {
            TextView none = new TextView(this);
            none.setText(R.string.dream_money_no_detail);
            mWaysContainer.addView(none);
            return;
        }
        // One line per key, in the order JSONObject.keys() yields, with the key and its value as
        // text; an empty object leaves the container with no lines.
        Iterator<String> keys = ways.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            TextView line = new TextView(this);
            // Padding is in raw pixels, not dp.
            line.setPadding(0, 8, 0, 8);
            line.setText(getString(R.string.dream_money_way, key, ways.optString(key)));
            mWaysContainer.addView(line);
        }
        mWaysContainer.setVisibility(View.VISIBLE);
    }
}
