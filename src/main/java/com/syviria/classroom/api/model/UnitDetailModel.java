package com.syviria.classroom.api.model;

import com.syviria.classroom.entity.ARResourceDetail;
import com.syviria.classroom.entity.BookInfoVo;

import java.util.List;

/**
 * A unit of an AR course: its AR resources, the books it recommends, its test (examId 0: none) and
 * whether the unit is free.
 */
public class UnitDetailModel {
    private int isFree;
    private int examId;
    private List<ARResourceDetail> resourceList;
    private List<BookInfoVo> bookList;

    public int getIsFree() {
        return isFree;
    }

    public int getExamId() {
        return examId;
    }

    public List<ARResourceDetail> getResourceList() {
        return resourceList;
    }

    public List<BookInfoVo> getBookList() {
        return bookList;
    }
}
