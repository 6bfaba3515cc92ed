/*
 * Error-message texts are read from string resources when the class first loads, so the
 * application object must already exist before either field is used.
 */
package com.syviria.dreambook.constant;

import com.syviria.dreambook.R;
import com.syviria.dreambook.MainApplication;

/**
 * 错误信息
 */
public class ErrorMsg {
    public static final String MSG_INVALID_PARAMETER = MainApplication.getApplication().getString(R.string.wu_xiao_parameter);
    public static final String MSG_NOT_FOUND_DATA = MainApplication.getApplication().getString(R.string.not_found_resources);
}
