/*
 * One chapter of the dream tree, holding the chapter name and the list of its sections; the list
 * may be null until it is set.
 */
package com.syviria.oldapp.dreambook.model;

import java.util.List;

/**
 * 梦想树的一章: 章名和其中的节
 */
public class ChapterInfo {
    private String chapterName;
    private List<SectionInfo> sectionInfoList;

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public List<SectionInfo> getSectionInfoList() {
        return sectionInfoList;
    }

    public void setSectionInfoList(List<SectionInfo> sectionInfoList) {
        this.sectionInfoList = sectionInfoList;
    }
}
