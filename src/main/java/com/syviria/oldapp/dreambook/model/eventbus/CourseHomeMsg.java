package com.syviria.oldapp.dreambook.model.eventbus;

/**
 * 事件: 课程首页需要重新加载
 */
public class CourseHomeMsg {
}
