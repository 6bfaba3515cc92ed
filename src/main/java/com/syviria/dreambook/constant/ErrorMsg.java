package com.syviria.dreambook.constant;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.AppContext;

/**
 * 错误信息
 */
public class ErrorMsg {
    /**
     * Resolved once, when the class is first loaded, from the app context's resources.
     */
    public static final String MSG_INVALID_PARAMETER = AppContext.getInstance().getString(R.string.wu_xiao_parameter);
    public static final String MSG_NOT_FOUND_DATA = AppContext.getInstance().getString(R.string.not_found_resources);
}
