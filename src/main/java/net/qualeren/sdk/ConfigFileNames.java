package net.qualeren.sdk;

/**
 * Names of the SDK's config file: the copy cached under the app's cache directory and the one
 * shipped in the assets.
 */
public class ConfigFileNames {

    private static final String CONFIG_NAME = "shareplus_config";
    private static final String CACHE_DIR = "shareplus";

    /** Path relative to the cache directory, e.g. "shareplus/shareplus_config.json". */
    public static String forCache(String extension) {
        return CACHE_DIR + "/" + CONFIG_NAME + extension;
    }

    /** Path inside the assets, e.g. "shareplus_config.json". */
    public static String forAssets(String extension) {
        return CONFIG_NAME + extension;
    }
}
