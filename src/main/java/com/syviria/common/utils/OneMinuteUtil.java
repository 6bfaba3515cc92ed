package com.syviria.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of what a user does in the first minute of a session: the pages shown and the taps on
 * them. report.util.OneMinuteUtil.OneMinuteBehaviorManager collects and uploads them.
 */
public class OneMinuteUtil {

    /**
     * A tap: its name and the formatted time it happened.
     */
    public static class ClickEventModel {
        private String name;
        private String startTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * A page shown: its name, formatted start and end times, and the taps made on it.
     */
    public static class PageEventModel {
        private String name;
        private String startTime;
        private String endTime;
        private List<ClickEventModel> clickEvents = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setClickEvents(List<ClickEventModel> clickEvents) {
            this.clickEvents = clickEvents;
        }
    }
}
