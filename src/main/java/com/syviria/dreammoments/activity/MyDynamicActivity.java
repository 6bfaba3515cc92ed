/*
 * Keeps the cached posts whose userId equals the signed-in user's id. Because the cache already
 * holds that user's feed, this drops the posts by other users in it.
 */
package com.syviria.dreammoments.activity;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreammoments.model.Dynamic;

/**
 * The signed-in user's own posts.
 */
public class MyDynamicActivity extends DynamicListActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.dream_moments_mine);
    }

    @Override
    protected boolean accept(Dynamic dynamic) {
        return dynamic.getUserId() == MXRDBManager.getInstance(this).getLoginUserID();
    }
}
