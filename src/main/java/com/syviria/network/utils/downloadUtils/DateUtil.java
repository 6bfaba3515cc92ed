package com.syviria.network.utils.downloadUtils;

/**
 * The OSS SDK's date helper (request "Date" headers in RFC 822, clock skew to the server) under
 * the name the download code uses.
 */
public class DateUtil extends com.alibaba.sdk.android.oss.common.utils.DateUtil {
}
