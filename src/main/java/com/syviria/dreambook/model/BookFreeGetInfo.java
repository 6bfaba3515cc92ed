/*
 * Holds the data for the invite-a-friend free-get screen as a plain mutable bean: one book
 * summary, one inviter record, two texts used when there is no list, and a flag for whether a list
 * is shown. Nothing here parses or validates input. Every field starts at its Java default and
 * changes only through its setter. The two nested types are static, so each can be built and
 * filled on its own and then attached with setInvitationBookModel and setInviterModel.
 */
package com.syviria.dreambook.model;

/**
 * 邀请好友免费索取的数据
 */
public class BookFreeGetInfo {

    /**
     * Null until setInvitationBookModel is called, so readers of getInvitationBookModel must
     * handle null.
     */
    private InvitationBookModelBean invitationBookModel;
    /**
     * Null until setInviterModel is called; nothing here creates a default inviter.
     */
    private InviterModelBean inviterModel;
    /**
     * Stays null unless set. Nothing in this class links this text or noListRule to the value of
     * hasShowList; callers decide which to show.
     */
    private String noListMsg;
    private String noListRule;
    /**
     * Defaults to false, so a new object reports that no list is shown until setHasShowList(true)
     * is called.
     */
    private boolean hasShowList;

    public InvitationBookModelBean getInvitationBookModel() {
        return invitationBookModel;
    }

    public InviterModelBean getInviterModel() {
        return inviterModel;
    }

    public String getNoListMsg() {
        return noListMsg;
    }

    public String getNoListRule() {
        return noListRule;
    }

    public boolean isHasShowList() {
        return hasShowList;
    }

    public void setHasShowList(boolean hasShowList) {
        this.hasShowList = hasShowList;
    }

    public void setInvitationBookModel(InvitationBookModelBean invitationBookModel) {
        this.invitationBookModel = invitationBookModel;
    }

    public void setInviterModel(InviterModelBean inviterModel) {
        this.inviterModel = inviterModel;
    }

    public void setNoListMsg(String noListMsg) {
        this.noListMsg = noListMsg;
    }

    public void setNoListRule(String noListRule) {
        this.noListRule = noListRule;
    }

    /**
     * Book summary with cover, GUID and name, all null until set; the GUID is not checked for
     * emptiness.
     */
    public static class InvitationBookModelBean {

        private String bookCover;
        private String bookGuid;
        private String bookName;

        public String getBookCover() {
            return bookCover;
        }

        public String getBookGuid() {
            return bookGuid;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookCover(String bookCover) {
            this.bookCover = bookCover;
        }

        public void setBookGuid(String bookGuid) {
            this.bookGuid = bookGuid;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }
    }

    /**
     * Inviter and activity details. The int fields default to 0 and the strings to null, except
     * phone.
     */
    public static class InviterModelBean {

        private int activityId;
        private String activityName;
        private int age;
        private String awardComment;
        private String awardDesc;
        /**
         * Stored as the raw int with no unit conversion or range check; negative values pass
         * through unchanged.
         */
        private int awardPrice;
        private String logo;
        private String pic;
        private int sex;
        private String shareDesc;
        private int userId;
        private String userName;
        private String writeDesc;
        /**
         * Starts as an empty string rather than null, so getPhone returns "" when no phone was
         * set.
         */
        private String phone = "";

        public int getActivityId() {
            return activityId;
        }

        public String getActivityName() {
            return activityName;
        }

        public int getAge() {
            return age;
        }

        public String getAwardComment() {
            return awardComment;
        }

        public String getAwardDesc() {
            return awardDesc;
        }

        public int getAwardPrice() {
            return awardPrice;
        }

        public String getLogo() {
            return logo;
        }

        public String getPhone() {
            return phone;
        }

        public String getPic() {
            return pic;
        }

        public int getSex() {
            return sex;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getWriteDesc() {
            return writeDesc;
        }

        public void setActivityId(int activityId) {
            this.activityId = activityId;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setAwardComment(String awardComment) {
            this.awardComment = awardComment;
        }

        public void setAwardDesc(String awardDesc) {
            this.awardDesc = awardDesc;
        }

        public void setAwardPrice(int awardPrice) {
            this.awardPrice = awardPrice;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        /**
         * No normalization: passing null replaces the "" default, and getPhone will then return
         * null.
         */
        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setShareDesc(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setWriteDesc(String writeDesc) {
            this.writeDesc = writeDesc;
        }
    }
}
