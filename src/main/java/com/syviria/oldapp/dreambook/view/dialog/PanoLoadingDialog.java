/*
 * A transparent dialog that cannot be cancelled and shows one image, spun by the rotateloading
 * animation once onCreate has run.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syviria.oldapp.dreambook.R;

/**
 * Spinner shown while a panorama loads; the AR screen closes it when the panorama is up.
 */
public class PanoLoadingDialog extends Dialog {

    public PanoLoadingDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        // The back key cannot close it; only a dismiss call from code does.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pano_loading);
        ImageView loading = (ImageView) findViewById(R.id.iv_loading);
        // The animation starts when the dialog is first created, that is, on its first show.
        loading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotateloading));
    }
}
