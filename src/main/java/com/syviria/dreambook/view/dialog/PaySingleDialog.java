package com.syviria.dreambook.view.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;

/**
 * Tells the price of one purchase (a book, or with no book a zone) against the user's coins.
 * When recharging is offered, the button opens the recharge screen with the needed and the
 * current amounts and the purchase type; otherwise it only closes the dialog.
 */
public class PaySingleDialog extends DialogFragment implements View.OnClickListener {

    private Book book;
    private int payType;
    private int price;
    private int userCoins;
    private boolean canRecharge;
    private int requestCode;

    /**
     * @param book        the book bought, or null for a zone
     * @param payType     the purchase type handed to the recharge screen ("TYPE")
     * @param canRecharge whether the button leads to recharging
     * @param requestCode the host activity gets the recharge result under it; below 0 none
     */
    public static PaySingleDialog newInstance(Book book, int payType, int price, int userCoins,
                                              boolean canRecharge, int requestCode) {
        PaySingleDialog dialog = new PaySingleDialog();
        dialog.book = book;
        dialog.payType = payType;
        dialog.price = price;
        dialog.userCoins = userCoins;
        dialog.canRecharge = canRecharge;
        dialog.requestCode = requestCode;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.dialog_pay_single_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.tv_pay_single_title);
        if (book != null) {
            title.setText(getString(R.string.pay_single_book_title, book.getBookName()));
        }
        ((TextView) view.findViewById(R.id.tv_pay_single_price)).setText(getString(R.string.pay_single_price, price));
        ((TextView) view.findViewById(R.id.tv_pay_single_balance)).setText(getString(R.string.recharge_balance, userCoins));
        view.findViewById(R.id.tv_pay_single_not_enough).setVisibility(userCoins < price ? View.VISIBLE : View.GONE);
        TextView confirm = (TextView) view.findViewById(R.id.tv_pay_single_confirm);
        confirm.setText(canRecharge ? R.string.recharge_immediately : R.string.dialog_button_ok);
        confirm.setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pay_single_confirm && canRecharge) {
            Intent intent = new Intent(getActivity(), RechargeActivity.class);
            intent.putExtra("NEED_MXB", price);
            intent.putExtra("TOTAL_MXB", userCoins);
            intent.putExtra("TYPE", payType);
            getActivity().startActivityForResult(intent, requestCode);
        }
        dismiss();
    }
}
