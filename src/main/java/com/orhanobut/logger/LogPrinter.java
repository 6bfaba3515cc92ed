package com.orhanobut.logger;

/**
 * Holds the LogBuilder whose settings a PrintStyle reads.
 */
public class LogPrinter {

    private final LogBuilder logBuilder;

    public LogPrinter(LogBuilder logBuilder) {
        this.logBuilder = logBuilder;
    }

    public LogBuilder getLogBuilder() {
        return logBuilder;
    }
}
