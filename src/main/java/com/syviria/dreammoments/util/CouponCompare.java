package com.syviria.dreammoments.util;

import com.syviria.oldapp.dreambook.model.CouponModel;

import java.util.Comparator;

/**
 * Order of the coupons offered at payment: the largest amount (coinNum) first; of equal amounts
 * the one that expires first (effectiveEndDate, "yyyy-MM-dd ..." text compares in time order).
 */
public class CouponCompare implements Comparator<CouponModel> {

    @Override
    public int compare(CouponModel a, CouponModel b) {
        if (a.getCoinNum() != b.getCoinNum()) {
            return a.getCoinNum() > b.getCoinNum() ? -1 : 1;
        }
        String endA = a.getEffectiveEndDate() == null ? "" : a.getEffectiveEndDate();
        String endB = b.getEffectiveEndDate() == null ? "" : b.getEffectiveEndDate();
        return endA.compareTo(endB);
    }
}
