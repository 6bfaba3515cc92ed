/*
 * Response of TaskApi's getTasks and subTasks; each Task exposes only its condition type and its
 * status as plain ints.
 */
package com.syviria.oldapp.dreambook.webapi.model;

import java.util.List;

/**
 * 每日任务列表: 每项的条件类型(1 每日阅读等)、是否完成和奖励
 */
public class TaskList {
    private List<Task> tasks;

    public List<Task> getTasks() {
        return tasks;
    }

    public static class Task {
        private int conditionType;
        private int status;

        public int getConditionType() {
            return conditionType;
        }

        public int getStatus() {
            return status;
        }
    }
}
