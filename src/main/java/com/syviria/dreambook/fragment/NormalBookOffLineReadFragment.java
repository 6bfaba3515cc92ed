/*
 * Runs offline reading of a book's marker pages, plus the pages a user has added to a marker page,
 * which are grouped in a CustomMarker. It also handles lock and unlock, course-test gating, a
 * chapter catalog, a teacher's page deletion and a continuous-read mode. Navigation entry points
 * (flipToNext/flipToPrevious, onPagePositionSelected, onItemClick, onActivityResult) change
 * currentIndex and customMarker. Then playOpenCloseAnimation, updatePage and
 * computeBallPosition/refreshPage show the page, and getCurrentPageIndex turns the position into a
 * slot in the scrolling photo strip. State is shared with the superclass and activity:
 * currentIndex, photos, marker, the layer flags and lockedMarkerIndex. onCreateView registers a
 * broadcast receiver and a load listener, which onDestroyView releases, and saves the read index
 * between sessions.
 */
package com.syviria.dreambook.fragment;

import com.syviria.dreambook.util.MXRFileListManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.collection.CollectionManager;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BaseARActivity;
import com.syviria.dreambook.activity.FlashCardsActivity;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.oldapp.dreambook.activity.TestTipActivity;
import com.syviria.dreambook.callback.unlock.BookUnlockListener;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.CustomMarker;
import com.syviria.dreambook.model.CustomMarkers;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.knowledgetree.UnlockTestUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MxrLoadPageManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.task.BookDownloadTask;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.view.widget.CatalogPopupWindow;
import com.syviria.dreambook.view.FaceRecordView;
import com.syviria.dreambook.view.widget.MattingView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

public class NormalBookOffLineReadFragment extends OffLineReadFragment implements View.OnClickListener,
        MxrLoadPageManager.LoadPageListener, CatalogPopupWindow.ItemClick {
    private final String defaultLogFileName = "/reading_log.json";
    /**
     * Joined straight onto activity.getBookPath() when the read index is restored in onCreateView
     * and saved in onDestroyView, so it has to start with a path separator.
     */
    protected String readingLogFileName = "/reading_log.json";

    protected View offlineMxbLayout = null;
    protected View deleteHideLayout = null;
    protected ImageView arrowDeleteHide = null;

    protected View defaultLayout = null;
    private View defaultIconView = null;
    private TextView defaultLabel;

    protected View customLayout = null;
    private View customIconView = null;
    private TextView customLabel;

    protected View placeholderView = null;

    private LinearLayout numberContainer = null;

    private MaterialProgressBar loadProgressBar;

    protected ImageView continueReadButton = null;
    protected ImageView continueReadButton1 = null;
    private ImageView readThroughView = null;

    /**
     * True while continuous reading runs; isFlipEnabled returns it, and setContinueReading changes
     * it only when continueReadButton exists.
     */
    private boolean continueReading = false;

    /**
     * Records which layer's button continuous reading clicked last, so that hiding that layer
     * (toggleDefaultMarkers, onBeforeSwitch) stops reading.
     */
    private enum ReadMode {
        DEFAULT, UGC, STOP
    }

    /**
     * Index into button3DViews of the next button onEnterEdit will click; it goes back to 0 when
     * reading starts, stops or runs past the last button.
     */
    private int playIndex = 0;

    private FrameLayout faceRecordParent = null;
    private FaceRecordView faceRecordView = null;

    private CatalogPopupWindow chapterPopup = null;

    protected View cardAnswerParent = null;

    /**
     * The CustomMarker of the current marker page, or null when that page has no added pages. Its
     * current add index is 0 for the marker page itself and n ≥ 1 for the nth added page. It is
     * set by onPageIndexChanged, created on the first onPathChanged, and cleared by
     * resetCustomMarker or once its last added page is deleted.
     */
    private CustomMarker customMarker = null;

    /**
     * 解锁遮罩
     */
    private View lockPageView = null;

    /**
     * Course whose test the practice button opens; set from the current page's course in
     * showCommentDialog and updatePage.
     */
    private CardCourse practiceCourse;

    /**
     * Course kept across the login screen (request code 4), so that onActivityResult can start its
     * test once login succeeds.
     */
    private CardCourse pendingPracticeCourse;

    private View practiceButton;

    /**
     * Filled from XMLParse in bindViews; later methods call size() and get() on it, so they must
     * run after bindViews.
     */
    ArrayList<CardCourse> cardCourses;

    private ReadMode readMode = ReadMode.STOP;

    /**
     * Highest progress reported so far for each download name, used by pageLoad to keep the bar
     * from moving back when a lower value comes in.
     */
    private ArrayMap<String, Float> progressMap = new ArrayMap<String, Float>();

    private View emergencyDeleteView;

    /**
     * Set when updatePage has to show the unlock dialog; onResume shows the dialog again once and
     * then clears the flag.
     */
    private boolean unlockPending = false;
    private ScanUnlockReceiver unlockReceiver;

    /**
     * 显示加载进度条
     */
    private void fitPageToView() {
        // Resets the download bar to 0 and shows it; onResponseTracked calls this when it starts
        // fetching the current page, and pageLoad then moves the bar forward.
        if (loadProgressBar != null) {
            loadProgressBar.setProgress(0);
            loadProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showFeedbackBalloon() {
        // Hides the download bar; called when the page files exist, when the download completes,
        // or when errCode is not positive.
        if (loadProgressBar != null) {
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    private boolean playOpenCloseAnimation() {
        // Shows the page at currentIndex with customMarker's current added page selected. photos
        // must hold currentIndex. A card page index with no '-' is a marker page (e.g. "12"); an
        // added page such as "12-3" is skipped. The book GUID is collected once each time a new
        // plain index differs from pendingCardIndex.
        String pageIndex = photos.get(currentIndex).getCardPageIndex();
        if (!pageIndex.contains("-")) {
            if (pendingCardIndex != Integer.parseInt(pageIndex) && activity != null) {
                CollectionManager.getInstance().collect(activity.getGUID());
                pendingCardIndex = Integer.parseInt(pageIndex);
            }
        }

        // With no customMarker the only work is the collection step above, and the result is true.
        // The callers then fall back to their normal refresh.
        if (customMarker != null) {
            // At the left margin the marker's own page is shown, so updatePage runs its lock and
            // course checks and its result is returned.
            if (customMarker.isScrollLeftMargin()) {
                return updatePage();
            }
            showCommentDialog();

            PageMarker pageMarker = customMarker.getPageMarkerByIndex();
            if (pageMarker == null) {
                return false;
            }
            // An added page is shown: page buttons are cleared and setNavigationEnabled(true)
            // brings up the control that deletes the added page.
            clearButtonViews();
            setNavigationEnabled(true);

            updateOpenCloseButton();

            ViewGroup container = getCurrentPhotoGroup();
            if (container == null) {
                return false;
            }

            // Moves the thumbnail highlight: the old indicator and parent go back to their plain
            // colours, then the current group's tv_photo_selected turns blue.
            if (selectedIndicator != null) {
                selectedIndicator.setBackgroundResource(R.color.book_percent_bg);
            }
            if (selectedParent != null) {
                selectedParent.setBackgroundResource(R.color.transparent);
            }

            if (container != null && container.getChildCount() > 0) {
                selectedIndicator = (TextView) container.findViewById(R.id.tv_photo_selected);
                selectedIndicator.setBackgroundResource(R.color.blue);
                selectedParent = container;
                selectedParent.setBackgroundResource(R.color.diy_select_color);
            }

            onPageChanged();
            if (activity != null) {
                // The added page's image comes from the PageMarker's URL for this book GUID and is
                // loaded as the page background.
                String path = pageMarker.getURL(activity.getGUID());
                loadBackground(path, false);
            }

            updateLayerVisibility();
            if (this instanceof CardOffLineReadFragment)
                ((CardOffLineReadFragment) this).refreshCardPage();
        }
        return true;
    }

    /**
     * Shows the emergency delete button unless the marker has a tracked event (key
     * "DE_EVENT_TRACKED+" plus marker ID) whose instance group has no actions; a missing event
     * also shows it.
     */
    private void updateEventVisibility(HashMap<String, BaseEvent> event_map, String curMarkerID) {
        BaseEvent baseEvent = event_map.get("DE_EVENT_TRACKED+" + curMarkerID);
        if (baseEvent == null || baseEvent.getInstanceGroup().getActions().size() != 0) {
            emergencyDeleteView.setVisibility(View.VISIBLE);
        } else {
            emergencyDeleteView.setVisibility(View.GONE);
        }
    }

    private void showCommentDialog() {
        // Picks the first course whose page list holds the custom marker's page index and shows
        // the practice button only if that course has test papers. If no course matches, the
        // previous practiceCourse stays in force.
        if (customMarker != null) {
            int customPageIndex = customMarker.getPageIndex();
            for (int i = 0; i < cardCourses.size(); i++) {
                CardCourse course = cardCourses.get(i);
                if (course.getPageIndexs().contains(customPageIndex)) {
                    practiceCourse = course;
                    break;
                }
            }
            if (practiceCourse != null && practiceCourse.getTestPaperCount() > 0) {
                practiceButton.setVisibility(View.VISIBLE);
            } else {
                practiceButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean openSuggestion() {
        // Steps back one marker page and returns false on page 0, which makes flipToPrevious stop.
        // onPageIndexChanged is given the target index. Only when the target page has a
        // customMarker does this method decrement currentIndex itself; the marker is then set to
        // its last added page, so flipping back enters those pages from the end. Example: from
        // index 3, with two added pages on page 2, the result is currentIndex 2 and add index 2.
        // Without a customMarker, currentIndex is left for the superclass flip.
        boolean ret = true;
        if (currentIndex == 0) {// it is the first page
            ret = false;
        } else {
            onPageIndexChanged(currentIndex - 1);
            // deal with ugc
            if (customMarker != null) {
                currentIndex--;
                customMarker.setCurrentAddPageIndex(customMarker
                        .getCurTotalNum());
            }
        }
        return ret;
    }

    private void loadPhotos() {
        // Backward flip used when the new position has a customMarker. The push-right animation's
        // start plays the flip sound, sets isFlipping and clears page views. Its end rebuilds
        // buttons for an added page, or refreshes the marker's own page, and then scrolls the
        // strip to the new slot.
        activity.resetState();

        Animation animationIn = AnimationUtils.loadAnimation(activity,
                R.anim.push_right_in);
        final Animation animationOut = AnimationUtils.loadAnimation(activity,
                R.anim.push_right_out);

        contentSwitcher.setInAnimation(animationIn);
        contentSwitcher.setOutAnimation(animationOut);

        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                activity.playAudio(R.raw.pageflip);
                isFlipping = true;
                clearPageViews();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (customMarker != null && !customMarker.isScrollLeftMargin()) {
                    computeBallPosition();
                } else {
                    refreshPage();
                }
                scrollView.scrollTo(pageWidth * getCurrentPageIndex(), 0);
                isFlipping = false;
            }
        });

        // If the page could not be shown (locked, blocked by a course test, missing view), the
        // animations are removed so the switcher changes with no animation.
        if (!playOpenCloseAnimation()) {
            contentSwitcher.setInAnimation(null);
            contentSwitcher.setOutAnimation(null);
            contentSwitcher.clearAnimation();
        }
    }

    private boolean finishPageFlip() {
        // Steps forward one marker page. On the last page it stops continuous reading in the
        // activity and returns false. currentIndex is incremented here only when the new page has
        // a customMarker, whose add index onPageIndexChanged has just set to 0.
        boolean ret = true;
        if (currentIndex == photos.size() - 1) {// it is the last page

            activity.stopContinueReadIfNeeded();
            ret = false;
        } else {
            onPageIndexChanged(currentIndex + 1);
            // deal with ugc
            if (customMarker != null) {
                currentIndex++;
            }
        }
        return ret;
    }

    private void showRubbish() {
        // Forward flip used when a customMarker exists. Unlike loadPhotos, the refresh and scroll
        // run straight away in hideRubbish rather than at the end of the animation, and the end
        // listener only clears isFlipping.
        activity.resetState();

        // 需要先进行Animation的设置
        Animation animationIn = AnimationUtils.loadAnimation(activity,
                R.anim.push_left_in);
        final Animation animationOut = AnimationUtils.loadAnimation(activity,
                R.anim.push_left_out);

        contentSwitcher.setInAnimation(animationIn);
        contentSwitcher.setOutAnimation(animationOut);

        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                activity.playAudio(R.raw.pageflip);
                isFlipping = true;
                clearPageViews();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                isFlipping = false;
            }
        });

        if (!playOpenCloseAnimation()) {
            contentSwitcher.setInAnimation(null);
            contentSwitcher.setOutAnimation(null);
            contentSwitcher.clearAnimation();
        }
        hideRubbish();
    }

    private void hideRubbish() {

        // Rebuilds buttons for an added page or refreshes the marker page, then scrolls to the new
        // slot.
        if (customMarker != null && !customMarker.isScrollLeftMargin()) {
            computeBallPosition();
        } else {
            refreshPage();
        }

        scrollView.scrollTo(pageWidth * getCurrentPageIndex(), 0);
        // During continuous reading, isFlipping is cleared and the next page is played after a 150
        // ms delay on the root view; otherwise isFlipping is cleared at once.
        if (activity.isContinueReading())
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFlipping = false;
                    activity.playNextPageContinueRead();
                }
            }, 150l);
        else
            isFlipping = false;
    }

    private void computeBallPosition() {
        // Used for added pages instead of refreshPage: clears the page's views and adds its
        // buttons again.
        clearPageViews();
        addPageButtons();
    }


    private void showLoginDialog() {
        // Opens LoginActivity with request code 4; onActivityResult then starts the test for
        // pendingPracticeCourse.
        MaterialDialogUtil.getDialogBuilder(activity).cancelable(true)
                .content(getResources().getString(R.string.go_login_before_dotest))
                .positiveText(getResources().getString(R.string.go_to_login))
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        startActivityForResult(intent, 4);
                        activity.overridePendingTransition(R.anim.anim_login_up,
                                0);
                    }
                }).negativeText(getResources().getString(R.string.cancel)).show();
    }

    private void resetContinueRead() {
        // Starts continuous reading again from the first button of the page.
        playIndex = 0;
        onEnterEdit();
    }

    private void stopContinueRead() {
        // Does nothing when continueReadButton is absent; otherwise returns both continue icons to
        // the idle image, pauses audio and resets the button position.
        if (continueReadButton != null) {
            readMode = ReadMode.STOP;
            continueReadButton.setBackgroundResource(R.drawable.select_btn_continue_read);
            if (continueReadButton1 != null)
                continueReadButton1.setBackgroundResource(R.drawable.select_btn_continue_read);
            activity.pauseAudio();
            playIndex = 0;
        }
    }

    private void toggleDefaultMarkers() {
        // Toggles the default button layer. Hiding it while continuous reading is playing a
        // default button stops reading through onPageDisplayed. updateContinueButtons then
        // disables the continue buttons if both layers are now hidden.
        if (defaultLayerVisible) {
            if (isFlipEnabled()) {
                if (readMode == ReadMode.DEFAULT) {
                    onPageDisplayed();
                }
            }
            defaultLayerVisible = false;
            defaultParent.setVisibility(View.INVISIBLE);
            defaultIconView.setBackgroundResource(R.drawable.select_btn_default1);
            defaultLabel.setText(getString(R.string.display_message));
            updateContinueButtons(false);
        } else {
            defaultLayerVisible = true;
            defaultParent.setVisibility(View.VISIBLE);
            defaultIconView.setBackgroundResource(R.drawable.select_btn_default2);
            defaultLabel.setText(getString(R.string.hide_message));
            updateContinueButtons(true);
        }
    }

    /*
     * 显示书籍解锁对话框
     */
    private void showUnlockDialog() {
        // The fragment-tag check keeps a second BookUnlockDialog from being stacked. Continuous
        // reading is stopped first. Price and unlock type come from the database book or, failing
        // that, from the file-list book info; if neither exists both stay 0.
        if (getFragmentManager().findFragmentByTag("BookUnlockDialog") == null) {
            onPageDisplayed();
            MXRDBManager userManager = MXRDBManager.getInstance(activity);
            String curGuid = activity.getBookGuid();
            Book book = userManager.getBook(curGuid);

            double originPrice = 0.0;
            int unlockType = 0;
            if (book != null) {
                originPrice = book.getBookPrice();
                unlockType = book.getUnlockType();
            } else {
                MXRFileListManager f = new MXRFileListManager();
                ResBookInfo bookinfo = f.getBookInfo(activity, curGuid, false);
                if (bookinfo != null) {
                    originPrice = bookinfo.getBookPrice();
                    unlockType = bookinfo.getUnlockType();
                }
            }

            // A price of exactly 0.0 means there is nothing to unlock, so no overlay or task is
            // set up.
            if (originPrice != 0.0) {
                // The overlay appears only when activity.getIsLocked() is false, the same
                // condition under which updatePage asks for unlocking.
                if (lockPageView != null && !activity.getIsLocked()) {
                    lockPageView.setVisibility(View.VISIBLE);
                }
                Book newBook = activity.getBook();
                newBook.setUnlockType(unlockType);
                newBook.setBookPrice(originPrice);
                // Builds the unlock task with auto-download off and source 0. On success for the
                // current book GUID the book is marked unlocked; on cancel, handleBackPress runs;
                // on failure the overlay is only hidden.
                BookDownloadTask task = new BookDownloadTask(activity, newBook);
                task.setAutoDownload(false);
                task.setSource(0);
                task.setOnUnlockListener(new BookUnlockListener() {

                    @Override
                    public boolean onUnlockSuccess(BookInfo bookinfo) {
                        if (TextUtils.equals(bookinfo.getGUID(), activity.getBookGuid())) {
                            isImagePath(bookinfo.getGUID());
                        }
                        return true;
                    }

                    @Override
                    public void onUnlockCancel(BookInfo bookinfo) {
                        handleBackPress();
                    }

                    @Override
                    public void onUnlockFail(BookInfo bookinfo) {
                        if (lockPageView != null) {
                            lockPageView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    private void handleBackPress() {
        // lockedMarkerIndex 0 with updatePage's test (lockedMarkerIndex <= currentIndex) means
        // every page is locked, so cancelling leaves the reader. Card fragments hide their
        // fragments; others send the back click. For a later lock only the overlay is hidden.
        if (lockedMarkerIndex == 0) {
            if (this instanceof CardOffLineReadFragment)
                activity.hideFragments(null);
            else
                activity.responseBackClick();
        } else {
            if (lockPageView != null) {
                lockPageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 统计当前页之前所有自定义页的数量
     */
    private int countPagesBeforeCustomMarkers() {
        // Adds up getCurTotalNum of the custom markers whose page index is below the current
        // marker page. The loop stops at the first marker at or beyond that page, so the sum holds
        // only while the list is sorted by page index. Example: markers on pages 2 (3 added) and 5
        // (1 added); current page 7 gives 4, page 5 gives 3. Null entries are skipped, and no
        // markers gives 0.
        if (customMarkers != null && customMarkers.size() > 0) {
            int count = 0;
            for (CustomMarker eachCustomMarker : customMarkers.getCustomMarkers()) {
                if (eachCustomMarker != null) {
                    if (eachCustomMarker.getPageIndex() >= getMarkerPageIndex()) {
                        return count;
                    }
                    count = eachCustomMarker.getCurTotalNum() + count;
                }
            }
            return count;
        }
        return 0;
    }

    protected void bindViews(View rootView) {
        // Must run after the layout is inflated and super.onCreateView has run, because it uses
        // inherited views (titleArrow, bookNameView, ugcCloseView) and pageSize. Each looked-up
        // view that is clicked is wired to onClick here.
        this.offlineMxbLayout = rootView.findViewById(R.id.ll_offline_mxb);
        this.deleteHideLayout = rootView.findViewById(R.id.ll_delete_hide);
        this.arrowDeleteHide = (ImageView) rootView.findViewById(R.id.arrow_delete_hide);
        if (this.arrowDeleteHide != null)
            this.arrowDeleteHide.setOnClickListener(this);

        this.defaultIconView = rootView.findViewById(R.id.iv_default);
        this.customIconView = rootView.findViewById(R.id.iv_custom);
        this.defaultLabel = (TextView) rootView.findViewById(R.id.tv_default);
        this.customLabel = (TextView) rootView.findViewById(R.id.tv_custom);
        this.defaultLayout = rootView.findViewById(R.id.ll_default);
        this.customLayout = rootView.findViewById(R.id.ll_custom);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        this.ugcCloseView = rootView.findViewById(R.id.iv_explore);
        this.ugcCloseView.setOnClickListener(this);

        this.numberContainer = (LinearLayout) rootView.findViewById(R.id.ll_number_container);

        this.defaultLayout.setOnClickListener(this);
        this.customLayout.setOnClickListener(this);

        this.faceRecordParent = (FrameLayout) rootView.findViewById(R.id.fl_face_record_parent);
        this.faceRecordView = new FaceRecordView(activity,
                faceRecordParent, pageSize);

        this.cardAnswerParent = rootView.findViewById(R.id.fl_card_answer_parent);
        this.emergencyDeleteView = rootView.findViewById(R.id.iv_emergency_delete);
        this.emergencyDeleteView.setOnClickListener(this);

        this.lockPageView = rootView.findViewById(R.id.iv_lock_page);

        cardCourses = XMLParse.getInstance().getCardCourses();
        // The chapter catalog popup exists only for normal books with more than two courses; only
        // then do the title and arrow open it and the title change to the catalog label.
        if (cardCourses.size() > 2 && activity.isNormalBook()) {
            this.chapterPopup = new CatalogPopupWindow(activity);
            chapterPopup.setOnItemClickListener(this);
            chapterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //设置popup不可见时的arrow样式
                    if (activity.isOrientation()) {
                        // After the popup closes, the arrow points down again, green or plain
                        // depending on activity.isOrientation().
                        titleArrow.setImageResource(R.drawable.arrow_green_down);
                    } else {
                        titleArrow.setImageResource(R.drawable.arrow_down);
                    }
                }
            });
            titleArrow.setVisibility(View.VISIBLE);
            // 设置bookNameTextView的点击事件
            bookNameView.setOnClickListener(this);
            titleArrow.setOnClickListener(this);
            bookNameView.setText(R.string.mulu);
        }

        this.continueReadButton = (ImageView) rootView.findViewById(R.id.iv_continue_read);
        this.continueReadButton1 = (ImageView) rootView.findViewById(R.id.iv_continue_read_1);
        this.readThroughView = (ImageView) rootView.findViewById(R.id.iv_read_through);
        this.readThroughView.setOnClickListener(this);
        this.loadProgressBar = (MaterialProgressBar) rootView.findViewById(R.id.load_progress);

        // Card fragments use continueReadButton and other fragments use continueReadButton1; each
        // is shown and clickable only when the book XML enables continuous reading.
        boolean continueReadingEnabled = XMLParse.getInstance().isContinueReadEnabled();
        if (this instanceof CardOffLineReadFragment) {
            if (continueReadingEnabled) {
                this.continueReadButton.setOnClickListener(this);
                this.continueReadButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (continueReadingEnabled) {
                this.continueReadButton1.setOnClickListener(this);
                this.continueReadButton1.setVisibility(View.VISIBLE);
            }
        }

        // DIY books hide read-through, explore and the second continue button; other books show
        // explore.
        if (!activity.isDiyBook()) {
            this.ugcCloseView.setVisibility(View.VISIBLE);
        } else {
            this.readThroughView.setVisibility(View.GONE);
            this.ugcCloseView.setVisibility(View.GONE);
            this.continueReadButton1.setVisibility(View.GONE);
        }

        this.practiceButton = rootView.findViewById(R.id.btn_practice);
        this.practiceButton.setOnClickListener(this);

        // Receives pageLoad download callbacks until onDestroyView clears the listener.
        MxrLoadPageManager.getInstance().setLoadPageListener(this);
    }

    @Override
    public void applyPageLayout(FrameLayout.LayoutParams params) {
        // Sizes the face-record and card-answer overlays to the page area given by the superclass.
        if (faceRecordParent != null)
            faceRecordParent.setLayoutParams(params);
        if (cardAnswerParent != null)
            cardAnswerParent.setLayoutParams(params);
    }

    @Override
    protected void onPagePositionSelected(PagePosition pagePosition) {
        // Jumps to a thumbnail position (pageIndex plus subIndex). For a different marker page,
        // photos is scanned for the matching page index string, with a fallback to index 0.
        // Example: page indexes "1","2","4" and target 4 give index 2.
        if (pagePosition != null) {
            if (customMarker == null || customMarker.getPageIndex() != pagePosition.pageIndex) {
                int index = 0;
                boolean found = false;
                for (CustomBitmap photo : photos) {
                    if (photo.getPageIndex().equals(String.valueOf(pagePosition.pageIndex))) {
                        found = true;
                        break;
                    }
                    index++;
                }
                if (!found) {
                    index = 0;
                }

                this.currentIndex = index;
                onPageIndexChanged(currentIndex);

                // deal with ugc
                if (customMarker != null) {
                    // getRealTotalAddedNum turns the thumbnail subIndex into the marker's add
                    // index. Reset and stopping continuous reading come before the page is shown
                    // with no animation. If the target has no customMarker, nothing more is shown
                    // here.
                    int newSubIndex = customMarker.getRealTotalAddedNum(pagePosition.subIndex);
                    customMarker.setCurrentAddPageIndex(newSubIndex);

                    activity.resetState();
                    activity.stopContinueReadIfNeeded();

                    contentSwitcher.setInAnimation(null);
                    contentSwitcher.setOutAnimation(null);

                    if (playOpenCloseAnimation()) {
                        computeBallPosition();
                    }
                }
            } else {
                //calculate subindex
                int newSubIndex = customMarker.getRealTotalAddedNum(pagePosition.subIndex);
                // On the same marker page, work happens only when the sub-page changes. Add index
                // 0 shows the marker page through updatePage and refreshPage; any other value
                // shows the added page and rebuilds its buttons.
                if (customMarker.getCurrentAddPageIndex() != newSubIndex) {
                    customMarker.setCurrentAddPageIndex(newSubIndex);

                    activity.resetState();
                    activity.stopContinueReadIfNeeded();

                    contentSwitcher.setInAnimation(null);
                    contentSwitcher.setOutAnimation(null);

                    if (newSubIndex == 0) {
                        if (updatePage()) {
                            refreshPage();
                        }
                    } else {
                        if (playOpenCloseAnimation()) {
                            computeBallPosition();
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onItemClick(CardCourse curCardCourse) {
        // Goes to the page of the chosen course's first listed page index (not the smallest, as
        // onActivityResult uses) and scrolls to currentIndex. The popup is dismissed even when the
        // course has no pages.
        List<Integer> pageIndexs = curCardCourse.getPageIndexs();
        if (pageIndexs != null && pageIndexs.size() > 0) {
            int newPageIndex = findPageIndexByMarker(pageIndexs.get(0));
            goToPage(newPageIndex);

            scrollView.scrollTo(pageWidth * currentIndex, 0);
        }

        chapterPopup.dismiss();
    }

    @Override
    protected void updateReadThroughState(Marker marker) {
        // Also highlights the current page's course in the catalog popup when one exists.
        super.updateReadThroughState(marker);
        if (chapterPopup != null && marker != null && marker.getPage() != null) {
            chapterPopup.setSelectedPos(marker.getPage().getCourseID());
        }
    }

    @Override
    public void onPathChanged(String path) {
        // Called with the image path of a newly added page; an empty path is ignored. The first
        // added page on a marker creates its CustomMarker, and the collection too if needed, bound
        // to the current custom JSON folder.
        if (!TextUtils.isEmpty(path)) {
            int pageIndex = getMarkerPageIndex();
            if (customMarker == null) {
                customMarker = new CustomMarker();
                customMarker.setPageIndex(pageIndex);
                if (customMarkers == null) {
                    customMarkers = new CustomMarkers();
                }
                customMarker.setUGCJsonFolder(button3DStore.getCustomPath());
                customMarkers.addCustomMarkerByOrder(customMarker);
            }

            //提前产生json文件
            JSONBuild.getInstance().createCustomMarkerJSONFile(thumbnailPath);

            PageMarker pageMarker = new PageMarker();
            pageMarker.setURL(path);
            // Each new page is numbered one past the total added so far, saved to the JSON file,
            // and made current by setting the add index to curTotalNum.
            pageMarker.setNum(customMarker.getTotalAddedNum() + 1);
            customMarker.addPageMarker(pageMarker, true);

            JSONBuild.getInstance().addPageMarker(thumbnailPath, customMarker);

            customMarker.setCurrentAddPageIndex(customMarker.getCurTotalNum());

            Bitmap bitmap = ARUtil.getInstance().createChangedImage(path);
            if (bitmap != null) {

                int customPageIndex = customMarker.getPageIndex();
                // The thumbnail is keyed "page-num", e.g. marker page 6 with third added page
                // gives "6-3"; onPageShown later removes the thumbnail by this same string. In
                // card fragments the card index is measured from firstCardPageIndex: page 6 with
                // firstCardPageIndex 4 gives "3-3".
                CustomBitmap photo = new CustomBitmap(currentIndex, customPageIndex + "-" + pageMarker.getNum(), bitmap);
                if (this instanceof CardOffLineReadFragment) {
                    if (customPageIndex >= firstCardPageIndex) {
                        int cardPhotoIndex = customPageIndex - (firstCardPageIndex - 1);
                        photo.setCardPageIndex(cardPhotoIndex + "-" + pageMarker.getNum());
                    }
                }

                View customView = createPhotoView(photo);

                if (customView != null) {
                    // The slot is found after the add index has moved to the new page, so the view
                    // is inserted at the new page's strip position.
                    int atIndex = getCurrentPageIndex();

                    photoContainer.addView(customView, atIndex);

                    if (activity.isDiyBook()) {
                        updateCardNumbers();
                    }

                    // If the insert is at or next to the end (e.g. 10 children, slot 8 or 9), a
                    // full right scroll is posted so that it runs after layout; otherwise the
                    // strip scrolls straight to the slot.
                    if (atIndex + 2 >= photoContainer.getChildCount()) {
                        photoContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_RIGHT);
                            }
                        });
                    } else {
                        scrollView.scrollTo(pageWidth * atIndex, 0);
                    }
                }
            }

            clearAnimations();

            if (playOpenCloseAnimation()) {
                computeBallPosition();
            }
        }
    }

    @Override
    public void pageLoad(String name, float progress, boolean isComplete) {
        // Download callback. A completed "readThrough.zip" turns on read-through. Any other name
        // is cut down to its file name without ".zip" and compared with the current marker's
        // folder, so progress for other pages is ignored.
        if (!TextUtils.isEmpty(name)) {
            if ("readThrough.zip".equals(name) && isComplete) {
                readThroughEnabled = true;
            } else {
                String folderName = FileOperator.getFileNameByPath(name);
                folderName = folderName.endsWith(".zip") ? folderName.substring(0, folderName.length() - 4) : folderName;
                if (marker != null && marker.getFolderName().equals(folderName)) {
                    Float customProgress = progressMap.get(name);
                    // Keeps the bar at the highest stored value: "p12.zip" at 40 and then 30
                    // leaves the bar at 40. Completion hides the bar and refreshes the page;
                    // otherwise the new value is stored and shown.
                    if (customProgress != null && customProgress > progress) {
                        loadProgressBar.setProgress(customProgress.intValue());
                        return;
                    }
                    if (isComplete) {
                        showFeedbackBalloon();
                        refreshPage();
                        return;
                    }
                    progressMap.put(name, progress);
                    loadProgressBar.setProgress((int) progress);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void addUgcButton(String buttonFile, int atIndex) {
        // Adding a button makes the custom layer visible. A custom toggle dimmed to exactly 0.3f
        // (the value onEditStateChanged and setOpenCloseState set) is enabled again.
        super.addUgcButton(buttonFile, atIndex);
        customLayerVisible = true;
        if (customLayout.getAlpha() == 0.3f) {
            onEditStateChanged(true);
        }
    }

    @Override
    public void setEditLocked(boolean isLocked) {
        // Passes the lock state to the face-record view's stopVideo.
        if (faceRecordView != null) {
            faceRecordView.stopVideo(isLocked);
        }
    }

    @Override
    public void setAudioState(float x, float y, String path) {
        // Shows the face-record overlay at (x, y) and plays the video at path.
        if (faceRecordView != null) {
            faceRecordParent.setVisibility(View.VISIBLE);
            faceRecordView.setPosition(x, y);
            faceRecordView.playVideo(path);
        }
    }

    @Override
    protected void onPageIndexChanged(int newIndex) {
        // Finds the custom marker whose page index matches the marker page of newIndex. Its add
        // index is reset to 0, so a page is entered at its own page, and it is bound to the
        // current JSON folder. Without a match customMarker stays null. openSuggestion later moves
        // the add index to the end for backward flips.
        customMarker = null;
        if (customMarkers != null && customMarkers.size() > 0) {
            List<CustomMarker> customMarkerList = customMarkers.getCustomMarkers();
            for (CustomMarker eachCustomMarker : customMarkerList) {
                if (eachCustomMarker != null &&
                        eachCustomMarker.getPageIndex() == getMarkerPageIndexByMarker(newIndex)) {
                    eachCustomMarker.setCurrentAddPageIndex(0);
                    customMarker = eachCustomMarker;
                    customMarker.setUGCJsonFolder(button3DStore.getCustomPath());
                    break;
                }
            }
        }
    }

    @Override
    protected void setNavigationEnabled(boolean isEnabled) {
        // layoutType 0 (LISTEN, LOOK, COGNITION cards) leaves the default toggle alone. Type 1
        // (normal fragments and BAIKE cards) hides the default toggle while the delete-added-page
        // control shows, and the reverse. Card fragments assume the activity is a
        // FlashCardsActivity.
        int layoutType = 1;
        // 如果是card模块，设置不同的属性类型
        if (this instanceof CardOffLineReadFragment) {
            switch (((FlashCardsActivity) activity).getCardType()) {
                case LISTEN:
                case LOOK:
                case COGNITION:
                    layoutType = 0;
                    break;
                case BAIKE:
                    layoutType = 1;
                    break;
            }
        }

        // 设置不同的属性类型
        if (deleteAddPageView != null) {
            if (isEnabled) {
                deleteAddPageView.setVisibility(View.VISIBLE);
                if (layoutType != 0 && defaultLayout != null) {
                    defaultLayout.setVisibility(View.GONE);
                }
            } else {
                deleteAddPageView.setVisibility(View.GONE);
                if (layoutType != 0 && defaultLayout != null) {
                    defaultLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * flip to previous page
     */
    @Override
    public void flipToPrevious() {
        // Inside a page with added pages, steps back one added page until the left margin. From
        // there, or with no custom marker, openSuggestion moves to the previous marker page
        // (stopping at page 0) and the practice button is updated. If the new position has a
        // customMarker, loadPhotos animates; otherwise the superclass flips.
        if (customMarker != null) {
            if (customMarker.isScrollLeftMargin()) {
                if (!openSuggestion()) {
                    return;
                }
                showCommentDialog();
            } else {
                customMarker.decCurrentAddPageIndex();
            }
        } else {
            if (!openSuggestion()) {
                return;
            }
            showCommentDialog();
        }
        // deal with ugc
        if (customMarker == null) {
            super.flipToPrevious();
        } else {
            loadPhotos();
        }
    }

    @Override
    public void setOpenCloseState(boolean state) {
        if (state) {
            customLayout.setEnabled(true);
            customLayout.setAlpha(1f);
        } else {
            customLayout.setEnabled(false);
            customLayout.setAlpha(0.3f);
        }
    }

    public boolean isPageLocked(int index) {
        // No index is locked in this class, so updatePage's second branch runs whenever the unlock
        // check passes.
        return false;
    }

    /**
     * flip to next page
     */
    @Override
    public void flipToNext() {
        // Mirror of flipToPrevious. At the last marker page it offers the last course's test, and
        // card fragments also show a toast, instead of flipping. Past the right margin the next
        // marker page is entered; otherwise the add index moves forward.
        if (customMarker != null) {
            if (customMarker.isScrollRightMargin()) {
                if (!finishPageFlip()) {
                    checkLastCourseTest();
                    // CARD模块添加提示逛教材的提示
                    if (this instanceof CardOffLineReadFragment)
                        MethodUtil.getInstance().showToast(activity, activity.getString(R.string.is_scroll_right), 100);
                    return;
                }
            } else {
                customMarker.incCurrentAddPageIndex();
            }
        } else {
            if (!finishPageFlip()) {
                checkLastCourseTest();
                // CARD模块添加提示逛教材的提示
                if (this instanceof CardOffLineReadFragment)
                    MethodUtil.getInstance().showToast(activity, activity.getString(R.string.is_scroll_right), 100);
                return;
            }
        }
        // deal with ugc
        if (customMarker == null) {
            super.flipToNext();
        } else {
            showRubbish();
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Shows the position as one digit image per decimal digit, e.g. 27 gives images 2 and 7. A
        // negative value fails isDigitsOnly because of the '-', so the old digits stay.
        String numbers = String.valueOf(position);
        if (TextUtils.isDigitsOnly(numbers)) {
            numberContainer.removeAllViews();
            for (int i = 0; i < numbers.length(); i++) {
                int number = Integer.parseInt("" + numbers.charAt(i));
                ImageView v = createNumberView(number);
                numberContainer.addView(v);
            }
        }
    }


    public void setSeekLayoutVisible(boolean flag) {
        // Disables clicks on explore and the second continue button and dims them to 0.3 alpha, or
        // restores both.
        ugcCloseView.setClickable(flag);
        continueReadButton1.setClickable(flag);
        if (flag) {
            ugcCloseView.setAlpha(1.0f);
            continueReadButton1.setAlpha(1.0f);
        } else {
            ugcCloseView.setAlpha(0.3f);
            continueReadButton1.setAlpha(0.3f);
        }
    }

    /**
     * 空实现，子类可重写
     */
    public void onPageChanged() {
    }

    /**
     * 检查当前页资源是否已下载，未下载时开始下载并显示进度
     */
    @Override
    protected void onResponseTracked(int errCode) {
        // 根据索引获取当前的Marker对象
        marker = activity.getMarkerByIndex(currentIndex);
        // Runs after marker has been moved to the current page, so pageLoad compares against this
        // page's folder; a non-positive errCode only hides the bar.
        if (errCode <= 0) {
            showFeedbackBalloon();
            return;
        }
        // Only with a network connection (a non-null result from checkNetwork); offline nothing is
        // downloaded.
        if (ConnectServerFacade.getInstance().checkNetwork(activity) != null) {
            if (marker != null && activity != null) {
                String bookGUID = activity.getGUID();
                ArrayList<Marker> curMarkerList = activity.getMarkers();
                String bookPath = activity.getBookPath();
                String imagePath = bookPath + File.separator + marker.getFolderName();
                MXRFileListManager f = new MXRFileListManager();
                // Downloads when the page folder is missing or the file list does not mark it
                // downloaded.
                if (!FileOperator.isFileExist(imagePath) || !f.pageIsDownloaded(activity.getGUID(), marker.getFolderName())) {
                    MxrLoadPageManager.getInstance().startLoadPage(bookGUID, marker.getFolderName(), curMarkerList);
                    fitPageToView();
                    // Checks again 3 s later and refreshes if the files have appeared, separately
                    // from pageLoad's completion callback. The runnable reads the marker field, so
                    // after a flip it checks the newer page.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (marker != null && activity != null) {
                                String imagePath = activity.getBookPath() + File.separator + marker.getFolderName();
                                MXRFileListManager f = new MXRFileListManager();
                                if (FileOperator.isFileExist(imagePath) && f.pageIsDownloaded(activity.getGUID(), marker.getFolderName())) {
                                    showFeedbackBalloon();
                                    refreshPage();
                                }
                            }
                        }
                    }, 3000l);

                } else {
                    showFeedbackBalloon();
                }
            }
        }
    }

    @Override
    protected void onEditStateChanged(boolean isNew) {
        // Enables the custom layer toggle at full alpha, or disables it and dims it to 0.3f, the
        // value addUgcButton tests for.
        if (isNew) {
            customLayout.setEnabled(true);
            customLayout.setAlpha(1f);
        } else {
            customLayout.setEnabled(false);
            customLayout.setAlpha(0.3f);
        }

    }

    /**
     * 获取当前页的索引
     */
    @Override
    protected int getCurrentPageIndex() {
        // Each marker page takes one strip slot followed by its added pages. The position is
        // currentIndex plus the added pages of earlier markers plus the current add index.
        // Example: currentIndex 4, earlier markers with 3 added pages and add index 2 give 9,
        // which callers multiply by pageWidth to scroll.
        int curAddIndex = (customMarker != null ? customMarker.getCurrentAddPageIndex() : 0);
        int notCustomOfAll = countPagesBeforeCustomMarkers() + currentIndex;
        return curAddIndex + notCustomOfAll;
    }

    /**
     * 获取key值
     */
    @Override
    protected String getCurrentMarkerKey() {
        // On an added page (add index ≥ 1) the key is "page-num", e.g. "6-3". On the marker's own
        // page, or when no PageMarker is found, the superclass key is used.
        String key;
        if (customMarker != null
                && customMarker.getCurrentAddPageIndex() >= 1) {
            PageMarker pageMarker = customMarker.getPageMarkerByIndex();
            if (pageMarker != null) {
                StringBuffer buf = new StringBuffer();
                buf.append(customMarker.getPageIndex()).append("-").append(pageMarker.getNum());
                key = buf.toString();
            } else {
                key = super.getCurrentMarkerKey();
            }
        } else {
            key = super.getCurrentMarkerKey();
        }
        return key;
    }

    @Override
    public void onPageShown() {
        // Deletes the added page now shown: removes its thumbnail by "page-num" tag, renumbers DIY
        // cards and drops the PageMarker. Continuous reading is then stopped and the page is shown
        // with no animation.
        if (customMarker != null) {
            PageMarker pageMarker = customMarker.getPageMarkerByIndex();
            if (pageMarker != null) {
                removeViewByTag(customMarker.getPageIndex() + "-" + pageMarker.getNum());
                if (activity.isDiyBook()) {
                    updateCardNumbers();
                }
                customMarker.removePageMarkerByIndex();

                activity.resetState();
                activity.stopContinueReadIfNeeded();

                contentSwitcher.setInAnimation(null);
                contentSwitcher.setOutAnimation(null);
                // Back at the marker's own page, it is shown again. A marker with no added pages
                // left is removed from the JSON and the list and customMarker becomes null;
                // otherwise the JSON is rewritten. On another added page the JSON is rewritten and
                // that page is shown.
                if (customMarker.isScrollLeftMargin()) {
                    if (updatePage()) {
                        refreshPage();
                    }
                    if (customMarker.isEmpty()) {
                        JSONBuild.getInstance().removeCustomMarker(thumbnailPath, customMarker.getPageIndex());
                        customMarkers.remove(customMarker);
                        customMarker = null;
                    } else {
                        JSONBuild.getInstance().addPageMarker(thumbnailPath, customMarker);
                    }
                } else {
                    JSONBuild.getInstance().addPageMarker(thumbnailPath, customMarker);
                    if (playOpenCloseAnimation()) {
                        computeBallPosition();
                    }
                }
            }
        }
    }

    private void isImagePath(String path) {
        // Marks the book unlocked, hides the lock overlay and refreshes the star icon. An empty
        // GUID from the unlock callback or the scan broadcast changes nothing.
        if (!TextUtils.isEmpty(path)) {
            activity.setIsLocked();
            if (lockPageView != null) {
                lockPageView.setVisibility(View.GONE);
            }
            activity.setStarState();
        }
    }

    @Override
    protected boolean updatePage() {
        // Check before loading a marker page. When the book is not unlocked and currentIndex is at
        // or past lockedMarkerIndex (a negative index never matches), the unlock dialog is shown
        // and remembered for onResume, and false blocks the page.
        boolean ret = true;

        if (!activity.getIsLocked() && lockedMarkerIndex >= 0 && lockedMarkerIndex <= currentIndex) {
            showUnlockDialog();
            unlockPending = true;
            ret = false;
        } else if (!isPageLocked(currentIndex)) {
            onPageChanged();
            if (cardCourses.size() > 0) {
                Marker curMarker = activity.getMarkerByIndex(currentIndex);
                if (curMarker != null) {
                    Page page = curMarker.getPage();
                    if (page != null) {
                        String courseID = page.getCourseID();
                        if (!TextUtils.isEmpty(courseID)) {
                            // index[0] is the activity's current unlock course and index[1] is
                            // this page's course.
                            int[] index = isMp4Path(courseID);
                            int curCourseIndex = index[0];
                            int courseIndex = index[1];
                            // Any locked course strictly between the two blocks the page with a
                            // test prompt. Example: unlocked course 1 and target 4 with course 2
                            // locked is blocked; target 2 leaves the loop empty.
                            if (courseIndex > curCourseIndex + 1) {
                                CardCourse checkCourse = null;
                                for (int i = curCourseIndex + 1; i < courseIndex; i++) {
                                    checkCourse = cardCourses.get(i);
                                    if (checkCourse.islocked()) {
                                        break;
                                    }
                                    checkCourse = null;
                                }
                                if (checkCourse != null) {
                                    showTestTipDialog(checkCourse);
                                    return false;
                                }
                            }

                            // A course ID matching no card name leaves index[1] at 0, so the first
                            // course drives the practice button.
                            practiceCourse = cardCourses.get(courseIndex);
                            if (practiceCourse != null && practiceCourse.getTestPaperCount() > 0) {
                                practiceButton.setVisibility(View.VISIBLE);
                            } else {
                                practiceButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            if (lockPageView != null) {
                lockPageView.setVisibility(View.GONE);
            }
            // Once every check passes, the overlay is hidden and the superclass loads the page.
            ret = super.updatePage();
        }
        return ret;
    }

    /* 电子书翻页时弹出最后一章测试提示 */
    private void checkLastCourseTest() {
        // Runs when a forward flip hits the last page. If UnlockTestUtil.getCurrentUnlockCourseID
        // returns false for this page's course and there are at least two courses, the last
        // course's test is offered when it has papers.
        Marker marker = activity.getMarkerByIndex(currentIndex);
        if (marker != null) {
            Page page = marker.getPage();
            if (page != null) {
                String courseId = page.getCourseID();
                if (!UnlockTestUtil.getCurrentUnlockCourseID(activity,
                        activity.getBookGuid(), courseId)) {
                    if (cardCourses.size() > 1) {
                        CardCourse lastCourse = cardCourses.get(cardCourses.size() - 1);
                        if (lastCourse != null && lastCourse.getTestPaperCount() > 0) {
                            showTestTipDialog(lastCourse);
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示测试提示对话框
     */
    private void showTestTipDialog(final CardCourse course) {
        // Cannot be cancelled. The positive button starts the test for a logged-in user; otherwise
        // it keeps the course and opens the login dialog, and onActivityResult request 4 starts
        // the test afterwards.
        MaterialDialogUtil.getDialogBuilder(activity).cancelable(false)
                .content(getResources().getString(R.string.do_test_tip))
                .positiveText(getResources().getString(R.string.go_right_now))
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        MXRDBManager.getInstance(activity).getUserIfExist();
                        MethodUtil am = MethodUtil.getInstance();
                        if (!am.isUserLogin(activity)) {
                            dialog.dismiss();

                            pendingPracticeCourse = course;
                            showLoginDialog();
                        } else {
                            startTestActivity(course);
                        }

                    }
                }).negativeText("").show();
    }

    private void removeViewByTag(String tag) {
        // Removes the first child whose tag string equals tag; every child must carry a tag
        // because toString is called on it.
        if (!TextUtils.isEmpty(tag) && photoContainer != null) {
            for (int i = 0; i < photoContainer.getChildCount(); i++) {
                View childView = photoContainer.getChildAt(i);
                String curTag = childView.getTag().toString();
                if (tag.equals(curTag)) {
                    photoContainer.removeViewAt(i);
                    break;
                }
            }
        }
    }

    private void startTestActivity(final CardCourse course) {
        // Opened with request code 3, whose result onActivityResult reads for "firstUnlock"; the
        // parent chapter ID is sent under two keys.
        Intent intent = new Intent(activity, TestTipActivity.class);
        intent.putExtra("unlockScore", course.getLockScore());
        intent.putExtra("testCount", course.getTestPaperCount());
        intent.putExtra("chapterID", course.getChapterID());
        intent.putExtra("pertain_chapterID", course.getParentChapterID());
        intent.putExtra("bookGuid", activity.getBookGuid());
        intent.putExtra("courseID", course.getCardName());
        intent.putExtra("parentChapterID", course.getParentChapterID());
        startActivityForResult(intent, 3);
    }

    private void removeOutOfRangeMarkers() {
        // A missing "readThrough.zip" in the book folder starts its download and turns
        // read-through off until pageLoad reports it complete.
        String readThroughPath = activity.getBookPath() + File.separator + "readThrough.zip";

        if (!FileOperator.isFileExist(readThroughPath) && activity != null) {
            MxrLoadPageManager.getInstance().startLoadReadThrough(activity.getGUID());
            readThroughEnabled = false;
        } else {
            readThroughEnabled = true;
        }
    }

    @Override
    public void onPageDisplayed() {
        // Stops continuous reading; many user actions call this so that they interrupt automatic
        // playback.
        setContinueReading(false);
    }

    @Override
    public boolean isFlipEnabled() {
        // Flipping during playback is tied to continuous reading being active.
        return continueReading;
    }

    public void setContinueReading(boolean enabled) {
        // Ignored when continueReadButton is absent. The flag is set before resetContinueRead
        // because onEnterEdit only plays while it is true. Enabling first leaves edit mode, then
        // shows the reading icons.
        if (continueReadButton != null) {
            continueReading = enabled;
            if (enabled) {
                if (editType == MXRConstant.EDIT_TYPE.EDIT) {
                    toggleEditMode();
                }
                continueReadButton.setBackgroundResource(R.drawable.select_btn_continue_reading);
                if (continueReadButton1 != null)
                    continueReadButton1.setBackgroundResource(R.drawable.select_btn_continue_reading);
                resetContinueRead();
            } else {
                stopContinueRead();
            }
        }
    }

    @Override
    public void onEnterEdit() {
        // One continuous-read step: clicks the button at playIndex, counts the click and moves
        // playIndex on. Buttons on a hidden layer are skipped by calling this method again. With
        // no buttons, or past the last one, it resets and flips to the next page.
        if (playIndex >= 0 && continueReading) {
            if (button3DViews != null) {
                if (button3DViews.size() > playIndex) {
                    ButtonViewPair pair = button3DViews.get(playIndex);
                    if (pair != null && pair.button != null) {
                        ARUtil.getInstance().saveButtonClickCount(activity, MXRConstant.READ_TYPE.OFFLINE);
                        if (pair.button.isCustom()) {// 只处理用户选中的类型
                            if (!customLayerVisible) {
                                readMode = ReadMode.STOP;
                                playIndex++;
                                onEnterEdit();
                                return;
                            } else {
                                readMode = ReadMode.UGC;
                                activity.clickCustomButton3D(pair.button, pair.buttonView);
                            }
                        } else {
                            if (!defaultLayerVisible) {
                                readMode = ReadMode.STOP;
                                playIndex++;
                                onEnterEdit();
                                return;
                            } else {
                                readMode = ReadMode.DEFAULT;
                                activity.clickDefaultButton3D(pair.button, pair.buttonView);
                            }
                        }
                    }
                    playIndex++;
                } else {
                    readMode = ReadMode.STOP;
                    playIndex = 0;

                    flipToNext();
                }
            } else {
                readMode = ReadMode.STOP;
                playIndex = 0;
                flipToNext();
            }
        }
    }

    @Override
    public void onExitEdit() {
        // Moves past the current button and continues playback.
        playIndex++;
        onEnterEdit();
    }

    @Override
    public void onCardChanged() {
        // A card change starts playback again from the first button.
        resetContinueRead();
    }

    @Override
    protected void onBeforeSwitch() {
        // Toggles the custom (user) layer from the ll_custom click. Hiding it while continuous
        // reading is playing a user button stops reading, and the activity is told through
        // responseClick(true).
        if (customLayerVisible) {
            if (isFlipEnabled()) {
                if (readMode == ReadMode.UGC) {
                    onPageDisplayed();
                }
            }
            customLayerVisible = false;
            customParent.setVisibility(View.INVISIBLE);
            customIconView.setBackgroundResource(R.drawable.select_btn_custom1);
            customLabel.setText(getString(R.string.display_message));
            activity.responseClick(true);
            updateContinueButtons(false);
        } else {
            customLayerVisible = true;
            customParent.setVisibility(View.VISIBLE);
            customIconView.setBackgroundResource(R.drawable.select_btn_custom2);
            customLabel.setText(getString(R.string.hide_message));
            updateContinueButtons(true);
        }
    }

    @Override
    protected void resetCustomMarker() {
        // Clears the current custom marker so that the next page checks no longer see added pages.
        customMarker = null;
    }


    private void updateContinueButtons(boolean isLayerVisible) {
        // Showing a layer re-enables both continue buttons only if at least one layer is still
        // hidden. Hiding a layer disables them with the disabled icon only once both layers are
        // hidden. Example: both visible, then default hidden: nothing changes; custom then hidden
        // too: the buttons are disabled.
        if (continueReadButton != null) {
            if (isLayerVisible) {
                if (!defaultLayerVisible || !customLayerVisible) {
                    continueReadButton.setBackgroundResource(R.drawable.select_btn_continue_read);
                    continueReadButton.setEnabled(true);
                    if (continueReadButton1 != null) {
                        continueReadButton1.setBackgroundResource(R.drawable.select_btn_continue_read);
                        continueReadButton1.setEnabled(true);
                    }
                }
            } else {
                if (!defaultLayerVisible && !customLayerVisible) {
                    continueReadButton.setBackgroundResource(R.drawable.continue_read_disabled);
                    continueReadButton.setEnabled(false);
                    if (continueReadButton1 != null) {
                        continueReadButton1.setBackgroundResource(R.drawable.continue_read_disabled);
                        continueReadButton1.setEnabled(false);
                    }
                }
            }
        }
    }

    private int[] isMp4Path(String courseId) {
        // Returns {index of the activity's current unlock course, index of courseId}, matched by
        // card name, with -1 and 0 as defaults. The loop stops once both have been set; the unlock
        // course ID has to be non-null because equals is called on it.
        int index[] = new int[]{-1, 0};
        String curCourseId = UnlockTestUtil.getUnlockCourseID(activity, activity.getBookGuid());
        CardCourse curCourse = null;
        for (int i = 0; i < cardCourses.size(); i++) {
            curCourse = cardCourses.get(i);
            if (curCourseId.equals(curCourse.getCardName())) {
                index[0] = i;
                if (index[1] != 0) {
                    break;
                }
            }
            if (courseId.equals(curCourse.getCardName())) {
                index[1] = i;
                if (index[0] != -1) {
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Handles the ".scan_unlock_book" broadcast registered in onCreateView: marks the book
     * unlocked using the "guid" extra and shows the activation toast.
     */
    private class ScanUnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (".scan_unlock_book".equals(intent.getAction())) {
                String guid = intent.getStringExtra("guid");
                isImagePath(guid);
                Toast.makeText(activity, getString(R.string.activate_suc), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the default layer when it is a MattingView and resumes it in onResume.
        if (defaultParent instanceof MattingView) {
            ((MattingView) defaultParent).pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (defaultParent instanceof MattingView) {
            ((MattingView) defaultParent).resume();
        }
        // Shows the unlock dialog that updatePage asked for, once, then clears the flag.
        if (unlockPending) {
            showUnlockDialog();
            unlockPending = !unlockPending;
        }
    }

    private void showErrorToast(final String markerID) {
        // Sends a DELETE for the book's marker to BOOK_DELETE_PAGE_URL + GUID + "/" + markerID. On
        // a reply without error, markerID is added to the comma list, e.g. "a" becomes "a,b". The
        // default layer is cleared, the list is saved on the database book and the delete button
        // is re-evaluated. Network errors are ignored.
        String bookGUID = "";
        if (activity != null) {
            bookGUID = activity.getGUID();
        }
        JsonRequest jsonRequest = new JsonRequest(Request.Method.DELETE, URLS.BOOK_DELETE_PAGE_URL + bookGUID + "/" + markerID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                if (!ResponseChecker.hasError(obj)) {

                    if (TextUtils.isEmpty(activity.mDeleteMarkerIds)) {
                        activity.mDeleteMarkerIds = markerID;
                    } else {
                        activity.mDeleteMarkerIds = activity.mDeleteMarkerIds + "," + markerID;
                    }
                    defaultParent.removeAllViews();
                    //写入书籍数据
                    Book book = MXRDBManager.getInstance(activity).getBook(activity.getGUID());
                    book.setDeletedPageNos(activity.mDeleteMarkerIds);
                    MXRDBManager.getInstance(activity).updateBook(book);
                    cancelAutoHideTimer();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

            }
        });
        RequestQueueManager.getInstance().addRequest(jsonRequest);

    }

    public boolean cancelAutoHideTimer() {

        // Returns false when the current marker is in the deleted list and updates the emergency
        // delete button. The list is reloaded from the database book. With no user or book it
        // returns true and leaves the button alone.
        boolean flag = true;
        User user = MXRDBManager.getInstance(activity).getUserIfExist();
        Book book = null;
        if (activity != null) {
            book = MXRDBManager.getInstance(activity).getBook(activity.getGUID());
        }
        if (user != null && book != null) {
            String userPressId = user.getUserPressIds();
            String bookTeacherPressId = book.getPressID();
            String markID = activity.getMarkerIDByIndex(currentIndex);
            activity.mDeleteMarkerIds = book.getDeletedPageNos();
            // && binds before ||, so a press ID of "all" qualifies without authority 1. A
            // qualifying user sees the button for pages not deleted, decided by the tracked event,
            // and gets true.
            if (1 == user.getUserAuthority() && activity.isContainPressID(userPressId, bookTeacherPressId) || "all".equals(userPressId)) {
                if (TextUtils.isEmpty(activity.mDeleteMarkerIds)) {
                    HashMap<String, BaseEvent> event_map = activity.getEvents();
                    updateEventVisibility(event_map, markID);
                    return true;
                } else {
                    if (activity.isContainPressID(activity.mDeleteMarkerIds, markID)) {
                        flag = false;
                        if (emergencyDeleteView != null) {
                            emergencyDeleteView.setVisibility(View.GONE);
                        }
                    } else {
                        HashMap<String, BaseEvent> event_map = activity.getEvents();
                        updateEventVisibility(event_map, markID);
                        return true;
                    }

                }
            } else {
                // For all other users the button is hidden, and false is returned only for a
                // deleted page.
                if (emergencyDeleteView != null) {
                    emergencyDeleteView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(activity.mDeleteMarkerIds) && activity.isContainPressID(activity.mDeleteMarkerIds, markID)) {
                    flag = false;
                }

            }
        }
        return flag;

    }


    /**
     * 弹出一个删除挖孔的选择框，
     * 并根据删除时的挖孔GUID值，添加到bookuser表里
     */
    public void scheduleAutoHide() {
        // Confirming deletes the current marker through showErrorToast, but only when the activity
        // is a BaseARActivity; cancelling just closes the dialog.
        new MaterialDialog.Builder(activity).cancelable(true).canceledOnTouchOutside(true).content(R.string.delete_add_page).contentColor(activity.getResources().getColor(R.color.text_normal_color)).positiveText(activity.getResources().getString(R.string.delete)).positiveColor(activity.getResources().getColorStateList(R.color.dialog_button_color_selector)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // 删除指定挖孔
                if (activity instanceof BaseARActivity) {
                    String marKlID = activity.getMarkerIDByIndex(currentIndex);
                    showErrorToast(marKlID);

                }


            }
        }).negativeText(activity.getResources().getString(R.string.cancel_message)).negativeColor(activity.getResources().getColor(R.color.text_assistant_color)).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Request 3 is the test screen. When it reports a
        // first unlock and practiceCourse is not the last course, the reader jumps to the smallest
        // page of the next course: pages [9, 7, 8] give 7. For the last course the method returns
        // before super.onActivityResult.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    if (data != null) {
                        if (data.getBooleanExtra("firstUnlock", false)) {
                            if (practiceCourse != null) {
                                int index = cardCourses.indexOf(practiceCourse);
                                if (index != cardCourses.size() - 1) {
                                    List<Integer> pageIndexs = cardCourses.get(index + 1).getPageIndexs();
                                    if (pageIndexs != null && pageIndexs.size() > 0) {
                                        int courseIndex = pageIndexs.get(0);
                                        for (Integer pageIndex : pageIndexs) {
                                            if (pageIndex < courseIndex) {
                                                courseIndex = pageIndex;
                                            }
                                        }
                                        int newPageIndex = findPageIndexByMarker(courseIndex);
                                        goToPage(newPageIndex);

                                        scrollView.scrollTo(pageWidth * currentIndex, 0);
                                    }
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    // Request 4 is the login screen; the test kept before login starts now.
                    if (pendingPracticeCourse != null) {
                        startTestActivity(pendingPracticeCourse);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last accepted click; onClick ignores clicks less than 800 ms after it.
     */
    private long lastClickTime2;

    private boolean isNonInteractiveId(int id) {
        // Returns false for the title, arrow, layer toggles and continue buttons; a click on any
        // other view stops continuous reading.
        switch (id) {
            case R.id.tv_book_name:
            case R.id.title_arrow:
            case R.id.ll_default:
            case R.id.ll_custom:
            case R.id.iv_continue_read:
            case R.id.iv_continue_read_1:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass gets each accepted click before the cases here.
        if (v != null && System.currentTimeMillis() - lastClickTime2 >= 800) { // 防止重复点击
            lastClickTime2 = System.currentTimeMillis();
            if (isNonInteractiveId(v.getId()) && isFlipEnabled()) {
                onPageDisplayed();
            }
            super.onClick(v);
            switch (v.getId()) {
                case R.id.title_arrow:
                case R.id.tv_book_name:// 显示章节目录,此时箭头切换
                    if (chapterPopup != null) {
                        if (chapterPopup.isShowing()) {
                            chapterPopup.dismiss();
                            if (activity.isOrientation()) {
                                titleArrow.setImageResource(R.drawable.arrow_green_down);
                            } else {
                                titleArrow.setImageResource(R.drawable.arrow_down);
                            }
                        } else {
                            chapterPopup.notifyDataSetChanged();
                            // Opens the popup below the top edge by two-thirds of the nav bar
                            // height (integer division, e.g. 72 px gives 48) and flips the arrow
                            // up.
                            chapterPopup.showAtLocation(bookNameView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) getResources().getDimension(R.dimen.nav_bar_bg_height) * 2 / 3);
                            if (activity.isOrientation()) {
                                titleArrow.setImageResource(R.drawable.arrow_green_up);
                            } else {
                                titleArrow.setImageResource(R.drawable.arrow_up);
                            }
                        }
                    }
                    break;
                case R.id.iv_back:
                    if (this instanceof CardOffLineReadFragment)
                        activity.hideFragments(null);
                    else {
                        setEditLocked(false);
                        activity.responseBackClick();
                    }
                    break;
                case R.id.iv_look:
                    setEditLocked(false);
                    activity.dismissCurrentDialog();
                    activity.resetModelType();
                    activity.responseExploreClick();
                    break;
                case R.id.btn_practice:
                    // 检查是否处于解锁状态
                    if (!activity.getIsLocked() && lockedMarkerIndex >= 0 && lockedMarkerIndex <= currentIndex) {  // 是否解锁
                        showUnlockDialog();
                    } else {
                        MXRDBManager.getInstance(activity).getUserIfExist();
                        MethodUtil am = MethodUtil.getInstance();
                        if (!am.isUserLogin(activity)) {
                            pendingPracticeCourse = practiceCourse;
                            showLoginDialog();
                        } else {
                            if (practiceCourse != null) {
                                startTestActivity(practiceCourse);
                            }
                        }
                    }
                    break;
                case R.id.iv_emergency_delete:
                    scheduleAutoHide();
                    break;
                case R.id.arrow_delete_hide:
                    if (deleteHideLayout.getVisibility() == View.VISIBLE) {
                        arrowDeleteHide.setImageResource(R.drawable.hide_arrow_left);
                        deleteHideLayout.setVisibility(View.GONE);

                    } else {
                        arrowDeleteHide.setImageResource(R.drawable.hide_arrow_right);
                        deleteHideLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.ll_default:
                    toggleDefaultMarkers();
                    break;
                case R.id.ll_custom:
                    onBeforeSwitch();
                    break;
                case R.id.iv_explore:
                    if (activity != null) {
                        // The camera preference defaults to true; when it is false the camera
                        // dialog is shown instead of explore mode.
                        boolean  is_camera_open = activity.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("is_camera_open", true);
                        if(!is_camera_open) {
                            activity.showCameraDialog();
                        } else {
                            DataStatistics.getInstance(activity).BookReadingResourceMenuClick();
                            setEditLocked(false);
                            activity.resetModelType();
                            activity.responseExploreClick();
                        }
                    }
                    break;
                case R.id.iv_continue_read:
                case R.id.iv_continue_read_1:// 继续阅读按钮
                    // Continuous reading is toggled only while no audio is playing.
                    if (!activity.isPlayingAudio()) {
                        DataStatistics.getInstance(activity).pressContinueRead();
                        if (continueReading) {
                            setContinueReading(false);
                        } else {
                            setContinueReading(true);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The unlock receiver is registered at top priority before the container check;
        // onDestroyView unregisters it. pendingCardIndex -1 makes the first card page be
        // collected.
        unlockReceiver = new ScanUnlockReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".scan_unlock_book");
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(unlockReceiver, intentFilter);

        pendingCardIndex = -1;
        if (container == null) {
            return null;
        }

        this.continueReading = false;

        // ECNU books use their own layout; super.onCreateView has to run after rootView is set and
        // before bindViews.
        if (activity.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
            rootView = inflater.inflate(R.layout.fragment_ecnu_book_offline_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_normal_book_offline_layout, container, false);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        bindViews(rootView);
        // 设置收藏图标
        activity.setStarState();

        // 更新删除按钮的显示
        cancelAutoHideTimer();

        // Normal books go back to the saved read index, posted 100 ms later on the root view.
        if (activity.getBookType() == MXRConstant.BOOK_TYPE.NORMAL_BOOK) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToPage(BookReadingLogUtil.getReadIndex(activity.getBookPath() + readingLogFileName));
                }
            }, 100L);

        }

        removeOutOfRangeMarkers();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Saves currentIndex to the reading log, detaches the download listener and unregisters
        // the receiver, ignoring any exception from the unregister.
        continueReading = false;

        BookReadingLogUtil.saveReadIndex(activity.getBookPath() + readingLogFileName, currentIndex);

        MxrLoadPageManager.getInstance().setLoadPageListener(null);

        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }
}
