package com.syviria.dreambook.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.syviria.dreambook.R;

/**
 * Base of the screens with a tool bar: the layout's R.id.toolbar becomes the action bar (the
 * screens fill it from onCreateOptionsMenu) and its navigation button goes back. Subclasses of
 * both package roots reach it as {@code toolbar} or {@code mToolbar}.
 */
public class ToolbarActivity extends AppCompatActivity {

    /** Told of messages and refreshes sent to the open screens (MainApplication.notifyListeners). */
    public interface ToolbarListener {
        void onMessage(String uri);

        void onRefresh();
    }

    protected Toolbar toolbar;
    protected Toolbar mToolbar;
    /** True from onCreate until onDestroy: answers that come later are dropped. */
    protected boolean isAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the layout's tool bar is the action bar, so the window brings none of its own
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        isAlive = true;
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    /** The colour resource of the status bar above the screen; screens with their own override it. */
    public int getStatusBarViewColor() {
        return R.color.colorPrimary;
    }

    private void initToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarViewColor()));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar = toolbar;
        if (toolbar != null) {
            // a tool bar that holds a title keeps it: the screens set theirs on the tool bar, and
            // the window title would otherwise replace it once the screen has been created
            if (toolbar.getTitle() == null) {
                toolbar.setTitle(getTitle());
            }
            setSupportActionBar(toolbar);
            if (toolbar.getNavigationIcon() == null) {
                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
