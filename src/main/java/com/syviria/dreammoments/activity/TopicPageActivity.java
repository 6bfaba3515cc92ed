package com.syviria.dreammoments.activity;

import android.text.TextUtils;

import com.syviria.dreammoments.model.Dynamic;

/**
 * A topic's page ("topicName" extra): the posts under that topic, titled "#topic#".
 */
public class TopicPageActivity extends DynamicListActivity {

    private String topicName() {
        String name = getIntent().getStringExtra("topicName");
        return name == null ? "" : name;
    }

    @Override
    protected String getScreenTitle() {
        return "#" + topicName() + "#";
    }

    @Override
    protected boolean accept(Dynamic dynamic) {
        return !TextUtils.isEmpty(topicName()) && topicName().equals(dynamic.getTopicName());
    }
}
