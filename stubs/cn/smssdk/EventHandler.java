// Stand-in for SMSSDK's EventHandler: receives the result of a code request or a code check.
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
