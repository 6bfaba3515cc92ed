package com.syviria.user.model.entity;

import android.widget.TextView;

/**
 * A running limited-free countdown: the milliseconds left and the views showing days, hours,
 * minutes and seconds. Posted on the event bus and carried in handler messages.
 */
public class LimitFreeMsg {
    public long time_remaining;
    public TextView tv_title;
    public TextView tvDay;
    public TextView tvH;
    public TextView tvM;
    public TextView tvS;
}
