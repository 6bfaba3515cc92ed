/*
 * onCreate wires three views to one onClick, which branches on the view id. The buy-book button
 * opens a WebsiteViewDialog on the purchase URL. The set button uses ARouter to open the device
 * and book shop, passing the scan title as "tempName". Every branch, the close icon included, ends
 * in dismiss.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * A scan-read book the user can't read yet: "buy this book" opens the book's purchase page,
 * "buy the reading set" opens the device and book shop. Either closes the dialog, as does the
 * close icon.
 */
public class ScanBuyDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final String mPurchaseUrl;

    public ScanBuyDialog(Context context, String bookGuid, String purchaseUrl) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mPurchaseUrl = purchaseUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_buy);
        Button buyBook = (Button) findViewById(R.id.btn_buy_book);
        // Without a purchase URL the buy-book button is hidden, so this dialog never opens
        // WebsiteViewDialog with an empty URL.
        buyBook.setVisibility(TextUtils.isEmpty(mPurchaseUrl) ? View.GONE : View.VISIBLE);
        buyBook.setOnClickListener(this);
        ((Button) findViewById(R.id.btn_buy_suit)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_buy_book) {
            // Built on the dialog's own context and shown before this dialog is dismissed below.
            new WebsiteViewDialog(mContext, mPurchaseUrl).show();
        } else if (id == R.id.btn_buy_suit) {
            ARouter.getInstance().build("/bookCity/DeviceAndBookBuyActivity")
                    .withString("tempName", mContext.getString(R.string.scan_read_toolbar_title))
                    .navigation();
        }
        // This runs for every id, so the close icon needs no branch of its own.
        dismiss();
    }
}
