package com.syviria.radarviewlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * values/public.xml keeps the ids that the first commit's own R classes hold.
 */
public class FirstCommitIdsTest {

    @Test
    public void generatedTableHasTheFirstCommitsIds() {
        assertEquals(R.id.bottom, com.syviria.dreambook.R.id.bottom);
        assertEquals(R.id.circle, com.syviria.dreambook.R.id.circle);
        assertEquals(R.id.polygon, com.syviria.dreambook.R.id.polygon);
        assertEquals(R.id.top, com.syviria.dreambook.R.id.top);
        assertEquals(R.string.app_name, com.syviria.dreambook.R.string.app_name);
        assertEquals(com.syviria.activeandroid.R.string.app_name, com.syviria.dreambook.R.string.app_name);
        assertEquals(news.jaywei.com.pureverticalseekbar.R.string.app_name, com.syviria.dreambook.R.string.app_name);
    }
}
