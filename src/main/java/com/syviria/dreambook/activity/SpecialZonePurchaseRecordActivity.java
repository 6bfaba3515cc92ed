package com.syviria.dreambook.activity;

import android.os.Bundle;

import com.syviria.dreambook.R;
import com.syviria.dreambook.fragment.ZonePayRecordFragment;

/**
 * The signed-in user's special-zone purchases ("My" tab): the tool bar over the purchase-record
 * list of ZonePayRecordFragment.
 */
public class SpecialZonePurchaseRecordActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_zone_purchase_record);
        toolbar.setTitle(R.string.zone_pay_record);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_zone_pay_record, ZonePayRecordFragment.newInstance())
                    .commit();
        }
    }
}
