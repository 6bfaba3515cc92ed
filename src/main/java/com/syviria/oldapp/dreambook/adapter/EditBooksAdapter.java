/*
 * Shows the signed-in user's DIY books in a RecyclerView. Each row shows transfer progress and
 * buttons to read, download, upload, take down, edit and delete, and an optional footer row
 * supports paging. Binding turns each book's load state, then its existence_state, into which
 * controls are visible, enabled and labelled, and stores the row position as each control's tag.
 * One shared onClick reads that tag and routes to transfer pause or resume, opening the book, the
 * upload screen, or confirm dialogs whose handlers send POST requests through VolleyManager.
 * Success callbacks change mList, the caller's own list, and rebind; returnCoin carries a delete
 * choice from dialog to network response.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.DIYUploadActivity;
import com.syviria.oldapp.dreambook.activity.EditBooksActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.DIYBook;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.view.widget.BookCoverDrawable;
import com.syviria.dreambook.view.CircleProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for every control in every row: onClick tells controls apart by
 * view id, and rows by the position stored as each control's tag during binding.
 */
public class EditBooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Row types returned by getItemViewType: TYPE_FOOTER is used only for the position just past
     * the last book, which exists only while mShowFooterView is true; every other position is a
     * book.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Context mContext = null;
    /**
     * The caller's own list, not a copy: deleteLocal and deleteDiyBook remove from it directly,
     * and each bound position indexes straight into it, so position tags only hold until the list
     * changes and the rows are rebound.
     */
    private List<DIYBook> mList = null;

    /**
     * Book last sent to DIYUploadActivity; onClick stores it just before startActivityForResult
     * with request code 1, and getUploadDiyBook hands it out afterwards.
     */
    private DIYBook mUploadDiyBook;

    /**
     * 是否是最后一页
     */
    private boolean mIsEndPage = true;
    /**
     * While true, getItemCount reports one extra row after the books, which onBindViewHolder fills
     * as the footer according to mIsEndPage.
     */
    private boolean mShowFooterView = false;
    /**
     * Read by the delete dialog's confirm handlers: with existence_state 1 it picks
     * ctrlUploadToCancel over deleteLocal, and with 2 or 3 it adds cancelUpload before
     * deleteDiyBook. ctrlUploadToCancel's response reads it again to choose between removing the
     * row and marking it complete.
     */
    private boolean returnCoin = false;
    /**
     * Signed-in user id, read once in the constructor and sent by deleteDiyBook and unloadBook;
     * onClick, ctrlUploadToCancel and cancelUpload query MXRDBManager again instead, so after a
     * user change they may send different ids.
     */
    private int mUserId;

    /**
     * Keeps the list by reference and the context as given; later paths cast the context to
     * Activity, BooksActivity or EditBooksActivity, so it must be an activity of the type each
     * path expects.
     */
    public EditBooksAdapter(Context context,
                         List<DIYBook> list) {
        super();
        this.mContext = context;
        this.mList = list;
        mUserId = MXRDBManager.getInstance(context).getLoginUserID();
    }


    /**
     * Footer rows use search_foot_item and book rows use edit_book_list_item, chosen by the type
     * from getItemViewType; both are inflated without a parent view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.search_foot_item, null);
            // With no parent passed to inflate, the root's XML layout params are dropped, so the
            // footer is given full width and wrap-content height here.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_book_list_item, null);
        return new BookItemViewHoler(view);
    }

    /**
     * Binds in a fixed order. The load-state switch sets progress, badge, overlay and download
     * label; then controls get click listeners and position tags, and the cover is loaded. Last,
     * the existence_state switch sets which buttons are enabled and may override overlay and
     * labels. Holders are recycled, so any view property a branch does not set keeps the value
     * from the row bound there before.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        if(viewHolder instanceof BookItemViewHoler) {
            BookItemViewHoler holer = (BookItemViewHoler) viewHolder;
            final DIYBook item = mList.get(i);
            holer.date1.setText(item.getBookName());
            // Size is shown only when the stored value is a plain digit string of bytes, divided
            // by 1024 squared: "5242880" becomes 5.00MB and "1572864" becomes 1.50MB. Other values
            // leave the previous text. String.format uses the default locale, so the decimal mark
            // may be a comma.
            if (!TextUtils.isEmpty(item.getBookSize()) && TextUtils.isDigitsOnly(item.getBookSize())) {
                String formateSize = String.format("%.2f", Double.parseDouble(item.getBookSize()) / Math.pow(1024, 2)) + "MB";
                holer.date2.setText(formateSize);
            }
            holer.date3.setText(item.getBookPublisherName());
            // An empty or null description is replaced by the default_diy_desc text.
            if(!TextUtils.isEmpty(item.getBookDesc())) {
                holer.txtDesc.setText(item.getBookDesc());
            } else {
                holer.txtDesc.setText(mContext.getResources().getString(R.string.default_diy_desc));
            }
            // A transfer at 100 percent or more counts as finished: the model itself is changed to
            // state 3, unless it is -4, before the switch reads it. For example percent 100 with
            // state 2 shows as downloaded, while the same percent with state -4 keeps the review
            // display.
            if (item.getDownloadPercent() >= 100 &&
                    item.getLoadState() != -4) {
                item.setLoadState(3);
            }
            // -5 解压中, -4 审核, -1 未下载, 0 等待, 1 暂停, 2 下载/上传中, 3 已下载
            switch (item.getLoadState()) {
                // Finished: progress ring, overlay and transfer icon are hidden, and the
                // start_read badge shows until hasRead is true, which clickItemEvent sets when the
                // book is opened.
                case 3:
                    holer.mFrameUploadView.setVisibility(View.GONE);
                    holer.mGrayBgView.setVisibility(View.GONE);
                    holer.mLoadTypeView.setVisibility(View.GONE);
                    holer.mDownloadView.setText(mContext.getString(R.string.btn_download));
                    holer.mBookState.setImageResource(R.drawable.icon_download_blue);
                    if(item.hasRead()) {
                        holer.uploadStateView.setVisibility(View.GONE);
                    } else {
                        holer.uploadStateView.setVisibility(View.VISIBLE);
                        holer.uploadStateView.setText(mContext.getString(R.string.start_read));
                        holer.uploadStateView.setBackgroundResource(R.drawable.book_state_unread_bg);
                    }
                    break;

                // Waiting: the progress ring shows the current percent under a gray overlay, and
                // the transfer icon is a down arrow for loadType 1 or an up arrow for loadType 2.
                case 0:
                    holer.mFrameUploadView.setVisibility(View.VISIBLE);
                    holer.mUploadProgress.setProgress(item.getDownloadPercent());
                    holer.uploadStateView.setText(mContext.getString(R.string.state_waiting));
                    holer.mDownloadView.setText(mContext.getString(R.string.state_waiting));
                    holer.mBookState.setImageResource(R.drawable.icon_wait_blue);
                    holer.uploadStateView.setVisibility(View.VISIBLE);
                    holer.mGrayBgView.setVisibility(View.VISIBLE);
                    if (item.getLoadType() == 1) {
                        holer.mLoadTypeView.setImageResource(R.drawable.icon_down);
                    } else if (item.getLoadType() == 2) {
                        holer.mLoadTypeView.setImageResource(R.drawable.icon_up);
                    }
                    holer.mLoadTypeView.setVisibility(View.VISIBLE);
                    break;

                // In progress: same ring and overlay as waiting, but label, transfer icon and
                // state icon come from loadType, downloading for 1 and uploading for 2.
                case 2:
                    holer.mFrameUploadView.setVisibility(View.VISIBLE);
                    holer.mUploadProgress.setProgress(item.getDownloadPercent());
                    holer.uploadStateView.setVisibility(View.VISIBLE);
                    holer.mGrayBgView.setVisibility(View.VISIBLE);
                    if (item.getLoadType() == 1) {
                        holer.uploadStateView.setText(mContext.getString(R.string.state_downloading));
                        holer.mDownloadView.setText(mContext.getString(R.string.state_downloading));
                        holer.mLoadTypeView.setImageResource(R.drawable.icon_down);
                        holer.mBookState.setImageResource(R.drawable.icon_download_blue);
                    } else if (item.getLoadType() == 2){
                        holer.uploadStateView.setText(mContext.getString(R.string.state_uploading));
                        holer.mDownloadView.setText(mContext.getString(R.string.state_uploading));
                        holer.mLoadTypeView.setImageResource(R.drawable.icon_up);
                        holer.mBookState.setImageResource(R.drawable.icon_up_load);
                    }
                    holer.mLoadTypeView.setVisibility(View.VISIBLE);
                    break;

                // Not downloaded: every progress element and the badge are hidden, and the
                // download button reads bookdetail_download.
                case -1:
                    holer.mFrameUploadView.setVisibility(View.GONE);
                    holer.mGrayBgView.setVisibility(View.GONE);
                    holer.uploadStateView.setVisibility(View.GONE);
                    holer.mLoadTypeView.setVisibility(View.GONE);
                    holer.mDownloadView.setText(mContext.getString(R.string.bookdetail_download));
                    holer.mBookState.setImageResource(R.drawable.icon_download_blue);
                    break;

                // State -5 shows the state_zip label in both badge and button, with no progress
                // ring or overlay.
                case -5:
                    holer.mFrameUploadView.setVisibility(View.GONE);
                    holer.mGrayBgView.setVisibility(View.GONE);
                    holer.uploadStateView.setVisibility(View.VISIBLE);
                    holer.uploadStateView.setText(mContext.getString(R.string.state_zip));
                    holer.mDownloadView.setText(mContext.getString(R.string.state_zip));
                    holer.mBookState.setImageResource(R.drawable.icon_download_blue);
                    holer.mLoadTypeView.setVisibility(View.GONE);
                    break;

                // Paused: laid out like waiting, with the paused label and pause icon.
                case 1:
                    holer.mFrameUploadView.setVisibility(View.VISIBLE);
                    holer.mUploadProgress.setProgress(item.getDownloadPercent());
                    holer.uploadStateView.setText(mContext.getString(R.string.state_paused));
                    holer.mDownloadView.setText(mContext.getString(R.string.state_paused));
                    holer.mBookState.setImageResource(R.drawable.icon_pause_blue);
                    holer.uploadStateView.setVisibility(View.VISIBLE);
                    holer.mGrayBgView.setVisibility(View.VISIBLE);
                    if (item.getLoadType() == 1) {
                        holer.mLoadTypeView.setImageResource(R.drawable.icon_down);
                    } else if (item.getLoadType() == 2) {
                        holer.mLoadTypeView.setImageResource(R.drawable.icon_up);
                    }
                    holer.mLoadTypeView.setVisibility(View.VISIBLE);
                    break;

                // State -4 has no progress ring; the badge reads start_read on the unread
                // background until the book has been read, and state_audit on book_state_bg after
                // that.
                case -4:
                    holer.mFrameUploadView.setVisibility(View.GONE);
                    holer.uploadStateView.setVisibility(View.VISIBLE);
                    holer.mLoadTypeView.setVisibility(View.GONE);
                    holer.mGrayBgView.setVisibility(View.GONE);
                    holer.mBookState.setImageResource(R.drawable.icon_download_blue);
                    holer.mDownloadView.setText(mContext.getString(R.string.btn_download));
                    if(item.hasRead()) {
                        holer.uploadStateView.setText(mContext.getString(R.string.state_audit));
                        holer.uploadStateView.setBackgroundResource(R.drawable.book_state_bg);

                    } else {
                        holer.uploadStateView.setText(mContext.getString(R.string.start_read));
                        holer.uploadStateView.setBackgroundResource(R.drawable.book_state_unread_bg);
                    }
                    break;
                default:
                    break;

            }
            // Each control's plain tag holds this position for onClick to parse back; the unload
            // control also carries a second tag under R.id.tag_upload, kept in a separate slot
            // from the plain tag.
            holer.img.setOnClickListener(this);
            holer.img.setTag(i);
            holer.mFrameUploadView.setOnClickListener(this);
            holer.mFrameUploadView.setTag(i);
            holer.mDownloadLinearLayout.setOnClickListener(this);
            holer.mDownloadLinearLayout.setTag(i);
            holer.mUnLoadLinearLayout.setOnClickListener(this);
            holer.mUnLoadLinearLayout.setTag(i);
            holer.mDelView.setOnClickListener(this);
            holer.mDelView.setTag(i);
            holer.mEditView.setOnClickListener(this);
            holer.mEditView.setTag(i);
            holer.mTipView.setOnClickListener(this);
            holer.mTipView.setTag(i);
            holer.mGrayBgView.setOnClickListener(this);
            holer.mGrayBgView.setTag(i);
            // A cover URL without "http" is taken as a local icon path and drawn as a generated 68
            // by 96 cover with book and author names; any URL containing "http" is loaded through
            // PicassoManager.
            String bookCoverURL = item.getBookCoverURL();
            if(!bookCoverURL.contains("http")) {
                BookCoverDrawable drawable = new BookCoverDrawable(mContext, 68, 96);
                drawable.setBookName(item.getBookName());
                drawable.setAuthorName(item.getBookPublisherName());
                drawable.setIconPath(bookCoverURL);
                holer.img.setImageDrawable(drawable);
            } else {
                PicassoManager.getInstance().displayBookIcon(bookCoverURL, holer.img);
            }
            // Second pass, by existence_state. It runs after the load-state switch, so it may
            // override the gray overlay, download label and state icon set there. Values other
            // than 1, 2 and 3 leave the buttons as the last row bound to this holder had them.
            switch (item.getExistence_state()) {
                // existence_state 1: download is always disabled, and the unload control is
                // labelled and tagged as upload so onClick opens the upload screen. Edit and
                // upload are enabled only for load states -4, -3 and 3; any other state dims both
                // to half alpha.
                case 1:
                    holer.mDownloadLinearLayout.setEnabled(false);
                    holer.mDownloadLinearLayout.setAlpha(0.5f);
                    holer.mUnLoadView.setText(mContext.getString(R.string.upload));
                    holer.mUnLoadLinearLayout.setTag(R.id.tag_upload, mContext.getString(R.string.upload));
                    holer.mUnloadIv.setImageResource(R.drawable.icon_up_load);
                    switch (item.getLoadState()) {
                        case -4:
                        case -3:
                        case 3:
                            holer.mEditView.setEnabled(true);
                            holer.mEditView.setAlpha(1.0f);
                            holer.mUnLoadLinearLayout.setEnabled(true);
                            holer.mUnLoadLinearLayout.setAlpha(1.0f);
                            break;
                        default:
                            holer.mEditView.setEnabled(false);
                            holer.mEditView.setAlpha(0.5f);
                            holer.mUnLoadLinearLayout.setEnabled(false);
                            holer.mUnLoadLinearLayout.setAlpha(0.5f);
                            break;
                    }
                    holer.mTipView.setVisibility(View.GONE);
                    break;

                // existence_state 2: edit is always disabled and the download label is reset to
                // bookdetail_download whatever the load state. In the taken-down branch the tip
                // icon shows and unload stays disabled at full alpha; its tag is left alone
                // because a disabled view does not fire onClick.
                case 2:
                    if (item.hasUnload()) { // 下架
                        holer.mDownloadLinearLayout.setEnabled(true);
                        holer.mDownloadLinearLayout.setAlpha(1.0f);
                        holer.mUnLoadLinearLayout.setEnabled(false);
                        holer.mUnLoadLinearLayout.setAlpha(1.0f);
                        holer.mUnLoadView.setText(mContext.getString(R.string.has_unload));
                        // The has-unload marker and gray overlay appear only for bookStatus 0; any
                        // other status hides the marker but leaves the overlay as the load-state
                        // switch set it.
                        if(item.getBookStatus() == 0) {
                            holer.mHasUnloadView.setVisibility(View.VISIBLE);
                            holer.mGrayBgView.setVisibility(View.VISIBLE);
                        } else {
                            holer.mHasUnloadView.setVisibility(View.GONE);
                        }
                        holer.mUnloadIv.setImageResource(R.drawable.select_btn_diy_unload);
                        holer.mTipView.setVisibility(View.VISIBLE);
                    } else {
                        holer.mTipView.setVisibility(View.GONE);
                        holer.mUnloadIv.setImageResource(R.drawable.select_btn_diy_unload);
                        holer.mDownloadLinearLayout.setEnabled(true);
                        holer.mDownloadLinearLayout.setAlpha(1.0f);
                        // Unload is offered only for bookStatus 1, the same status the take-down
                        // dialog checks before calling unloadBook.
                        if (item.getBookStatus() == 1) {
                            holer.mUnLoadLinearLayout.setEnabled(true);
                            holer.mUnLoadLinearLayout.setAlpha(1.0f);
                            holer.mUnLoadLinearLayout.setTag(R.id.tag_upload, mContext.getString(R.string.unload));
                        } else {
                            holer.mUnLoadLinearLayout.setEnabled(false);
                            holer.mUnLoadLinearLayout.setAlpha(0.5f);
                        }
                        holer.mUnLoadView.setText(mContext.getString(R.string.unload));
                        holer.mHasUnloadView.setVisibility(View.GONE);
                    }
                    holer.mEditView.setEnabled(false);
                    holer.mEditView.setAlpha(0.5f);
                    holer.mDownloadView.setText(mContext.getString(R.string.bookdetail_download));
                    holer.mBookState.setImageResource(R.drawable.icon_download_blue);
                    break;

                // existence_state 3: the first switch picks the unload control's label and tag
                // from hasUnload, bookStatus and hasRead. The later switch then sets its alpha and
                // the edit and download buttons from the load state.
                case 3:
                    if (!item.hasUnload()) {
                        // While waiting, paused or transferring (0, 1, 2) the unload control is
                        // left as it is; the later switch disables it.
                        switch (item.getLoadState()) {
                            case 0:
                            case 1:
                            case 2:
                                break;

                            default:
                                holer.mUnLoadLinearLayout.setEnabled(true);
                                // Label choice: any bookStatus other than 1 gives upload, and
                                // bookStatus 1 gives unload only while the book is unread. For
                                // example bookStatus 1 with hasRead false tags it unload, so a
                                // click opens the take-down dialog; once read it becomes upload.
                                if (item.getBookStatus() != 1) {
                                    holer.mUnLoadView.setText(mContext.getString(R.string.upload));
                                    holer.mUnloadIv.setImageResource(R.drawable.icon_up_load);
                                    holer.mUnLoadLinearLayout.setTag(R.id.tag_upload, mContext.getString(R.string.upload));
                                } else if (!item.hasRead()) {
                                    holer.mUnLoadView.setText(mContext.getString(R.string.unload));
                                    holer.mUnloadIv.setImageResource(R.drawable.select_btn_diy_unload);
                                    holer.mUnLoadLinearLayout.setTag(R.id.tag_upload, mContext.getString(R.string.unload));
                                } else {
                                    holer.mUnLoadView.setText(mContext.getString(R.string.upload));
                                    holer.mUnloadIv.setImageResource(R.drawable.icon_up_load);
                                    holer.mUnLoadLinearLayout.setTag(R.id.tag_upload, mContext.getString(R.string.upload));
                                }
                                break;
                        }
                        holer.mHasUnloadView.setVisibility(View.GONE);
                        holer.mTipView.setVisibility(View.GONE);
                    } else {
                        // Taken-down book: the tip icon is shown, and the has-unload marker is
                        // hidden while a transfer is waiting, paused or running.
                        switch (item.getLoadState()) {
                            case 0:
                            case 1:
                            case 2:
                                holer.mHasUnloadView.setVisibility(View.GONE);
                                break;

                            default:
                                // With bookStatus 0 the marker and overlay are shown, and upload
                                // is enabled only after the book has been read; unread, it stays
                                // disabled with the has_unload label. Any other bookStatus enables
                                // upload and hides the marker.
                                if(item.getBookStatus() == 0) {
                                    holer.mHasUnloadView.setVisibility(View.VISIBLE);
                                    holer.mGrayBgView.setVisibility(View.VISIBLE);
                                    if (item.hasRead()) {
                                        holer.mUnLoadLinearLayout.setEnabled(true);
                                        holer.mUnLoadView.setText(mContext.getString(R.string.upload));
                                        holer.mUnloadIv.setImageResource(R.drawable.icon_up_load);
                                        holer.mUnLoadLinearLayout.setTag(R.id.tag_upload, mContext.getString(R.string.upload));
                                    } else {
                                        holer.mUnLoadLinearLayout.setEnabled(false);
                                        holer.mUnLoadView.setText(mContext.getString(R.string.has_unload));
                                        holer.mUnloadIv.setImageResource(R.drawable.select_btn_diy_unload);
                                    }
                                } else {
                                    holer.mUnLoadLinearLayout.setEnabled(true);
                                    holer.mUnLoadView.setText(mContext.getString(R.string.upload));
                                    holer.mUnloadIv.setImageResource(R.drawable.icon_up_load);
                                    holer.mUnLoadLinearLayout.setTag(R.id.tag_upload, mContext.getString(R.string.upload));
                                    holer.mHasUnloadView.setVisibility(View.GONE);
                                }
                                break;

                        }
                        holer.mTipView.setVisibility(View.VISIBLE);
                    }
                    // Runs last, so it overrides the enabled state set above. For -4, 3 and -1
                    // edit and download are enabled, and unload only gets full alpha. Any other
                    // state, such as -5 or 2, disables and dims all three, even if unload was
                    // enabled above.
                    switch (item.getLoadState()) {
                        case -4:
                        case 3:
                        case -1:
                            holer.mUnLoadLinearLayout.setAlpha(1.0f);
                            holer.mEditView.setEnabled(true);
                            holer.mEditView.setAlpha(1.0f);
                            holer.mDownloadLinearLayout.setEnabled(true);
                            holer.mDownloadLinearLayout.setAlpha(1.0f);
                            break;

                        default:
                            holer.mUnLoadLinearLayout.setEnabled(false);
                            holer.mUnLoadLinearLayout.setAlpha(0.5f);
                            holer.mEditView.setEnabled(false);
                            holer.mEditView.setAlpha(0.5f);
                            holer.mDownloadLinearLayout.setEnabled(false);
                            holer.mDownloadLinearLayout.setAlpha(0.5f);
                            break;
                    }
                    // Only states 3 and -4 read as downloaded, with the go-read icon; every other
                    // state shows the plain download label.
                    if (item.getLoadState() == 3
                            || item.getLoadState() == -4) {
                        holer.mDownloadView.setText(mContext.getString(R.string.state_downloaded));
                        holer.mBookState.setImageResource(R.drawable.icon_go_read_blue);
                    } else {
                        holer.mDownloadView.setText(mContext.getString(R.string.btn_download));
                        holer.mBookState.setImageResource(R.drawable.icon_download_blue);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // The footer shows either a loading row or a no-more row, chosen by mIsEndPage.
            FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            if (mIsEndPage) {
                footerHolder.loadingView.setVisibility(View.GONE);
                footerHolder.noMoreView.setVisibility(View.VISIBLE);
            } else {
                footerHolder.loadingView.setVisibility(View.VISIBLE);
                footerHolder.noMoreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The footer position is mList.size(); it only occurs when getItemCount has added the extra
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == mList.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * One extra row is counted for the footer when mShowFooterView is set; otherwise the count is
     * exactly the list size.
     */
    @Override
    public int getItemCount() {
        if (mShowFooterView) {
            return mList.size() + 1;
        } else {
            return mList.size();
        }
    }

    /**
     * Caches the row's views once per holder, so binding does no lookups; the adapter reads these
     * private fields directly, which Java allows from the enclosing class. date1, date2 and date3
     * hold the title, size and publisher views.
     */
    public class BookItemViewHoler extends RecyclerView.ViewHolder {
        private ImageView img = null;
        private TextView date1 = null;
        private TextView date2 = null;
        private TextView date3 = null;
        private TextView txtDesc = null;
        private LinearLayout mDownloadLinearLayout = null;
        private ImageView mBookState = null;
        private Button mDownloadView = null;
        private CircleProgress mUploadProgress = null;
        private FrameLayout mFrameUploadView = null;
        private TextView uploadStateView = null;
        private Button mUnLoadView = null;
        private ImageView mUnloadIv = null;
        private LinearLayout mUnLoadLinearLayout = null;
        private LinearLayout mDelView = null;
        private LinearLayout mEditView = null;
        private ImageView mTipView = null;
        private ImageView mHasUnloadView = null;
        private View mGrayBgView = null;
        private ImageView mLoadTypeView = null;
        public BookItemViewHoler(View convertView) {
            super(convertView);
            img = (ImageView) convertView.findViewById(R.id.book_icon);
            date1 = (TextView) convertView.findViewById(R.id.scan_book_title);
            date2 = (TextView) convertView.findViewById(R.id.scan_book_size);
            date3 = (TextView) convertView.findViewById(R.id.scan_book_press);
            txtDesc = (TextView) convertView.findViewById(R.id.scan_book_desc);
            // CENTER_CROP is set once here, so every cover bound to this holder keeps it, local
            // drawable or remote image alike.
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mDownloadLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_download);
            mDownloadView = (Button) convertView.findViewById(R.id.btn_download);
            mFrameUploadView = (FrameLayout) convertView.findViewById(R.id.fl_upload_progress);
            mUploadProgress = (CircleProgress) convertView.findViewById(R.id.progressBar);
            uploadStateView = (TextView) convertView.findViewById(R.id.tv_book_state);
            mUnLoadLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_unload);
            mBookState = (ImageView) convertView.findViewById(R.id.iv_book_state);
            mUnLoadView = (Button) convertView.findViewById(R.id.btn_unload);
            mUnloadIv = (ImageView) convertView.findViewById(R.id.iv_unload);
            mDelView = (LinearLayout) convertView.findViewById(R.id.ll_del);
            mEditView = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            mTipView = (ImageView) convertView.findViewById(R.id.iv_tip);
            mHasUnloadView = (ImageView) convertView.findViewById(R.id.iv_has_unload);
            mGrayBgView = convertView.findViewById(R.id.view_gray_bg);
            mLoadTypeView = (ImageView) convertView.findViewById(R.id.iv_loadtype);
        }
    }

    /**
     * Holds the footer's loading and no-more groups, which onBindViewHolder toggles.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup loadingView;
        public ViewGroup noMoreView;
        public FooterViewHolder(View convertView) {
            super(convertView);
            loadingView = (ViewGroup) convertView.findViewById(R.id.rl_loading);
            noMoreView = (ViewGroup) convertView.findViewById(R.id.rl_noMore);
        }
    }

    /**
     * Every click is first filtered by MoreClickPreventUtil.isDoubleClick; then the row is found
     * from the view's tag and the branch is chosen from the view id.
     */
    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // The tag is the Integer stored during binding, turned back into a position through its
        // string form; it indexes mList as it stood at the last bind.
        int index = Integer.parseInt(v.getTag().toString());
        final DIYBook diyBook = this.mList.get(index);
        // Every click, whatever its target, overwrites the book's publisher ID with the signed-in
        // user's id as a string before any branch runs.
        diyBook.setBookPublisherID(String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID()));
        int id = v.getId();
        // Cover, gray overlay and progress ring: below 100 percent the tap toggles the transfer,
        // download for loadType 1 and upload for any other type, and at 100 or more it opens the
        // book. For example 40 percent with loadType 2 and state 2 pauses the upload.
        if (id == R.id.book_icon || id == R.id.view_gray_bg || id == R.id.fl_upload_progress) {
            if (diyBook.getDownloadPercent() < 100) {
                if (diyBook.getLoadType() == 1) {
                    clickDownloadEvent(index);
                } else {
                    clickUploadEvent(index);
                }
            } else {
                clickItemEvent(index);
            }
        } else if (id == R.id.ll_unload) {
            // The unload control's keyed tag holds the upload or unload string set during binding.
            // When it equals upload, the click opens the upload screen; any other value, null
            // included, opens the take-down dialog.
            if (mContext.getString(R.string.upload).equals(v.getTag(R.id.tag_upload))) {
                if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
                    MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.network_error));
                    return;
                } else {
                    // The review state is read from the Book stored in the database, not from the
                    // list item; state -4 there blocks the upload with a toast.
                    Book book = MXRDBManager.getInstance(mContext).getBook(diyBook.getBookGUID());
                    if (book.getLoadState() == -4) {
                        MethodUtil.getInstance().showToastNoTitle(mContext, mContext.getString(R.string.audit_no_upload), 3000);
                        return;
                    }
                    Intent intent = new Intent(mContext, DIYUploadActivity.class);
                    intent.putExtra("book_data", book);
                    // The item is kept as mUploadDiyBook and its loadType set to 2 before the
                    // screen starts, so later taps on its progress views route to
                    // clickUploadEvent.
                    setUploadDiyBook(diyBook);
                    diyBook.setLoadType(2);
                    ((Activity)mContext).startActivityForResult(intent, 1);
                }
            } else {
                // Take-down confirm: the request is sent only when bookStatus is 1; with any other
                // status the dialog just closes.
                final MaterialDialog unLoadDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
                unLoadDialog.setContent(R.string.unload_book);
                unLoadDialog.setActionButton(DialogAction.POSITIVE, mContext.getResources().getString(R.string.unload));
                unLoadDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        if (diyBook.getBookStatus() == 1) {
                            unloadBook(diyBook);
                        }
                        unLoadDialog.dismiss();
                    }
                });
                unLoadDialog.setActionButton(DialogAction.NEGATIVE, mContext.getResources().getString(R.string.cancel_message));
                unLoadDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        unLoadDialog.dismiss();
                    }
                });
                unLoadDialog.show();
            }
        } else if (id == R.id.ll_download) {
            // Download button: a book at 0 percent gets existence_state 3 and is queued, so the
            // next bind applies the existence_state 3 rules to it; any other percent opens the
            // book instead.
            DataStatistics.getInstance(mContext).clickCircularButtonDownload();
            if(diyBook.getDownloadPercent() == 0) {
                diyBook.setExistence_state(3);
                startDownload(diyBook);
            } else {
                clickItemEvent(index);
            }
        } else if (id == R.id.ll_edit) {
            // Edit opens the book the same way as tapping a finished row.
            clickItemEvent(index);
        }  else if (id == R.id.ll_del) {
            // Delete: returnCoin is reset for each new dialog, and the dialog is shown before its
            // text and buttons are set. An upload (loadType 2) that is running or paused gets its
            // own message and sets returnCoin; state -4 gets the review message; every other state
            // gets the generic delete text.
            returnCoin = false;
            final MaterialDialog delDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
            delDialog.show();
            switch (diyBook.getLoadState()) {
                case 2:
                    if (diyBook.getLoadType() == 2) {
                        delDialog.setContent(R.string.del_uploading);
                        delDialog.setActionButton(DialogAction.POSITIVE, mContext.getResources().getString(R.string.delete));
                        delDialog.setActionButton(DialogAction.NEGATIVE, mContext.getResources().getString(R.string.cancel_message));
                        // returnCoin is one adapter-wide field, not one per dialog. It is set here
                        // for an uploading book. Opening a delete dialog, its cancel button,
                        // cancelling an upload, or a successful response in ctrlUploadToCancel or
                        // cancelUpload clears it.
                        returnCoin = true;
                    } else {
                        delDialog.setContent(R.string.new_delete_message);
                        delDialog.setActionButton(DialogAction.POSITIVE, mContext.getResources().getString(R.string.delete_yes));
                        delDialog.setActionButton(DialogAction.NEGATIVE, mContext.getResources().getString(R.string.delete_no));
                    }
                    break;

                case 1:
                    if (diyBook.getLoadType() == 2) {
                        delDialog.setContent(R.string.del_pause);
                        delDialog.setActionButton(DialogAction.POSITIVE, mContext.getResources().getString(R.string.delete));
                        delDialog.setActionButton(DialogAction.NEGATIVE, mContext.getResources().getString(R.string.cancel_message));
                        returnCoin = true;
                    } else {
                        delDialog.setContent(R.string.new_delete_message);
                        delDialog.setActionButton(DialogAction.POSITIVE, mContext.getResources().getString(R.string.delete_yes));
                        delDialog.setActionButton(DialogAction.NEGATIVE, mContext.getResources().getString(R.string.delete_no));
                    }
                    break;

                case -4:
                    delDialog.setContent(R.string.del_audit);
                    delDialog.setActionButton(DialogAction.POSITIVE, mContext.getResources().getString(R.string.delete));
                    delDialog.setActionButton(DialogAction.NEGATIVE, mContext.getResources().getString(R.string.cancel_message));
                    break;

                default:
                    delDialog.setContent(R.string.new_delete_message);
                    delDialog.setActionButton(DialogAction.POSITIVE, mContext.getResources().getString(R.string.delete_yes));
                    delDialog.setActionButton(DialogAction.NEGATIVE, mContext.getResources().getString(R.string.delete_no));
                    break;
            }
            // Handlers depend on existence_state. With 1 the book is cleared locally, through
            // ctrlUploadToCancel when returnCoin is set, so removal waits for its response. With 2
            // or 3 the server delete runs, and cancelUpload is sent alongside it when returnCoin
            // is set. Other values attach no listeners here.
            switch (diyBook.getExistence_state()) {
                case 1:
                    delDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MoreClickPreventUtil.isDoubleClick()) {
                                return;
                            }
                            // With returnCoin true, the row goes only after ctrlUploadToCancel
                            // gets a successful response; without a network it shows a toast and
                            // nothing is deleted.
                            if(returnCoin) {
                                ctrlUploadToCancel(diyBook.getBookGUID(), index);
                            } else {
                                deleteLocal(diyBook.getBookGUID(), index);
                            }
                            delDialog.dismiss();
                        }
                    });
                    delDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MoreClickPreventUtil.isDoubleClick()) {
                                return;
                            }
                            returnCoin = false;
                            delDialog.dismiss();
                        }
                    });
                    break;

                case 2:
                case 3:
                    delDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MoreClickPreventUtil.isDoubleClick()) {
                                return;
                            }
                            // cancelUpload and deleteDiyBook are queued back to back, and neither
                            // waits for the other's response.
                            if (returnCoin) {
                                cancelUpload(diyBook);
                            }
                            deleteDiyBook(diyBook, index);
                            delDialog.dismiss();
                        }
                    });
                    delDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MoreClickPreventUtil.isDoubleClick()) {
                                return;
                            }
                            returnCoin = false;
                            delDialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
        } else if(id == R.id.iv_tip) {
            // Tip icon: shows the book's take-down cause, or empty text when none is set, in a
            // dialog that back presses and outside taps do not close. Its positive button opens
            // the dialer with a fixed support number.
            String message;
            if (!TextUtils.isEmpty(diyBook.getBookUnderCause())) {
                message = diyBook.getBookUnderCause();
            } else {
                message = "";
            }
            MaterialDialogUtil.getDialogCtrlView(mContext)
                    .getBuilder()
                    .cancelable(false)
                    .title(mContext.getResources().getString(R.string.contact_title))
                    .titleGravity(GravityEnum.CENTER)
                    .content(message)
                    .positiveText(mContext.getResources().getString(R.string.detail))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            try {
                                // ACTION_DIAL only fills in the dialer and places no call; the
                                // catch covers devices with no app that handles it.
                                Intent intent1 = new Intent("android.intent.action.DIAL", Uri.parse("tel:400-0000-000"));
                                mContext.startActivity(intent1);
                            } catch (ActivityNotFoundException e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .negativeText(mContext.getResources().getString(R.string.cancel_message))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * 点击下载事件
     */
    public void clickDownloadEvent(int id) {
        // id is a list position; an empty list or a position past the end returns without action.
        if(mList.isEmpty() || id >= mList.size()) {
            return;
        }
        final DIYBook diyBook = mList.get(id);
        if (diyBook == null)
            return;
        switch (diyBook.getLoadState()) {
            case 0: // 等待
            case 1: // 暂停
                // The model moves to state 2 before the network check, whatever its outcome, and
                // nothing here rebinds the row. The download manager is told to resume only on
                // Wi-Fi, or from the no-Wi-Fi dialog's callback.
                diyBook.setLoadState(2);
                final NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
                if (networkInfo == null) {
                    MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
                } else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    ((BooksActivity)mContext).dismissDialog();
                    // Off Wi-Fi the activity's own dialog is dismissed first, and the resume is
                    // deferred to the no-Wi-Fi dialog's callback.
                    MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(diyBook.getBookGUID(), true);
                        }
                    });
                } else {
                    MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(diyBook.getBookGUID(), true);
                }
                break;

            case 2: //下载中
                // Running download: the model goes to paused (1) and the download manager is told
                // to pause.
                diyBook.setLoadState(1);
                MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(diyBook.getBookGUID(), true);
                break;

            default:
                break;
        }
    }

    /**
     * 上传的点击事件
     */
    private void clickUploadEvent(int id) {
        // Same position guard as clickDownloadEvent.
        if(mList.isEmpty() || id >= mList.size()) {
            return;
        }

        final DIYBook diyBook = mList.get(id);
        if (diyBook == null)
            return;
        switch (diyBook.getLoadState()) {
            case 0: // 等待
            case 1: // 暂停
                // Unlike clickDownloadEvent, the model's state is not changed here; resuming is
                // left to the upload manager, gated by the same network and Wi-Fi checks.
                NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
                if (networkInfo == null) {
                    MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
                } else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    ((BooksActivity)mContext).dismissDialog();
                    MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            MxrUploadManger.getInstance().ctrlPauseOrWaitToUpload(diyBook.getBookGUID());
                        }
                    });
                } else {
                    MxrUploadManger.getInstance().ctrlPauseOrWaitToUpload(diyBook.getBookGUID());
                }
                break;

            case 2: //上传中
                // Running upload: it is paused and the list rebound first. A dialog then offers to
                // cancel, or to resume through ctrlPauseOrWaitToUpload, the same call the waiting
                // and paused branch uses; outside taps do not close it.
                diyBook.setLoadState(1);
                MxrUploadManger.getInstance().ctrlUploadToPause(diyBook.getBookGUID());
                notifyDataSetChanged();
                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                        .canceledOnTouchOutside(false)
                        .content(R.string.upload_content_cancel)
                        .contentColor(mContext.getResources().getColor(R.color.black_1))
                        .positiveText(mContext.getResources().getText(R.string.upload_cancel))
                        .positiveColor(mContext.getResources().getColor(R.color.black_1))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // returnCoin is cleared first, so the book stays in the list and
                                // is marked complete rather than removed.
                                returnCoin = false;
                                ctrlUploadToCancel(diyBook.getBookGUID(), id);
                            }
                        })
                        .negativeText(mContext.getResources().getString(R.string.upload_pause))
                        .negativeColor(mContext.getResources().getColor(R.color.black_1))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                MxrUploadManger.getInstance().ctrlPauseOrWaitToUpload(diyBook.getBookGUID());
                            }
                        });

                MaterialDialog dialog = builder.build();
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 点击整个条目的事件
     */
    public void clickItemEvent(int index) {
        // Opens a book. After the same position guard, the item is marked read and its create time
        // set to now, in the model and in the database by GUID, before it is converted to a Book
        // and handed to ARUtil. The read mark shows on the next bind, since nothing is rebound
        // here.
        if (mList.isEmpty()
                || index >= this.mList.size())
            return;
        DIYBook diyBook = mList.get(index);
        if (diyBook == null)
            return;

        diyBook.setHasRead(true);
        String time = MethodUtil.getInstance().getCurrentTime();
        diyBook.setBookCreateTime(time);
        MXRDBManager.getInstance(mContext).updateCreateTimeForBook(diyBook.getBookGUID(), time);

        Book book = ConversionUtils.DIYBookToBook(diyBook);
        ARUtil.getInstance().openBook(book, mContext);

    }

    /**
     * Local removal: database rows and data go first, then the download manager entry, then the
     * list entry by position. The int argument picks List.remove(int), unlike the reference
     * removal in deleteDiyBook. An emptied list switches EditBooksActivity to its empty view, and
     * a BusShelfChange is posted on OttoBus.
     */
    private void deleteLocal(String guid, int id) {
        DBBookShelfManager.getInstance().deleteBookAndData(mContext, guid);
        MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(guid, false);
        mList.remove(id);
        if(mList.size() == 0) {
            ((EditBooksActivity)mContext).setNoDiyBookViewVisible();
        }
        notifyDataSetChanged();
        OttoBus.getInstance().post(new BusShelfChange());
    }

    public DIYBook getUploadDiyBook() {
        return mUploadDiyBook;
    }

    public void setUploadDiyBook(DIYBook diyBook) {
        this.mUploadDiyBook = diyBook;
    }

    /**
     * Only turns the footer on; the caller must notify the adapter for the extra row to appear.
     */
    public void setShowFooterView() {
        this.mShowFooterView = true;
    }

    /**
     * 开始下载
     */
    private void startDownload(DIYBook mBook) {
        // bookStatus 2 first fetches and stores the file list through getBookDownloadBefore, which
        // queues the download itself after parsing; any other status is queued at once.
        Book bookDownload = ConversionUtils.DIYBookToBook(mBook);
        if(mBook.getBookStatus() == 2) {
            getBookDownloadBefore(bookDownload);

        } else {
            MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(bookDownload, false, 0);
        }
    }

    /**
     * 我的diy书籍下载链接接口
     */
    public void getBookDownloadBefore(final Book bookDownload) {
        // Fetches a DIY book's details by GUID, stores its file list, then queues the download. An
        // error response, a JSONException or a network error queues nothing and shows no message
        // from here.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObject) {
                if (ResponseHelper.isErrorResponse(responseObject, mContext)) {
                    return;
                }
                // The Body field is passed through Cryption.decryption and the result parsed as
                // one JSON object; a parse failure lands in the catch below.
                String body = responseObject.optString("Body");
                String decryptBook = Cryption.decryption(body);
                try {
                    JSONObject book = new JSONObject(decryptBook);

                    // Fallback for a missing createDate: the current time in an unpadded pattern,
                    // so hour 9, minute 5 and second 7 give 9:5:7.
                    final String SIMPLE_TIME_PARTTEN = "yyyy-MM-dd H:m:s";
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            SIMPLE_TIME_PARTTEN, Locale.CHINA);
                    String defTime = formatter.format(new Date(System.currentTimeMillis()));

                    ResBookInfo bookInfo = new ResBookInfo();
                    bookInfo.setBookGuid(JSONObjectHelper.optString(book, "bookGuid"));
                    bookInfo.setBarCode(JSONObjectHelper.optString(book, "barCode"));
                    bookInfo.setBookName(JSONObjectHelper.optString(book, "bookName"));
                    String time = book.optString("createDate", defTime);
                    bookInfo.setCreateTime(time);
                    String iconUrl = JSONObjectHelper.optString(book, "bookIconUrl");
                    bookInfo.setBookIconUrl(iconUrl);
                    // totalSize defaults to 0 when missing.
                    bookInfo.setTotalSize(book.optLong("totalSize", 0));
                    bookInfo.setBookType(JSONObjectHelper.optString(book, "bookType"));
                    String publishID = JSONObjectHelper.optString(book, "publisher");
                    bookInfo.setPublishID(publishID);

                    String markersURL = JSONObjectHelper.optString(book, "MarkersURL");
                    if (!TextUtils.isEmpty(markersURL)) {
                        markersURL = markersURL.substring(0, markersURL.lastIndexOf("/") + 1);
                        bookInfo.setFileUrl(markersURL);
                    }

                    ArrayList<ResFile> resFileList = new ArrayList<ResFile>();
                    ResFile resFile = null;
                    // Each fileList entry becomes a ResFile whose name and URL are both the
                    // fileName. Entries with an empty name are skipped, and missing size, type and
                    // state default to 0.
                    JSONObject bookModel = book.optJSONObject("bookModel");
                    if (bookModel != null) {
                        JSONArray fileListModels = bookModel.optJSONArray("fileList");
                        if (fileListModels != null
                                && fileListModels.length() > 0) {
                            for (int i = 0; i < fileListModels.length(); i++) {
                                // getJSONObject throws when an entry is not an object; that ends
                                // the whole response in the catch before the download is queued.
                                JSONObject fileListModel = fileListModels.getJSONObject(i);
                                String fileUrl = fileListModel.optString("fileName");
                                if (TextUtils.isEmpty(fileUrl)) {
                                    continue;
                                }
                                String md5 = fileListModel.optString("fileMD5");
                                long fileSize = fileListModel.optLong("fileSize");
                                int fileState = fileListModel.optInt("fileState", 0);
                                int fileType = fileListModel.optInt("fileType");

                                resFile = new ResFile();
                                resFile.setFileName(fileUrl);
                                resFile.setUrl(fileUrl);
                                resFile.setMd5(md5);
                                resFile.setSize(fileSize);
                                resFile.setFileType(fileType);
                                resFile.setFileState(fileState);
                                resFileList.add(resFile);
                            }
                        }
                    }

                    bookInfo.setResFileList(resFileList);
                    // The file list is saved under the book GUID only when convert2Json returns
                    // text; the download is queued either way.
                    MXRFileListManager mxrFileListManager = new MXRFileListManager();
                    String strBookInfo = mxrFileListManager.convert2Json(bookInfo, true);
                    if (!TextUtils.isEmpty(strBookInfo)) {
                        mxrFileListManager.saveFileList(mContext, bookInfo.getBookGuid(), strBookInfo);
                    }

                    MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(bookDownload, false, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Network failures are ignored: nothing is queued or shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        // GET with the book GUID appended to GET_BOOK_DIY_VERIFY plus a fixed version query; no
        // body is sent.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DIY_VERIFY + bookDownload.getGUID() + "?version=a_2019", null, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Server delete of a DIY book. It stops with a toast when there is no network. On success the
     * list item is removed, along with its local data and download entry for existence_state 3; an
     * error response shows get_resource_error and a network error is only logged.
     */
    private void deleteDiyBook(final DIYBook diyBook, final int position) {
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error),
                    Toast.LENGTH_LONG);
            return;
        }

        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.DELETE_DIYBOOK,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        if (ResponseHelper.isErrorResponse(responseObject, mContext)) {
                            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.get_resource_error), Toast.LENGTH_SHORT);
                            return;
                        }
                        // Local data and the download entry are cleared only for existence_state
                        // 3; other books are only dropped from the list.
                        if (diyBook.getExistence_state() == 3) {
                            DBBookShelfManager.getInstance().deleteBookAndData(mContext, diyBook.getBookGUID());
                            MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(diyBook.getBookGUID(), false);
                        }

                        // The book is removed by reference, so earlier removals that shift the
                        // list do not affect which entry goes.
                        mList.remove(diyBook);
                        // An emptied list switches EditBooksActivity to its no-book view before
                        // the rebind.
                        if(mList.size() == 0) {
                            ((EditBooksActivity) mContext).setNoDiyBookViewVisible();
                        }
                        notifyDataSetChanged();
                        OttoBus.getInstance().post(new BusShelfChange());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        }) {
            // Volley calls getBody when sending, so the body is built from the values current at
            // that moment: bookGUID and mUserId as a string, passed through encryptionBody.
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("bookGUID", diyBook.getBookGUID());
                map.put("userID", String.valueOf(mUserId));
                return encryptionBody(map);
            }
        };

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Takes a book down on the server. On success only bookStatus is set to 0 and the list
     * rebound. For example with existence_state 2, not taken down and bookStatus 1, the unload
     * button was enabled; after the rebind it is disabled and dimmed.
     */
    private void unloadBook(final DIYBook diyBook) {
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error),
                    Toast.LENGTH_LONG);
            return;
        }

        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.UNLOAD_DIYBOOK,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        if (ResponseHelper.isErrorResponse(responseObject, mContext)) {
                            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.get_resource_error), Toast.LENGTH_SHORT);
                            return;
                        }

                        diyBook.setBookStatus(0);

                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("bookGUID", diyBook.getBookGUID());
                map.put("userID", String.valueOf(mUserId));
                return encryptionBody(map);
            }
        };

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Cancels an upload on the server for the given GUID and position. On success the upload
     * manager drops the item and returnCoin decides the rest: true deletes the book locally and
     * clears the flag, false marks the item state 3 at 100 percent, shown on the next bind since
     * nothing is rebound here. An error response changes nothing.
     */
    private void ctrlUploadToCancel(final String guid, final int index) {
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error),
                    Toast.LENGTH_LONG);
            return;
        }

        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.DIY_UPLOAD_CANCEL_COIN,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        if(ResponseHelper.isErrorResponse(responseObject, mContext)) {
                            return;
                        }
                        MxrUploadManger.getInstance().ctrlRemoveItem(guid);
                        if(returnCoin) {
                            deleteLocal(guid, index);
                            returnCoin = false;
                        } else {
                            // index is the position captured when the dialog opened; it must still
                            // point at the same book when the response arrives.
                            mList.get(index).setLoadState(3);
                            mList.get(index).setDownloadPercent(100);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // userID goes in as the number getLoginUserID returns at send time, whereas
                // deleteDiyBook and unloadBook send mUserId as a string.
                map.put("userID", MXRDBManager.getInstance(mContext).getLoginUserID());
                map.put("bookGUID", guid);
                return encryptionBody(map);
            }
        };

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Sends the same cancel request as ctrlUploadToCancel, but its success only clears returnCoin;
     * removing the book is left to deleteDiyBook, which the delete dialog queues right after it.
     */
    private void cancelUpload(final DIYBook diyBook) {
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error),
                    Toast.LENGTH_LONG);
            return;
        }

        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.DIY_UPLOAD_CANCEL_COIN,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        if(ResponseHelper.isErrorResponse(responseObject, mContext)) {
                            return;
                        }
                        returnCoin = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("userID", MXRDBManager.getInstance(mContext).getLoginUserID());
                map.put("bookGUID", diyBook.getBookGUID());
                return encryptionBody(map);
            }
        };

        VolleyManager.getInstance().addRequest(request);
    }
}
