/*
 * A web-link action holding the link and its source; responseEvent passes it to the screen's
 * showWebsite and noResponseEvent to hideWebsite, only when the inherited context is an
 * ARInterface.
 */
package com.syviria.dreambook.model;

/**
 * 网页动作: 链接和来源
 */
public class Website extends BaseAction {
    private String mLink;
    private String mLinkSource;

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getLinkSource() {
        return mLinkSource;
    }

    public void setLinkSource(String linkSource) {
        mLinkSource = linkSource;
    }

    @Override
    public void responseEvent() {
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).showWebsite(this);
        }
    }

    @Override
    public void noResponseEvent() {
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).hideWebsite(this);
        }
    }
}
