// Small replacement for AgentWeb's DefaultWebClient: how a link to another app (a non-web scheme) is opened.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** Opens the other app at once. */
        DERECT,
        /** Asks the user first. */
        ASK,
        /** Never opens another app. */
        DISALLOW
    }
}
