/*
 * Records user-behaviour statistics in two ways. A few methods hand detailed events (book, page,
 * user and device UUID) to JSONBuild, and the rest send a named event to the MobclickAgent
 * analytics library, some with a label. The class is a lazily created singleton. Every getInstance
 * call first asks FileOperator to create dataCollection.json under APP_ROOT_PATH with the content
 * {} and then replaces the shared static Context. All methods therefore use the Context from the
 * latest getInstance call. Each event method is a single call, and the id string it passes is what
 * the reports group by.
 */
package com.syviria.dreambook.util;

import android.content.Context;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.constant.MXRConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class DataStatistics {
	/**
	 * Static and overwritten by every getInstance call. The instance itself holds no other state,
	 * so whichever Context was passed last serves every caller.
	 */
	private static Context mContext = null;
	/**
	 * Created on the first getInstance call; no code in this class resets it.
	 */
	private static DataStatistics mDataStatistics = null;

	private DataStatistics() {
	}

	/**
	 * 静态工厂方法。
	 * 
	 * @return DataStatistics 类的单例实例。
	 * 
	 */
	public static DataStatistics getInstance(Context context) {
		try {
			// Runs on every call, before the null check, so the file step repeats even when the
			// instance already exists. An IOException is only printed, and the instance is still
			// returned.
			FileOperator.newFile(MXRConstant.APP_ROOT_PATH + "dataCollection.json", "{}");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mContext = context;

		if (mDataStatistics == null) {
			mDataStatistics = new DataStatistics();
		}

		return mDataStatistics;
	}

	/**
	 * 统计热点的点击事件。
	 * 
	 * @param bookGUID
	 *            绘本ID。
	 * @param pageIndex
	 *            页码。
	 * @param buttonType
	 *            按钮类型。
	 * @param isOnLine
	 *            是否为在线热点。
	 * @param userID
	 *            用户ID。
	 * 
	 */
	public void statisticsHotPointClick(String bookGUID, String pageIndex, String buttonType, boolean isOnLine, String userID) {
		// 获取手机唯一标识。
		String UUID = ((MainApplication) mContext.getApplicationContext()).getUUID();

		// The UUID above comes from casting the application context to MainApplication, so that
		// cast must hold. The same holds for the other methods that read the UUID.
		JSONBuild.getInstance().addHotPointClick(bookGUID, pageIndex, buttonType, isOnLine, userID, UUID);
	}

	/**
	 * 统计图书下载数量。
	 * 
	 * @param bookGUID
	 *            绘本ID。
	 * @param userID
	 *            用户ID。
	 * 
	 */
	public void statisticsDownloadClick(String bookGUID, String userID) {
		// 获取手机唯一标识。
		String UUID = ((MainApplication) mContext.getApplicationContext()).getUUID();

		// Sends only the book, the user and the device UUID. The event goes to JSONBuild and not
		// to MobclickAgent, so the separate pressDownload event is not counted by this call.
		JSONBuild.getInstance().addDownloadClick(bookGUID, userID, UUID);
	}

	/**
	 * 统计UGC做出的事件。
	 * 
	 * @param bookGUID
	 *            绘本ID。
	 * @param pageIndex
	 *            页码。
	 * @param ugcType
	 *            按钮类型。
	 * @param userID
	 *            用户ID。
	 * 
	 */
	public void statisticsUGCClick(String bookGUID, String pageIndex, String ugcType, String userID) {
		// 获取手机唯一标识。
		String UUID = ((MainApplication) mContext.getApplicationContext()).getUUID();

		// pageIndex and ugcType pass through unchanged as strings; nothing is parsed or checked
		// here.
		JSONBuild.getInstance().addUGCClick(bookGUID, pageIndex, ugcType, userID, UUID);
	}

	/**
	 * 统计图书的打开次数。
	 * 
	 * @param bookGUID
	 *            绘本ID。
	 * 
	 */
	public void statisticsOpenBook(String bookGUID) {
		// Unlike the other JSONBuild methods, this one passes only the book GUID. It sends no user
		// ID and no UUID, so it does not depend on the application-context cast.
		JSONBuild.getInstance().addOpenBook(bookGUID);
	}

	/**
	 * 统计UGC制作图片
	 * 
	 */
	public void ugcImage() {
		// Here the id is capitalized differently from the method name (UGCImage against ugcImage).
		// The same holds for the other ugc* methods and for wxShare, so match reports by the id
		// string, not by the method name.
		MobclickAgent.onEvent(mContext, "UGCImage");
	}

	/**
	 * 统计UGC制作录音
	 * 
	 */
	public void ugcRecording() {
		MobclickAgent.onEvent(mContext, "UGCRecording");
	}

	/**
	 * 统计UGC制作视频
	 * 
	 */
	public void ugcVideo() {
		MobclickAgent.onEvent(mContext, "UGCVideo");
	}

	/**
	 * 统计UGC录人脸
	 * 
	 */
	public void pressUGCFaceRecrod() {
		// The id string is what the reports count. Changing it, even in case or spelling, would
		// start a new event and split it from the counts already collected under the old id.
		MobclickAgent.onEvent(mContext, "pressUGCFaceRecrod");
	}

	/**
	 * 统计UGC制作网页
	 * 
	 */
	public void ugcWeb() {
		MobclickAgent.onEvent(mContext, "UGCWeb");
	}

	/**
	 * 统计UGC按钮
	 * 
	 */
	public void pressUGC() {
		MobclickAgent.onEvent(mContext, "pressUGC");
	}

	/**
	 * 统计微信分享
	 * 
	 */
	public void wxShare() {
		MobclickAgent.onEvent(mContext, "WXShare");
	}

	/**
	 * 统计更换用户头像
	 * 
	 */
	public void changeUserHeadImage() {
		MobclickAgent.onEvent(mContext, "changeUserHeadImage");
	}

	/**
	 * 统计进入绘本商店
	 * 
	 */
	public void goToBookStore() {
		MobclickAgent.onEvent(mContext, "goToBookStore");
	}

	/**
	 * 统计进入我的绘本
	 * 
	 */
	public void goToBookMy() {
		MobclickAgent.onEvent(mContext, "goToBookMy");
	}

	/**
	 * 统计进入儿童模式
	 * 
	 */
	public void goToChild() {
		MobclickAgent.onEvent(mContext, "goToChild");
	}

	/**
	 * 统计进入ScanActivity页面
	 * 
	 */
	public void goToScan() {
		MobclickAgent.onEvent(mContext, "goToScan");
	}

	/**
	 * 统计搜索事件
	 * 
	 */
	public void pressSearch() {
		MobclickAgent.onEvent(mContext, "pressSearch");
	}

	/**
	 * 统计下载事件
	 * 
	 */
	public void pressDownload() {
		// This event is distinct from Reading_page_pressDownload, book_page_pressDownload,
		// detailRBookDownBtn and clickCircularButtonDownload. This class never adds one to
		// another's total.
		MobclickAgent.onEvent(mContext, "pressDownload");
	}

	/**
	 * 点击通读全文事件
	 * 
	 */
	public void pressReadThrough() {
		MobclickAgent.onEvent(mContext, "pressReadThrough");
	}

	/**
	 * 点击离线人脸识别事件
	 * 
	 */
	public void pressOfflineFaceRecord() {
		// Each pressOffline* id is separate from its pressOfflineUGC* counterpart. A UGC click is
		// counted under the plain offline id only if the caller also calls that method.
		MobclickAgent.onEvent(mContext, "pressOfflineFaceRecord");
	}

	/**
	 * 点击离线音频事件
	 * 
	 */
	public void pressOfflineAudio() {
		MobclickAgent.onEvent(mContext, "pressOfflineAudio");
	}

	/**
	 * 点击离线图片事件
	 * 
	 */
	public void pressOfflineImage() {
		MobclickAgent.onEvent(mContext, "pressOfflineImage");
	}

	/**
	 * 点击离线模型事件
	 * 
	 */
	public void pressOfflineModel() {
		MobclickAgent.onEvent(mContext, "pressOfflineModel");
	}

	/**
	 * 点击离线视频事件
	 * 
	 */
	public void pressOfflineVideo() {
		MobclickAgent.onEvent(mContext, "pressOfflineVideo");
	}

	/**
	 * 点击离线网页事件
	 * 
	 */
	public void pressOfflineWebsite() {
		MobclickAgent.onEvent(mContext, "pressOfflineWebsite");
	}

	/**
	 * 点击离线用户音频
	 * 
	 */
	public void pressOfflineUGCAudio() {
		MobclickAgent.onEvent(mContext, "pressOfflineUGCAudio");
	}

	/**
	 * 点击离线用户图片
	 * 
	 */
	public void pressOfflineUGCImage() {
		MobclickAgent.onEvent(mContext, "pressOfflineUGCImage");
	}

	/**
	 * 点击离线用户视频
	 * 
	 */
	public void pressOfflineUGCVideo() {
		MobclickAgent.onEvent(mContext, "pressOfflineUGCVideo");
	}

	/**
	 * 点击离线用户网页
	 * 
	 */
	public void pressOfflineUGCWebsite() {
		MobclickAgent.onEvent(mContext, "pressOfflineUGCWebsite");
	}

	/**
	 * 在线音频热点事件
	 * 
	 */
	public void pressOnlineAudio() {
		// Nothing here links these online events to statisticsHotPointClick. A hot-point click
		// reaches JSONBuild only if that method is called as well.
		MobclickAgent.onEvent(mContext, "pressOnlineAudio");
	}

	/**
	 * 在线图片热点事件
	 * 
	 */
	public void pressOnlineImage() {
		MobclickAgent.onEvent(mContext, "pressOnlineImage");
	}

	/**
	 * 在线模型热点事件
	 * 
	 */
	public void pressOnlineModel() {
		MobclickAgent.onEvent(mContext, "pressOnlineModel");
	}

	/**
	 * 在线视频热点事件
	 * 
	 */
	public void pressOnlineVideo() {
		MobclickAgent.onEvent(mContext, "pressOnlineVideo");
	}

	/**
	 * 在线网页热点事件
	 * 
	 */
	public void pressOnlineWebsite() {
		MobclickAgent.onEvent(mContext, "pressOnlineWebsite");
	}

	/**
	 * 在线用户录音事件
	 * 
	 */
	public void pressOnlineUGCAudio() {
		MobclickAgent.onEvent(mContext, "pressOnlineUGCAudio");
	}

	/**
	 * 在线用户照片事件
	 * 
	 */
	public void pressOnlineUGCImage() {
		MobclickAgent.onEvent(mContext, "pressOnlineUGCImage");
	}

	/**
	 * 在线用户视频事件
	 * 
	 */
	public void pressOnlineUGCVideo() {
		MobclickAgent.onEvent(mContext, "pressOnlineUGCVideo");
	}

	/**
	 * 在线用户网页事件
	 * 
	 */
	public void pressOnlineUGCWebsite() {
		MobclickAgent.onEvent(mContext, "pressOnlineUGCWebsite");
	}

	/**
	 * 录制视频事件
	 * 
	 */
	public void pressRecordVideo() {
		MobclickAgent.onEvent(mContext, "pressRecordVideo");
	}

	/**
	 * 继续拍照事件
	 * 
	 */
	public void pressContinueTakePhoto() {
		MobclickAgent.onEvent(mContext, "pressContinueTakePhoto");
	}

	/**
	 * 拍照分享事件
	 * 
	 */
	public void pressTakePhotoShare() {
		MobclickAgent.onEvent(mContext, "pressTakePhotoShare");
	}

	/**
	 * 从关于分享事件
	 * 
	 */
	public void pressShareFromAbout() {
		// Each share source has its own id, and wxShare is separate again. One share is counted
		// under every one of these methods the caller invokes for it.
		MobclickAgent.onEvent(mContext, "pressShareFromAbout");
	}

	/**
	 * 从书店分享事件
	 * 
	 */
	public void pressShareFromBookStore() {
		MobclickAgent.onEvent(mContext, "pressShareFromBookStore");
	}

	/**
	 * 从详情分享事件
	 * 
	 */
	public void pressShareFromBookDetail() {
		MobclickAgent.onEvent(mContext, "pressShareFromBookDetail");
	}

	/**
	 * 从离线分享事件
	 * 
	 */
	public void pressShareFromOffline() {
		MobclickAgent.onEvent(mContext, "pressShareFromOffline");
	}

	/**
	 * 从在线分享事件
	 * 
	 */
	public void pressShareFromOnline() {
		MobclickAgent.onEvent(mContext, "pressShareFromOnline");
	}

	/**
	 * 自动阅读继续看事件
	 * 
	 */
	public void pressContinueRead() {
		MobclickAgent.onEvent(mContext, "pressContinueRead");
	}
	
	/**
     * 扫书
     * 
     */
    public void pressScanGallery() {
        MobclickAgent.onEvent(mContext, "pressScanGallery");
    }

	/**
	 * 统计事件: the event id is the method's name.
	 */
	public void BookReadingResourceMenuClick() {
		MobclickAgent.onEvent(mContext, "BookReadingResourceMenuClick");
	}

	/**
	 * Like the method above, the id is exactly the method's name.
	 */
	public void BookReadingResourceMenuTeleport() {
		MobclickAgent.onEvent(mContext, "BookReadingResourceMenuTeleport");
	}

	public void BookStore_ReadScan_Click() {
		MobclickAgent.onEvent(mContext, "BookStore_ReadScan_Click");
	}

	/** Shaking the phone in the reader to go back to scanning. */
	public void BookStore_returnScan_shake() {
		MobclickAgent.onEvent(mContext, "BookStore_returnScan_shake");
	}

	public void BookStore_Recommend_Click() {
		MobclickAgent.onEvent(mContext, "BookStore_Recommend_Click");
	}

	public void BookStore_SpecialItemBookCover_Click() {
		MobclickAgent.onEvent(mContext, "BookStore_SpecialItemBookCover_Click");
	}

	public void Bookshelf_Click() {
		MobclickAgent.onEvent(mContext, "Bookshelf_Click");
	}

	public void PressClassificationButton() {
		MobclickAgent.onEvent(mContext, "PressClassificationButton");
	}

	public void Reading_page_pressChange() {
		MobclickAgent.onEvent(mContext, "Reading_page_pressChange");
	}

	public void Reading_page_pressDownload() {
		MobclickAgent.onEvent(mContext, "Reading_page_pressDownload");
	}

	public void creatNewBook() {
		MobclickAgent.onEvent(mContext, "creatNewBook");
	}

	public void diyStandardsBtn() {
		MobclickAgent.onEvent(mContext, "diyStandardsBtn");
	}

	public void forgetPassword() {
		MobclickAgent.onEvent(mContext, "forgetPassword");
	}

	public void goToFound() {
		MobclickAgent.onEvent(mContext, "goToFound");
	}

	public void loginRegisterDeclare() {
		MobclickAgent.onEvent(mContext, "loginRegisterDeclare");
	}

	public void myBuyHistroy() {
		MobclickAgent.onEvent(mContext, "myBuyHistroy");
	}

	public void mySettingPhoneNoCancel() {
		MobclickAgent.onEvent(mContext, "mySettingPhoneNoCancel");
	}

	public void mySettingPhoneNoRelation() {
		MobclickAgent.onEvent(mContext, "mySettingPhoneNoRelation");
	}

	public void noviceBookBtn() {
		MobclickAgent.onEvent(mContext, "noviceBookBtn");
	}

	public void pressARScanPutButton() {
		MobclickAgent.onEvent(mContext, "pressARScanPutButton");
	}

	public void pressARScanViewDetailButton() {
		MobclickAgent.onEvent(mContext, "pressARScanViewDetailButton");
	}

	public void pressDIYUnderGraph() {
		MobclickAgent.onEvent(mContext, "pressDIYUnderGraph");
	}

	public void pressDIYbookButton() {
		MobclickAgent.onEvent(mContext, "pressDIYbookButton");
	}

	/**
	 * A tap on delete and its confirmation are separate ids. For example, 40 taps and 30
	 * confirmations in the downloaded list show as 40 here and 30 under
	 * pressDeleteOKButtonInBookshelfDownloaded.
	 */
	public void pressDeleteButtonnInBookshelfDownloaded() {
		MobclickAgent.onEvent(mContext, "pressDeleteButtonnInBookshelfDownloaded");
	}

	public void pressDeleteButtonnInBookshelfLastestReading() {
		MobclickAgent.onEvent(mContext, "pressDeleteButtonnInBookshelfLastestReading");
	}

	public void pressDeleteButtonnInBookshelfLike() {
		MobclickAgent.onEvent(mContext, "pressDeleteButtonnInBookshelfLike");
	}

	public void pressDeleteOKButtonInBookshelfDownloaded() {
		MobclickAgent.onEvent(mContext, "pressDeleteOKButtonInBookshelfDownloaded");
	}

	public void pressDeleteOKButtonInBookshelfLastestReading() {
		MobclickAgent.onEvent(mContext, "pressDeleteOKButtonInBookshelfLastestReading");
	}

	public void pressEditButton() {
		MobclickAgent.onEvent(mContext, "pressEditButton");
	}

	public void pressFullScreen() {
		MobclickAgent.onEvent(mContext, "pressFullScreen");
	}

	/**
	 * A separate id from pressDeleteButtonnInBookshelfLike; neither call counts toward the other.
	 */
	public void pressNoLike_DeleteButtonnInBookshelfLike() {
		MobclickAgent.onEvent(mContext, "pressNoLike_DeleteButtonnInBookshelfLike");
	}

	public void pressQRcodeScanButton() {
		MobclickAgent.onEvent(mContext, "pressQRcodeScanButton");
	}

	public void pressRenewbooks() {
		MobclickAgent.onEvent(mContext, "pressRenewbooks");
	}

	public void pressUGCAddComment() {
		MobclickAgent.onEvent(mContext, "pressUGCAddComment");
	}

	public void pressUGCAddPage() {
		MobclickAgent.onEvent(mContext, "pressUGCAddPage");
	}

	public void readAlongAreaEBkBtn() {
		MobclickAgent.onEvent(mContext, "readAlongAreaEBkBtn");
	}

	public void readAlongAreaHelpBtn() {
		MobclickAgent.onEvent(mContext, "readAlongAreaHelpBtn");
	}

	public void scanBookCover() {
		MobclickAgent.onEvent(mContext, "scanBookCover");
	}

	public void time_setting() {
		MobclickAgent.onEvent(mContext, "time_setting");
	}

	/**
	 * 统计事件 with the given id (and, when given, the label the event is counted under).
	 */
	public void addUmengAction(String eventId) {
		// Free-form ids: the string is sent as given, so a mistyped id creates a new event instead
		// of an error. A null or empty id is passed on without any check in this class.
		MobclickAgent.onEvent(mContext, eventId);
	}

	public void addUmengAction(String eventId, String label) {
		// Uses the three-argument onEvent, which counts the event under eventId with the label as
		// a sub-value. The fixed-id methods with a String parameter below use the same overload.
		MobclickAgent.onEvent(mContext, eventId, label);
	}

	/**
	 * 统计用户行为 (login buttons, first steps).
	 */
	public void addBehaviorStatistics(String behavior) {
		// Identical in effect to the one-argument addUmengAction: the behavior string is itself
		// the event id.
		MobclickAgent.onEvent(mContext, behavior);
	}

	/**
	 * 统计书单搜索, counted under the list's name.
	 */
	public void pressItemListSearchButton(String listName) {
		// The list name is the label, so every list is broken out under the one id. A null name is
		// passed on unchanged.
		MobclickAgent.onEvent(mContext, "pressItemListSearchButton", listName);
	}

	/**
	 * 统计专题点击, counted under the topic's name.
	 */
	public void pressItemButton(String topicName) {
		// As with the list search, one id is shared by all topics and the label tells them apart.
		MobclickAgent.onEvent(mContext, "pressItemButton", topicName);
	}

	public void detailRBookDownBtn() {
		MobclickAgent.onEvent(mContext, "detailRBookDownBtn");
	}

	public void book_page_pressDownload() {
		MobclickAgent.onEvent(mContext, "book_page_pressDownload");
	}

	public void detailReBookCoverClick() {
		MobclickAgent.onEvent(mContext, "detailReBookCoverClick");
	}

	public void book_detail() {
		MobclickAgent.onEvent(mContext, "book_detail");
	}

	public void clickShelfPlus() {
		MobclickAgent.onEvent(mContext, "clickShelfPlus");
	}

	public void longPressBookEditor() {
		MobclickAgent.onEvent(mContext, "longPressBookEditor");
	}

	public void detailReplyBtn() {
		MobclickAgent.onEvent(mContext, "detailReplyBtn");
	}

	public void goBuyEntityBook() {
		MobclickAgent.onEvent(mContext, "goBuyEntityBook");
	}

	public void collectBook() {
		MobclickAgent.onEvent(mContext, "collectBook");
	}

	public void book_comment() {
		MobclickAgent.onEvent(mContext, "book_comment");
	}

	public void detailCommentBtn() {
		MobclickAgent.onEvent(mContext, "detailCommentBtn");
	}

	public void book_AllComments() {
		MobclickAgent.onEvent(mContext, "book_AllComments");
	}

	public void guide_to_topic() {
		MobclickAgent.onEvent(mContext, "guide_to_topic");
	}

	public void detailQuestionBtn() {
		MobclickAgent.onEvent(mContext, "detailQuestionBtn");
	}

	public void detailGuideBtn() {
		MobclickAgent.onEvent(mContext, "detailGuideBtn");
	}

	public void book_page_pressChange() {
		MobclickAgent.onEvent(mContext, "book_page_pressChange");
	}

	public void detailRBookChangeBtn() {
		MobclickAgent.onEvent(mContext, "detailRBookChangeBtn");
	}

	public void detailLabelBtn() {
		MobclickAgent.onEvent(mContext, "detailLabelBtn");
	}

	public void book_tag() {
		MobclickAgent.onEvent(mContext, "book_tag");
	}

	public void scanBkCoverScan() {
		MobclickAgent.onEvent(mContext, "scanBkCoverScan");
	}

	public void scanReadAlongArea() {
		MobclickAgent.onEvent(mContext, "scanReadAlongArea");
	}

	public void scanHelp() {
		MobclickAgent.onEvent(mContext, "scanHelp");
	}

	public void clickCircularButtonDownload() {
		MobclickAgent.onEvent(mContext, "clickCircularButtonDownload");
	}

	public void showPublisherDetailInfo() {
		MobclickAgent.onEvent(mContext, "showPublisherDetailInfo");
	}

	public void detailDetailsBtn() {
		MobclickAgent.onEvent(mContext, "detailDetailsBtn");
	}

	public void detailCommentsBtn() {
		MobclickAgent.onEvent(mContext, "detailCommentsBtn");
	}

	/** The label is the button's name. */
	public void pressTypeButton(String name) {
		// For a button named Science, the event is pressTypeButton with label Science. The two
		// methods below do the same under their own ids.
		MobclickAgent.onEvent(mContext, "pressTypeButton", name);
	}

	/** The label is the button's name. */
	public void pressTasteButton(String name) {
		MobclickAgent.onEvent(mContext, "pressTasteButton", name);
	}

	/** The label is the button's name. */
	public void pressPressButton(String name) {
		MobclickAgent.onEvent(mContext, "pressPressButton", name);
	}
}
