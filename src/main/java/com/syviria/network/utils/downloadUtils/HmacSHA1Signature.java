package com.syviria.network.utils.downloadUtils;

/**
 * The OSS SDK's HMAC-SHA1 request signature under the name the download code uses.
 */
public class HmacSHA1Signature extends com.alibaba.sdk.android.oss.common.auth.HmacSHA1Signature {
}
