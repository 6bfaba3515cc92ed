/*
 * Lists the cached posts of one topic and is reached through its route path. The title is
 * "#name#", or empty when no name is given.
 */
package com.syviria.dreammoments.activity;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreammoments.model.Dynamic;

/**
 * A topic's page ("topicId" and/or "topicName" extras): the posts under that topic, titled
 * "#topic#".
 */
@Route(path = "/oldApp/TopicPageActivity")
public class TopicPageActivity extends DynamicListActivity {

    private String topicName() {
        String name = getIntent().getStringExtra("topicName");
        return name == null ? "" : name;
    }

    @Override
    protected String getScreenTitle() {
        return TextUtils.isEmpty(topicName()) ? "" : "#" + topicName() + "#";
    }

    @Override
    protected boolean accept(Dynamic dynamic) {
        int topicId = getIntent().getIntExtra("topicId", 0);
        // A nonzero "topicId" decides on its own. With an id of 0 or no id, the name must be
        // non-empty and equal the post's topicName; for example, the name "a" matches only
        // topicName "a".
        if (topicId != 0) {
            return topicId == dynamic.getTopicId();
        }
        return !TextUtils.isEmpty(topicName()) && topicName().equals(dynamic.getTopicName());
    }
}
