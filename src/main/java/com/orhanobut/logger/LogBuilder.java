package com.orhanobut.logger;

/**
 * Settings of a LogPrinter: the tag its lines are logged under.
 */
public class LogBuilder {

    private String tag = "PRETTYLOGGER";

    public LogBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }
}
