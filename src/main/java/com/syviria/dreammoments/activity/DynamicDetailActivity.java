/*
 * Shows only the cached post whose id equals the long "dynamicId" extra. Without that extra, the
 * id compared is 0. Loading and display are done by the list base class.
 */
package com.syviria.dreammoments.activity;

import com.syviria.dreambook.R;
import com.syviria.dreammoments.model.Dynamic;

/**
 * One post ("dynamicId" extra, a long).
 */
public class DynamicDetailActivity extends DynamicListActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.dream_moments_detail);
    }

    @Override
    protected boolean accept(Dynamic dynamic) {
        return dynamic.getId() == getIntent().getLongExtra("dynamicId", 0);
    }
}
