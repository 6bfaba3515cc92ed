/*
 * Holds one page of video courses from getVideoCourses and whether a further page exists.
 */
package com.syviria.classroom.api.model;

import java.util.List;

/**
 * One page of video courses.
 */
public class VideoClassPageModel {
    private List<VideoClassModel> list;
    private boolean hasNextPage;

    public List<VideoClassModel> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
