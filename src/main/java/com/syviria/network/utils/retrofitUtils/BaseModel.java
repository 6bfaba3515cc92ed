package com.syviria.network.utils.retrofitUtils;

/**
 * The result of a request whose answer carries no data the caller reads, e.g. a purchase that
 * only reports success through its Header.
 */
public class BaseModel {
}
