package com.syviria.collection.util;

/**
 * The collection settings (config.CollectionConfig) under the name these screens import.
 */
public class CollectionConfig extends com.syviria.collection.config.CollectionConfig {
}
