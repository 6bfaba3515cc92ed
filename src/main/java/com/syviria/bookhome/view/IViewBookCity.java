package com.syviria.bookhome.view;

import com.syviria.bookhome.networkinterface.LuckyBagModel;
import com.syviria.bookhome.networkinterface.response.LuckyBagEntryModel;

/**
 * The book-city tab as its presenter drives it: the shaking lucky-bag entry and the floating
 * entry.
 */
public interface IViewBookCity {
    void swingLuckyBagShow(LuckyBagModel luckyBagModel);

    void swingLuckyBagDismiss();

    void swingLuckyBagShow2(LuckyBagEntryModel luckyBagModel);

    void swingLuckyBagDismiss2();
}
