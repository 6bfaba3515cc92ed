package com.syviria.network.utils.downloadUtils;

/**
 * The OSS SDK's User-Agent builder under the name the download code uses.
 */
public class VersionInfoUtils extends com.alibaba.sdk.android.oss.common.utils.VersionInfoUtils {
}
