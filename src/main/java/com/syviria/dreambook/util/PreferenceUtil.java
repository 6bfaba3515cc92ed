package com.syviria.dreambook.util;

import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * The dreambook root's name for the app's settings; the same file as PreferenceKit.
 */
public class PreferenceUtil extends PreferenceKit {
}
