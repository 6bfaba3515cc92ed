package com.syviria.collection.helper;

/**
 * The collection settings (config.CollectionConfig) under the name these screens import.
 */
public class CollectionConfig extends com.syviria.collection.config.CollectionConfig {
}
