/*
 * Runs the reading screen for a hand-drawn book and switches it between two read types held by
 * mContext: READ_TYPE.ONLINE and READ_TYPE.ONLINE_PAINT. initOnLineView inflates the controls and
 * routes their clicks to onClick. The paint and offline buttons first send a switch message to
 * mContext, then after 400 ms call setOnlineView, which swaps the visible buttons, footer, gallery
 * toggle and sharing. The reset button stays greyed (disabled, alpha 0.3) until tracking or a
 * loaded model enables it. The head bar, offline panel and operation gallery are shown and hidden
 * together, and a 3 s timer hides them again in AR taste mode.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.IOnLineListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HandDrawBookOnLineReadFragment extends OnLineReadFragment
        implements IOnLineListener, View.OnClickListener {

    private View mResetView = null;
    private View mOnlineFootView = null;
    private HorizontalScrollView mPhotosHSV = null;
    protected View mARHintParentView = null;
    protected ARHintView mARHintView = null;
    private OpeartionGalleryView mOpeartionGalleryView = null;
    private ImageView mGalleryDownView = null;
    private boolean mIsGalleryVisible = false;
    private View mAROfflineParentView = null;

    /**
     * Registers this fragment as its own IOnLineListener, so the parent's online callbacks reach
     * the overrides below.
     */
    public HandDrawBookOnLineReadFragment() {
        super();
        setIOnLineListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to inflate into, so the method returns null and
        // mRootView is not created.
        if (container == null) {
            return null;
        }

        // 加载View
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_online_content_layout,
                container, false);
        // The root starts invisible, and mRootView is assigned before super.onCreateView runs.
        mRootView.setVisibility(View.INVISIBLE);
        super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    /**
     * Returns to the first page: the strip scrolls to x 0 and page 0 is highlighted. mPhotosHSV
     * must already be set by initOnLineView.
     */
    @Override
    public void setImageIndex4Inactive() {
        // 非活动大页面中可设置的index为0
        mCurrentImageIndex = 0;
        mPhotosHSV.scrollTo(0, 0);
        setPageNavByMarkerIndex(this.mCurrentImageIndex);
    }

    /**
     * Runs only when mCurrentImageIndex is a valid index into mPhotos. That index picks a bitmap,
     * and the bitmap's marker index then replaces it. The scroll offset is the per-page width
     * times the marker index, so a width of 120 and marker 2 give scrollX 240.
     */
    @Override
    public void setImageIndex4Active() {
        // 活动大页面中则按上次播放的index设置
        if (mPhotos != null && mPhotos.size() > this.mCurrentImageIndex) {

            // 此处mCurrentImageIndex没有根据marker变化而变化，因此需要先获取对应的BitMap之后获取markerIndex值
            CustomBitmap customBitmap = mPhotos.get(this.mCurrentImageIndex);
            this.mCurrentImageIndex = customBitmap.getMarkerIndex();
            mPhotosHSV.scrollTo(mPhotosHSVPerWidth * this.mCurrentImageIndex, 0);

            // 去除点中3D之后的播放界面
            if (mMultiView != null) {
                mMultiView.setVisibility(View.GONE);
            }

            // 设置page的样式
            setPageNavByMarkerIndex(this.mCurrentImageIndex);

            // 点中作画之后如果切换marker则需设置选中对应的default
            if (mContext.getReadType() == MXRConstant.READ_TYPE.ONLINE_PAINT) {
                // In paint mode the default 3D button for the newly chosen marker is selected
                // again.
                mContext.clickDefaultButton3D(this.mCurrentImageIndex);
            }

        }
    }

    // 加载在线模式的控件
    @SuppressLint("InflateParams")
	@Override
    public void initOnLineView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent and added to mRootView only after all its children are looked up
        // and wired.
        View onlineView = inflater.inflate(R.layout.fragment_hand_draw_online_layout, null);

        // 离线按钮
        mOfflineView = onlineView.findViewById(R.id.iv_ar_offline);
        mOfflineView.setOnClickListener(HandDrawBookOnLineReadFragment.this);

        // reset按钮:非作画状态置灰
        mResetView = onlineView.findViewById(R.id.iv_ar_reset);
        mResetView.setOnClickListener(HandDrawBookOnLineReadFragment.this);
        // Disabled with alpha 0.3 is the "greyed" state used throughout; only tracking,
        // setModelLoaded or the paint branch of resetView's counterpart enable it.
        mResetView.setEnabled(false);
        mResetView.setAlpha(0.3f);

        // 返回按钮
        View backView = onlineView.findViewById(R.id.iv_back);
        backView.setOnClickListener(HandDrawBookOnLineReadFragment.this);

        // 通过邮件分享按钮
        View emailView = onlineView.findViewById(R.id.iv_email);
        // Email clicks go straight to mContext, not to this fragment's onClick.
        emailView.setOnClickListener(mContext);
        emailView.setVisibility(View.VISIBLE);

        // 在线模式下底部控件
        mOnlineFootView = onlineView.findViewById(R.id.ll_online_footer);
        // The footer stays hidden until setOnlineView(true) switches to ONLINE_PAINT.
        mOnlineFootView.setVisibility(View.GONE);

        // 页面显示控件
        mPhotosHSV = (HorizontalScrollView) onlineView.findViewById(R.id.hsv_photos);
        mPhotosLL = (LinearLayout) onlineView.findViewById(R.id.ll_photos);

        // 作画按钮
        View paintView = onlineView.findViewById(R.id.iv_paint);
        paintView.setOnClickListener(HandDrawBookOnLineReadFragment.this);

        // hint view
        mARHintParentView = onlineView.findViewById(R.id.fl_hint_view);

        // 将在线控件添加到根布局
        mRootView.addView(onlineView);

        // 下方试用界面
        View footerView = onlineView.findViewById(R.id.footer_view);
        // The gallery view is built over footerView and reports back to this fragment as its
        // listener.
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, footerView, this);

        // gallery隐藏按钮
        mGalleryDownView = (ImageView) onlineView.findViewById(R.id.iv_operation_gallery);
        mGalleryDownView.setOnClickListener(this);
        // The up/down toggle stays hidden until setGalleryDownVisible shows it in paint mode.
        mGalleryDownView.setVisibility(View.GONE);

        // 离线模式下的在线控件
        mAROfflineParentView = onlineView.findViewById(R.id.ar_offline_parent);
    }

    @Override
    public void setOnLineTrackState(boolean isTrack) {
        // reset默认置灰
        if (isTrack) {
            // Tracking a target enables reset at full opacity; losing it greys it again.
            if (mResetView != null) {
                mResetView.setEnabled(true);
                mResetView.setAlpha(1.0f);
            }
        } else {
            if (mResetView != null) {
                mResetView.setEnabled(false);
                mResetView.setAlpha(0.3f);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mOpeartionGalleryView != null) {
            // Stops the gallery's recording timer before the base class tears the view down.
            this.mOpeartionGalleryView.stopVideoDownTimer();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // The base class handles the click first; the switch below then handles this layout's ids.
        super.onClick(v);

        switch (v.getId()) {

            // 返回按钮
            case R.id.iv_back:

                // 关闭正在录制的显示
                stopRecordVideo();

                // In ONLINE mode, coming back from the training marker reloads paint mode with
                // isFromTrain true; otherwise the return type is reset and mContext handles back.
                // In any other read type, back returns to ONLINE mode through
                // responsePaintClick(false).
                if (mContext.getReadType() == MXRConstant.READ_TYPE.ONLINE) {

                    // 如果是从绘画界面返回，则需重新加载绘画界面否则显示为4D动画
                    if (mContext.isShowTrainMarker()) {
                        responsePaintClick(true);
                    } else {
                        mContext.resetReturnType();
                        mContext.responseBackClick();
                    }

                } else {
                    responsePaintClick(false);
                }

                break;

            // AR离线按钮
            case R.id.iv_ar_offline:

                // 关闭正在录制的显示
                stopRecordVideo();

                // 删除试用界面的view
                resetOpeartionGalleryView();
                // mContext gets the switch message at once. The view switch to ONLINE_PAINT, the
                // scroll back to the current page and the 3D default reset follow 400 ms later on
                // the UI thread.
                this.mContext.MsgWhenSwitchOnLineToOffline();

                // 设置为AR离线页面浏览
                mRootView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setOnlineView(true);
                        mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);

                        // 去除3D界面中选中的状态
                        HandDrawBookOnLineReadFragment.this.mContext
                                .clickDefaultButton3D(HandDrawBookOnLineReadFragment.this.mCurrentImageIndex);
                    }
                }, 400);

                break;

            // gallery试用界面隐藏按钮
            case R.id.iv_operation_gallery:
                setGalleryDownOrUp();
                break;

            // 作画按钮
            case R.id.iv_paint:

                // 绘画界面时关闭正在录制的显示
                stopRecordVideo();
                responsePaintClick(false);

                break;

            // reset按钮
            case R.id.iv_ar_reset:
                this.mContext.resetReturnType();
                // After the reset message the button is greyed again until tracking or a model
                // load enables it.
                this.mContext.MsgResetDrawBookWhenClickButton();
                mResetView.setEnabled(false);
                mResetView.setAlpha(0.3f);
                break;

            default:
                break;
        }
    }

    /**
	 * 点击作画响应事件
	 */
	private void responsePaintClick(final boolean isFromTrain) {
		// Shows the loading dialog, clears the gallery, returns to page 0 and hides the 3D player,
		// then sends the switch message. After 400 ms it sets ONLINE mode and asks mContext to
		// load markers: the training set when isFromTrain is true, else the online set. It then
		// scrolls the strip back to the start.
		mContext.resetReturnType();

		// click paint button then showloading dialog directly
		mContext.showLoadingDialog();

		// 删除试用界面的view
		resetOpeartionGalleryView();

		mCurrentImageIndex = 0;

		// 设置page的样式
		setPageNavByMarkerIndex(0);

		// 去除点中3D之后的播放界面
		if (mMultiView != null) {
			mMultiView.setVisibility(View.GONE);
		}

		// 设置为AR离线页面浏览
		this.mContext.MsgWhenSwitchOnLineToOffline();
		mRootView.postDelayed(new Runnable() {

			@Override
			public void run() {

				// 设置为离线作画模式
		        setOnlineView(false);
				if (isFromTrain) {
					// 作画按钮装在作画界面
					HandDrawBookOnLineReadFragment.this.mContext
					        .MsgTrainAndLoadBookMarker();
				} else {
					HandDrawBookOnLineReadFragment.this.mContext
					        .MsgOnLineAndLoadBookMarker();
				}
				mPhotosHSV.scrollTo(0, 0);

			}
		}, 400);
	}

    /**
     * 设置在线作画view
     * 
     * @param isOnline
     *            true：切换为ONLINE_PAINT模式 false：切换为ONLINE模式
     */
    private void setOnlineView(boolean isOnline) {
        // true selects ONLINE_PAINT: the reset and offline buttons are hidden, and the footer,
        // gallery toggle and sharing are turned on. false selects ONLINE: reset is shown greyed
        // and the footer and gallery toggle are hidden. Sharing is off, and the offline button is
        // shown unless the book type is FOUR_D_ZZ_BOOK.
        if (isOnline) {

            // 隐藏reset按钮
            mResetView.setVisibility(View.GONE);

            // 不显示离线按钮
            mOfflineView.setVisibility(View.GONE);

            // 设置画本的模式
            mContext.setReadType(MXRConstant.READ_TYPE.ONLINE_PAINT);

            // 显示在线作画下的控件
            mOnlineFootView.setVisibility(View.VISIBLE);

            // gallery
            setGalleryDownVisible();

            // 分享功能可享用
            this.setShareViewEnabled(true);

        } else {

            // 设置reset不可用
            mResetView.setVisibility(View.VISIBLE);
            // Entering ONLINE mode always starts with reset greyed, whatever state it had before.
            mResetView.setEnabled(false);
            mResetView.setAlpha(0.3f);

            if (this.mContext.getBookType() != MXRConstant.BOOK_TYPE.FOUR_D_ZZ_BOOK) {
                // 设置离线按钮
                mOfflineView.setVisibility(View.VISIBLE);
            } else {
                // 该类型书不显示离线按钮
                mOfflineView.setVisibility(View.GONE);
            }

            // 画本模式从AR离线切换为在线浏览
            mContext.setReadType(MXRConstant.READ_TYPE.ONLINE);

            // 在线作画下的控件隐藏
            mOnlineFootView.setVisibility(View.GONE);

            // gallery隐藏按钮
            this.resetGalleryDownView();

            // 分享功能取消
            this.setShareViewEnabled(false);
        }
    }

    /*
     * 设置指定imageView为选中状态
     */
    @Override
    public void setPageNav(int currentPageNumber, ArrayList<Integer> onLineMarkersList) {
        // Accepts a page number equal to the child count. In that case getChildAt returns null, so
        // the old highlight is cleared and nothing new is highlighted. For page 2, the previous
        // TextView gets icon_pagenumber back, and child 2's tv_photo_selected gets the selected
        // drawable and becomes mCurrentPhotoView.
        if (mPhotosLL != null && currentPageNumber <= mPhotosLL.getChildCount()) {
            mCurrentImageIndex = currentPageNumber;

            ViewGroup newViewGroup = (ViewGroup) mPhotosLL.getChildAt(currentPageNumber);
            if (mCurrentPhotoView != null) {
                mCurrentPhotoView.setBackgroundResource(R.drawable.icon_pagenumber);
            }

            if (newViewGroup != null && newViewGroup.getChildCount() > 0) {
                mCurrentPhotoView = ((TextView) newViewGroup.findViewById(R.id.tv_photo_selected));
                mCurrentPhotoView.setBackgroundResource(R.drawable.icon_pagenumber_selected);
            }
        }
    }

    @Override
    public void startOnLineTimer() {

    }

    @Override
    public void stopOnLineTimer() {

    }

    @Override
    public void setARHeadView() {

        // Toggles the head bar, except while the gallery is recording video. An INVISIBLE head bar
        // falls to default and is left unchanged.
        if (mOpeartionGalleryView == null || !mOpeartionGalleryView.isVideoRecording()) {
            if (mARHeadView != null) {
                switch (mARHeadView.getVisibility()) {
                    case View.VISIBLE:
                        setARHeadViewVisible(false, true);
                        break;

                    case View.GONE:
                        setARHeadViewVisible(true, true);
                        break;

                    default:
                        break;
                }
            }

        }
    }

    @Override
    public void setARHeadViewVisible(boolean isVisible, boolean isNeedAnimation) {

        if (isVisible) {
            // Showing does nothing if the bar is already visible. In AR taste mode the offline
            // panel slides in with it, and the gallery follows with the same animation flag. The 3
            // s hide timer restarts on every show request.
            if (mARHeadView != null && mARHeadView.getVisibility() != View.VISIBLE) {
                mARHeadView.setVisibility(View.VISIBLE);

                if (isNeedAnimation) {
                    mARHeadView.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.push_top_in));
                }

                // 只有AR离线才显示
                if (isARTasteMode()) {
                    if (mAROfflineParentView.getVisibility() != View.VISIBLE) {
                        mAROfflineParentView.setVisibility(View.VISIBLE);
                        mAROfflineParentView.startAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.push_bottom_in));
                    }
                }

                setOpeartionGalleryView(true, isNeedAnimation);
            }

            startNavgationTimer();
        } else {
            // The timer is stopped first so a pending hide cannot fire after an explicit hide.
            // mAROfflineParentView is used without a null check here, so initOnLineView must have
            // run.
            stopTimer();
            if (mARHeadView != null && mARHeadView.getVisibility() != View.GONE) {
                mARHeadView.setVisibility(View.GONE);

                // 只有AR离线才显示
                mAROfflineParentView.setVisibility(View.GONE);

                setOpeartionGalleryView(false, isNeedAnimation);
            }
        }
    }

    @Override
    public void setOnLineViewEnable(boolean isEnable) {

    }

    @Override
    public void resetView() {
        super.resetView();

        // 一般在线需显示reset按钮，并且需置灰
        if (!mContext.isClickModel4D()) {
            if (mResetView != null) {
                mResetView.setVisibility(View.VISIBLE);
                mResetView.setAlpha(0.3f);
                mResetView.setEnabled(false);
            }
        } else {

            // 如果已击中3D则取消reset按钮
            if (mResetView != null) {
                mResetView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void startNavgationTimer() {
        // Cancels any earlier timer so that only one hide is pending.
        stopTimer();

        mNavTimer = new Timer();
        // Fires once after 3000 ms on the Timer's own thread. The view work is therefore posted to
        // the UI thread through runOnUiThread.
        mNavTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideARHintView();
                        if (isARTasteMode()) {
                            // In AR taste mode the head bar is hidden too, and that hide also
                            // stops this timer.
                            setARHeadViewVisible(false, true);
                        }
                    }

                });

            }
        }, 3000);
    }

    /**
     * 设置ARHintView显示
     * 
     * @param isHandDrawBook
     *            true:绘本浏览 false：在线浏览
     */
    @Override
    public void setARHintView(boolean isHandDrawBook, boolean isNeedShow4DBallon) {
        // Creates the hint view on first use and afterwards reuses it through resetView, always
        // with the HAND_DRAW_BOOK hint type.
        if (mARHintView == null) {
            mARHintView = new ARHintView(mContext, mARHintParentView,
                    MXRConstant.HINT_TYPE.HAND_DRAW_BOOK, isNeedShow4DBallon);
        } else {
            mARHintView.resetView(MXRConstant.HINT_TYPE.HAND_DRAW_BOOK, isNeedShow4DBallon);
        }
    }

    /**
     * 已击中则去除ARHintView
     */
    @Override
    public void hideARHintView() {
        if (mARHintView != null) {
            mARHintView.hideARHintView();
        }
    }

    @Override
    public void setOfflineView(boolean isVisible) {
        // 只有AR离线才显示
        if (mContext.getReadType() == MXRConstant.READ_TYPE.ONLINE_PAINT) {
            // In ONLINE_PAINT the request toggles the gallery instead of the offline panel. The
            // flag is left as the opposite of isVisible, so setGalleryDownOrUp flips it to
            // isVisible. For example, flag true and isVisible false: the flag stays true, then the
            // toggle sets it to false and animates the gallery away.
            if (mIsGalleryVisible != isVisible) {
                mIsGalleryVisible = isVisible ? false : true;
                setGalleryDownOrUp();
            }
        } else {
            // In other read types only the offline panel is shown (sliding in from the bottom) or
            // set to GONE, and only when its state actually changes.
            if (mAROfflineParentView != null) {
                if (isVisible) {
                    if (mAROfflineParentView.getVisibility() != View.VISIBLE) {
                        mAROfflineParentView.setVisibility(View.VISIBLE);
                        mAROfflineParentView.startAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.push_bottom_in));
                    }
                } else {
                    if (mAROfflineParentView.getVisibility() != View.GONE) {
                        mAROfflineParentView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * 设置gallery点击up或down
     */
    private void setGalleryDownOrUp() {
        // The icon shows the action the next click will take: read_up while the gallery is hidden,
        // read_down while it is shown. The flag and the animation change together.
        if (mIsGalleryVisible) {
            mGalleryDownView.setImageResource(R.drawable.read_up);
            mIsGalleryVisible = false;
            setOpeartionGalleryViewAnimation(false);
        } else {
            mGalleryDownView.setImageResource(R.drawable.read_down);
            mIsGalleryVisible = true;
            setOpeartionGalleryViewAnimation(true);
        }
    }

    /**
     * reset gallery隐藏按钮
     */
    private void resetGalleryDownView() {
        if (mGalleryDownView != null) {
            mGalleryDownView.setImageResource(R.drawable.read_down);
            mGalleryDownView.setVisibility(View.GONE);
        }

        // The flag is cleared even when the toggle view does not exist yet.
        mIsGalleryVisible = false;
    }

    /**
     * 设置gallery隐藏按钮可见
     */
    private void setGalleryDownVisible() {
        if (mGalleryDownView != null) {
            mGalleryDownView.setVisibility(View.VISIBLE);
            mGalleryDownView.setImageResource(R.drawable.read_down);
        }

        // Paint mode starts with the gallery counted as shown, matching the read_down icon.
        mIsGalleryVisible = true;
    }

    /**
     * 设置Online view 底部(用于gallery的显示)
     * 
     * @param isVisible
     */
    public void setOnlineFootView(boolean isVisible) {
        if (mOnlineFootView != null) {
            if (isVisible) {
                mOnlineFootView.setVisibility(View.VISIBLE);
            } else {
                // Hiding uses INVISIBLE rather than GONE, so the footer keeps its layout space.
                mOnlineFootView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 获取OnlineFootView visible
     * 
     * @return view是否显示
     */
    public boolean getOnlineFootViewVisible() {
        if (mOnlineFootView != null && mOnlineFootView.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * 设置OpeartionGalleryView动画
     * 
     * @param isVisible
     */
    private void setOpeartionGalleryViewAnimation(boolean isVisible) {
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.setParentViewAnimation(isVisible);
        }
    }

    /**
     * 设置视屏录制的显示
     * 
     * @param isVisible
     * @param isNeedViewAnimation
     *            加载摄像头显示时gallery需要跟随动画移动，动画移动结束之后再设置对应的visible
     */
    private void setOpeartionGalleryView(boolean isVisible, boolean isNeedViewAnimation) {
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.setParentViewVisible(isVisible, isNeedViewAnimation);
        }
    }

    @Override
    public void stopRecordVideo() {
        // Stops only a recording that is in progress, passing false to stopRecord.
        if (mOpeartionGalleryView != null && mOpeartionGalleryView.isVideoRecording()) {
            mOpeartionGalleryView.stopRecord(false);
        }
    }

    private void resetOpeartionGalleryView() {
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.resetOpeartionGalleryView();
        }
    }

    private boolean isARTasteMode() {
        // Without a gallery view, AR taste mode is assumed. That lets the head-bar hide and
        // offline-panel logic run before initOnLineView.
        return mOpeartionGalleryView != null ? mOpeartionGalleryView.isARTasteMode() : true;
    }

    /**
     * Unity loaded the drawn model: the reset button, which puts the model back, can be used
     * (and is greyed again when the model is gone).
     */
    public void setModelLoaded(boolean loaded) {
        // Uses the same enabled/alpha pair as setOnLineTrackState, so either call can override the
        // other.
        if (mResetView != null) {
            mResetView.setEnabled(loaded);
            mResetView.setAlpha(loaded ? 1.0f : 0.3f);
        }
    }
}
