package com.syviria.oldapp.dreambook.view.dialog;

/**
 * The loading overlay shown while a purchase is being made: LoadingDialog.
 */
public class PurchaseLoadingDialog extends LoadingDialog {

    public static PurchaseLoadingDialog newInstance() {
        return new PurchaseLoadingDialog();
    }
}
