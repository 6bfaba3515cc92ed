/*
 * Shows a confirmation screen with a white status bar and a toolbar stripped of its title and
 * navigation icon. The Back key is consumed, so the confirm button is the only way to close it.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.util.StatusBarUtil;

public class HaveBoundActivity extends AppCompatActivity {

    private RelativeLayout rlConfirm;
    protected Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_bound);
        StatusBarUtil.setStatusBarAndDarkTheme(this, getResources().getColor(R.color.white),0);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may lack a toolbar, so it is cleared only when found.
        if (mToolbar != null) {
            mToolbar.setTitle(null);
            mToolbar.setNavigationIcon(null);

        }
        rlConfirm = (RelativeLayout) findViewById(R.id.btn_confirm);


        rlConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back without calling super, so the activity stays open until
        // confirm calls finish.
        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
