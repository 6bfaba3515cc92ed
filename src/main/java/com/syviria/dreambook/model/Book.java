/*
 * Extends BookInfo with the per-user and per-copy state of one book. This covers local and server
 * IDs, read and download progress, timestamps, series and publisher data, unlock and serial-lock
 * flags, purchase and source markers, and loose extension slots. Nearly every member is a field
 * with an unchecked getter and setter. The members that do more are the constructors, the size
 * accessors that forward to BookInfo, toString, and copyBook, which clones the object by
 * serializing it and reading it back. Several accessors override BookInfo members but keep their
 * values in fields declared here.
 */
package com.syviria.dreambook.model;

public class Book extends BookInfo {

    /**
     * Local numeric ID, separate from the server string mBookID. It is 0 unless set by setID() or
     * the (int, String) constructor.
     */
    private int mID = 0;//唯一的id
    private int orderIndex = 0;
    /**
     * Both page limits start at -2 rather than 0, so a stored index of 0 is not the same as a
     * value that was never set.
     */
    private int mReadIndex = -2;//用户要看到的最大页码
    private int mDownloadIndex = -2;//用户下载到的最大页码
    private String mPath;
    private String mBookAuthor;
    private String mISBN;
    private String mBookID;//服务器返回的唯一的bookID
    private String mSplashImagePath;
    private String mBookIconRealPath;
    /**
     * mHotPoints and mReadedHotPoints are separate counters that are set independently, and
     * nothing here ties one to the other.
     */
    private int mHotPoints;
    private int mReadedHotPoints;
    /**
     * Both timestamps are plain longs supplied by callers; this class never fills them in itself.
     */
    private long mReadTime;//用户阅读时间戳
    private long mDownloadTime;//用户下载时间戳
    private float mStar;
    private int mSeriesID;//系列id
    private String mSeries;//系列名称
    /**
     * Separate from mReadIndex: this one starts at 0, while mReadIndex starts at -2, and each has
     * its own setter.
     */
    private int mLastReadIndex = 0;//最后阅读的页码
    private String mPressID;//出版社编号
    private String mPressName;//出版社名称
    private String templateId = null;
    private boolean mIsNeedUpdate = false;//标识是否需要更新
    /**
     * Generic extension slots with no meaning fixed in this class. The strings start as null and
     * the ints below start at 0.
     */
    private String mExtStr1 = null;
    private String mExtStr2 = null;

    /**
     * Starts at 0, which matches neither LOAD_TYPE_DOWNLOAD (1) nor LOAD_TYPE_UPLOAD (2), so a
     * book whose load type was never set counts as neither.
     */
    private int mLoadType = 0;
    /**
     * 书籍来源 0：默认	1：金钥匙
     */
    private int mBookSource = BOOK_SOURCE_TYPE_DEFAULT;
    /**
     * Starts as an empty string rather than null, unlike most String fields here.
     */
    private String mSourceContent = "";

    private int mExtInt1 = 0;
    private int mExtInt2 = 0;
    private int handleType = 0;//解锁方式
    /**
     * 书籍的功能类型
     */
    private int mShelfType = 7;
    private String serialNum = null;//序列号
    private String orderTime;//预约开启时间
    private String mBookTagList;//书籍标签
    /**
     * 书籍id集合(书列表)
     */
    private String mBookListID;
    /**
     * Defaults to true, so a new Book reports itself locked until setSerialLock(false) is called.
     */
    private boolean isSerialLock = true;// true锁住
    private String createrUserID = "";//生成者id
    /**
     * 是否是扫码免费解锁的书籍
     */
    private boolean mFreeByScan;

    private String mBookType;//书籍类型

    private String deletedPageNos;//当前书籍已经被删除的页码(如:2,3)
    private String mDescription;//书籍描述
    private int mReadCount;


    private int bookReadType;//阅读类型
    private String mBookMailURL;
    private int mBookPublisherID;//书籍的厂商ID
    private int mBookStatus;

    /**
     * Intended values for mLoadType. setLoadType() accepts any int, so nothing here enforces them.
     */
    public static final int LOAD_TYPE_DOWNLOAD = 1;
    public static final int LOAD_TYPE_UPLOAD = 2;

    /**
     * Values for mBookSource, which starts at BOOK_SOURCE_TYPE_DEFAULT. setBookSource() also
     * accepts any other int.
     */
    public static final int BOOK_SOURCE_TYPE_DEFAULT = 0;
    public static final int BOOK_SOURCE_TYPE_GOLDEN_KEY = 1;

    private boolean mHasRead;

    private boolean isFirstDownloadEgg = false;

    private boolean isFromScanToDownload = false;

    public Book() {
        super();
    }

    /**
     * Sets the star rating directly and the name through the inherited setBookName(). All other
     * fields keep their declared defaults.
     */
    public Book(String bookName, float star) {
        super();
        this.mStar = star;
        setBookName(bookName);
    }

    /**
     * The local ID and name are the only values set here; mBookID and the rest stay at their
     * defaults.
     */
    public Book(int id, String bookName) {
        super();
        this.mID = id;
        setBookName(bookName);
    }

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        this.mID = id;
    }


    public String getPath() {
        return mPath;
    }

    public void setPath(String bookPath) {
        this.mPath = bookPath;
    }

    public int getReadIndex() {
        return mReadIndex;
    }

    public void setReadIndex(int maxIndex) {
        this.mReadIndex = maxIndex;
    }

    public int getDownloadIndex() {
        return mDownloadIndex;
    }

    public void setDownloadIndex(int downloadIndex) {
        this.mDownloadIndex = downloadIndex;
    }

    public String getISBN() {
        return mISBN;
    }

    public void setISBN(String iSBN) {
        this.mISBN = iSBN;
    }

    /**
     * Server-side ID as a string, distinct from the int returned by getID(). Nothing here keeps
     * the two in step.
     */
    public String getBookID() {
        return mBookID;
    }

    public void setBookID(String bookID) {
        this.mBookID = bookID;
    }


    public String getSplashImagePath() {
        return mSplashImagePath;
    }

    public void setSplashImagePath(String splashImagePath) {
        this.mSplashImagePath = splashImagePath;
    }

    public int getHotPoints() {
        return mHotPoints;
    }

    public void setHotPoints(int hotPoints) {
        this.mHotPoints = hotPoints;
    }

    public int getReadedHotPoints() {
        return mReadedHotPoints;
    }

    public void setReadedHotPoints(int hasReadHotPoints) {
        this.mReadedHotPoints = hasReadHotPoints;
    }

    public long getReadTime() {
        return mReadTime;
    }

    public void setReadTime(long readTime) {
        this.mReadTime = readTime;
    }

    public long getDownloadTime() {
        return mDownloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.mDownloadTime = downloadTime;
    }


    public int getSeriesID() {
        return mSeriesID;
    }

    public void setSeriesID(int seriesID) {
        this.mSeriesID = seriesID;
    }

    public String getSeries() {
        return mSeries;
    }

    public void setSeries(String series) {
        this.mSeries = series;
    }

    /**
     * 获取用户最后阅读的页码
     */
    public int getLastReadIndex() {
        return mLastReadIndex;
    }

    /**
     * 设置用户阅读这本书到哪一页
     */
    public void setLastReadIndex(int mLastReadIndex) {
        this.mLastReadIndex = mLastReadIndex;
    }

    /**
     * 获取出版社的id
     */
    public String getPressID() {
        return mPressID;
    }

    /**
     * 设置出版社id
     */
    public void setPressID(String mPressID) {
        this.mPressID = mPressID;
    }

    /**
     * 获取出版社的名称
     */
    public String getPressName() {
        return mPressName;
    }

    /**
     * 设置出版社名称
     */
    public void setPressName(String mPressName) {
        this.mPressName = mPressName;
    }

    /**
     * 获取书籍对应的templateid
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * 设置书籍对应的templateid
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /*判断书籍是否需要更新*/
    public boolean isNeedUpdate() {
        return mIsNeedUpdate;
    }

    /**设置书籍是否需要更新*/
    public void setIsNeedUpdate(boolean mIsNeedUpdate) {
        this.mIsNeedUpdate = mIsNeedUpdate;
    }

    /**获取扩展字段(String)*/
    public String getExtStr1() {
        return mExtStr1;
    }

    public void setExtStr1(String mExtStr1) {
        this.mExtStr1 = mExtStr1;
    }

    public String getExtStr2() {
        return mExtStr2;
    }

    public void setExtStr2(String mExtStr2) {
        this.mExtStr2 = mExtStr2;
    }

    /**获取扩展字段(int)*/
    public int getExtInt1() {
        return mExtInt1;
    }

    public void setExtInt1(int mExtInt1) {
        this.mExtInt1 = mExtInt1;
    }

    public int getExtInt2() {
        return mExtInt2;
    }

    public void setExtInt2(int mExtInt2) {
        this.mExtInt2 = mExtInt2;
    }

    public int getHandleType() {
        return handleType;
    }

    public void setHandleType(int handleType) {
        this.handleType = handleType;
    }

    public int getShelfType() {
        return mShelfType;
    }

    public void setShelfType(int shelfType) {
        this.mShelfType = shelfType;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public boolean isSerialLock() {
        return isSerialLock;
    }

    public void setSerialLock(boolean serialLock) {
        isSerialLock = serialLock;
    }

    public String getBookAuthor() {
        return mBookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.mBookAuthor = bookAuthor;
    }

    public int getLoadType() {
        return mLoadType;
    }

    public void setLoadType(int loadType) {
        this.mLoadType = loadType;
    }

    public String getCreaterUserID() {
        return createrUserID;
    }

    public void setCreaterUserID(String createrUserID) {
        this.createrUserID = createrUserID;
    }


    /**
     * Returns whatever int was last stored, which is one of the BOOK_SOURCE_TYPE_ constants only
     * if the caller stored one.
     */
    public int getBookSource() {
        return mBookSource;
    }

    public void setBookSource(int bookSource) {
        this.mBookSource = bookSource;
    }

    public String getSourceContent() {
        return mSourceContent;
    }

    public void setSourceContent(String sourceContent) {
        this.mSourceContent = sourceContent;
    }

    /**
     * This overrides BookInfo's accessor, but the flag is kept in mFreeByScan declared here, so
     * through a Book it lives in this class's field.
     */
    @Override
    public void setFreeByScan(boolean freeByScan) {
        this.mFreeByScan = freeByScan;
    }

    @Override
    public boolean isFreeByScan() {
        return mFreeByScan;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public boolean isFromScanToDownload() {
        return isFromScanToDownload;
    }

    public void setFromScanToDownload(boolean fromScanToDownload) {
        isFromScanToDownload = fromScanToDownload;
    }

    public boolean isFirstDownloadEgg() {
        return isFirstDownloadEgg;
    }

    public void setFirstDownloadEgg(boolean firstDownloadEgg) {
        isFirstDownloadEgg = firstDownloadEgg;
    }

    public String getBookListID() {
        return mBookListID;
    }

    public void setBookListID(String bookListID) {
        this.mBookListID = bookListID;
    }

    public String getBookTagList() {
        return mBookTagList;
    }

    public void setBookTagList(String bookTagList) {
        this.mBookTagList = bookTagList;
    }

    /**
     * As with the scan flag, this override reads and writes mBookType declared in this class.
     */
    @Override
    public String getBookType() {
        return mBookType;
    }

    @Override
    public void setBookType(String bookType) {
        this.mBookType = bookType;
    }

    public boolean hasRead() {
        return mHasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.mHasRead = hasRead;
    }

    public float getStar() {
        return mStar;
    }

    /**
     * The rating is stored with no range check.
     */
    public void setStar(float star) {
        this.mStar = star;
    }

    /**
     * Returned as the raw comma-separated text it was given; nothing here splits it into page
     * numbers.
     */
    public String getDeletedPageNos() {
        return deletedPageNos;
    }

    public void setDeletedPageNos(String deletedPageNos) {
        this.deletedPageNos = deletedPageNos;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public int getBookReadType() {
        return bookReadType;
    }

    public void setBookReadType(int bookReadType) {
        this.bookReadType = bookReadType;
    }

    public String getBookIconRealPath() {
        return mBookIconRealPath;
    }

    public void setBookIconRealPath(String bookIconRealPath) {
        this.mBookIconRealPath = bookIconRealPath;
    }

    public int getReadCount() {
        return mReadCount;
    }

    public void setReadCount(int readCount) {
        this.mReadCount = readCount;
    }

    public String getBookMailURL() {
        return mBookMailURL;
    }

    public void setBookMailURL(String bookMailURL) {
        this.mBookMailURL = bookMailURL;
    }

    public int getBookPublisherID() {
        return mBookPublisherID;
    }

    public void setBookPublisherID(int bookPublisherID) {
        this.mBookPublisherID = bookPublisherID;
    }

    public int getBookStatus() {
        return mBookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.mBookStatus = bookStatus;
    }

    /**
     * Builds the text only from fields declared in Book, without calling BookInfo's toString(), so
     * the book name passed to the constructors does not appear. A new field must be appended here
     * to show up in logs.
     */
    @Override
    public String toString() {
        return "Book{" +
                "mID=" + mID +
                ", orderIndex=" + orderIndex +
                ", mReadIndex=" + mReadIndex +
                ", mDownloadIndex=" + mDownloadIndex +
                ", mPath='" + mPath + '\'' +
                ", mISBN='" + mISBN + '\'' +
                ", mBookID='" + mBookID + '\'' +
                ", mSplashImagePath='" + mSplashImagePath + '\'' +
                ", mBookIconRealPath='" + mBookIconRealPath + '\'' +
                ", mHotPoints=" + mHotPoints +
                ", mReadedHotPoints=" + mReadedHotPoints +
                ", mReadTime=" + mReadTime +
                ", mDownloadTime=" + mDownloadTime +
                ", mStar=" + mStar +
                ", mSeriesID=" + mSeriesID +
                ", mSeries='" + mSeries + '\'' +
                ", mLastReadIndex=" + mLastReadIndex +
                ", mPressID='" + mPressID + '\'' +
                ", mPressName='" + mPressName + '\'' +
                ", templateId='" + templateId + '\'' +
                ", mBookType='" + mBookType + '\'' +
                ", mIsNeedUpdate=" + mIsNeedUpdate +
                ", mExtStr1='" + mExtStr1 + '\'' +
                ", mExtStr2='" + mExtStr2 + '\'' +
                ", mExtInt1=" + mExtInt1 +
                ", mExtInt2=" + mExtInt2 +
                ", handleType=" + handleType +
                ", serialNum='" + serialNum + '\'' +
                ", isSerialLock=" + isSerialLock +
                ", isFromScanToDownload=" + isFromScanToDownload +
                ", isFirstDownloadEgg=" + isFirstDownloadEgg +
                ", mBookTagList='" + mBookTagList + '\'' +
                ", mBookListID='" + mBookListID + '\'' +
                ", mHasRead=" + mHasRead +
                ", mBookAuthor='" + mBookAuthor + '\'' +
                ", mLoadType=" + mLoadType +
                ", createrUserID='" + createrUserID + '\'' +
                ", mBookSource=" + mBookSource +
                ", mSourceContent='" + mSourceContent + '\'' +
                ", mFreeByScan=" + mFreeByScan +
                ", mReadCount=" + mReadCount +
                ", mDescription='" + mDescription + '\'' +
                ", deletedPageNos='" + deletedPageNos + '\'' +
                ", bookReadType=" + bookReadType +
                ", mBookMailURL='" + mBookMailURL + '\'' +
                ", mBookPublisherID=" + mBookPublisherID +
                ", mBookStatus=" + mBookStatus +
                ", mShelfType=" + mShelfType +
                '}';
    }

    /**
     * 书籍文件总大小, 即 getBookSize()
     */
    public long getTotalSize() {
        return getBookSize();
    }

    /**
     * Writes through BookInfo's setBookSize(); Book declares no size field of its own.
     */
    public void setTotalSize(long totalSize) {
        setBookSize(totalSize);
    }

    /**
     * 扫码定价书是否已购买，1 为已购买
     */
    private int mScanBookIsPurchase = 0;
    private int mBookBelong = 0;

    public int getScanBookIsPurchase() {
        return mScanBookIsPurchase;
    }

    public void setScanBookIsPurchase(int scanBookIsPurchase) {
        mScanBookIsPurchase = scanBookIsPurchase;
    }

    public void setBookBelong(int bookBelong) {
        mBookBelong = bookBelong;
    }

    /**
     * A deep copy made through serialization, so later changes to this book leave the copy as it was.
     */
    public Book copyBook() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
            out.writeObject(this);
            // Closing flushes the object stream, so the byte array holds the whole serialized
            // object before it is read back.
            out.close();
            java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
            // readObject() returns Object, so the cast is needed. The copy has the same runtime
            // class as this object.
            return (Book) in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            // Any IOException, including java.io.NotSerializableException when a referenced object
            // cannot be serialized, and any ClassNotFoundException on reading, becomes an
            // unchecked IllegalStateException. Callers therefore have no checked exception to
            // handle.
            throw new IllegalStateException(e);
        }
    }
}
