/*
 * Builds the tappable overlay buttons for AR book pages and routes their taps and the Unity share
 * and screenshot callbacks. addView turns each Button3D into an inflated image view, picks its
 * picture and size, and attaches click or swipe handling. When reading offline it then passes the
 * view to the offline read fragment. Each tap goes through clickImageView, which filters repeat
 * taps and records click counts before dispatching to the custom or default handler.
 * mCurrentAudioView is shared state: setCurrentAudioView stores it, playCurrentViewAnim animates
 * it and resetCurrentAudioView restores it. The touch fields are written on ACTION_DOWN and read
 * on the matching ACTION_UP.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.Vector3D;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.SelectAudioSpeedPopupWindow;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseARActivity extends AppCompatActivity implements
        OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface,
        SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    /**
     * When true, MsgTakeScreenshot only sends MsgShowOrCloseUI("0") and takes no screenshot.
     */
    private boolean isCommonModelType;
    /**
     * Starts as OFFLINE. addView hands views to the offline fragment only in this mode, and
     * responseTakePhoto acts only outside it.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;//阅读类型，离线阅读，在线阅读
    public OnLineReadFragment mOnLineReadFragment;
    public OffLineReadFragment mOffLineReadFragment;
    public Book mBook;//书对象
    /**
     * Keyed by strings such as "DE_EVENT_TOUCH_BUTTON+" followed by a button ID, as built in
     * setDefaultButton3DIcon.
     */
    public HashMap<String, BaseEvent> mEvents;//Unity交互类事件
    /**
     * Maps a button's image ID to an image file path; when this is null, addView falls back to
     * built-in drawables.
     */
    public HashMap<String, String> mResources;//资源文件
    /**
     * Index of the marker whose folder addView checks to decide how to wire a button outside the
     * card-book path.
     */
    public int mCurrentMarkerIndex;
    /**
     * The view whose audio is playing or was last chosen; its tag must be a Button3D or
     * Button3DZone for the animate and reset methods to act on it.
     */
    public ImageView mCurrentAudioView;
    /**
     * Applied to default buttons whose animation type is 0, and restored on reset.
     */
    private int mImagePadding;
    /**
     * Side of the square used for every button unless a new-book bitmap yields a nonzero scaled
     * size.
     */
    private int mDefaultButtonSize;//默认按钮大小
    /**
     * Only NEW_BOOK makes addView size a button from its bitmap and scale.
     */
    private MXRConstant.BOOK_MODE_TYPE mBookModeType;
    /**
     * showSpeedPopupWindow and dismissSpeedPopupWindow call this directly, so it must be created
     * before they run; isShowingSpeedPop returns false while it is null.
     */
    private SelectAudioSpeedPopupWindow selectAudioSpeedPopupWindow;
    // 按下时的触点坐标，用于判断点击或滑动
    private int mLastX;
    private int mLastY;
    /**
     * Touch slop captured on ACTION_DOWN; movement up to this many pixels on both axes still
     * counts as a tap.
     */
    private int mMoveOffset;

    /**
     * Marker folder names are appended to this path to find a page's files on disk.
     */
    protected String mBookPath;//书路径 存放资源文件

    /**
     * Builds one button view: choose the image, compute the size, attach listeners, then hand it
     * to the offline fragment. A custom button, or any button when there are no resources, gets a
     * drawable chosen by action type. Otherwise the image is read from a file path, with a
     * type-based fallback.
     */
    @Override
    public void addView(Button3D button) {
        // A null button produces no view at all.
        if (button == null) {
            return;
        }
        // Final copy so the anonymous listeners below can reach the button.
        final Button3D button3D = button;

        // Inflated without a parent; the fragment's addView places the view.
        View rootView = LayoutInflater.from(this).inflate(R.layout.ugc_layout, null);
        ImageView ugcImageView = (ImageView) rootView.findViewById(R.id.ugc_image);
        //定位红点
        TextView tv_count = (TextView) rootView.findViewById(R.id.read_time);
        //用tv_count来保存并控制红点
        ugcImageView.setTag(R.id.tag_readtime, tv_count);
        // Lets later code reach the root layout, and through tag_readtime the red-dot text view,
        // from the image view alone.
        ugcImageView.setTag(R.id.tag_parent, rootView);

        // Square default; it is replaced only in the new-book branch when the bitmap decodes.
        Size size = new Size(mDefaultButtonSize, mDefaultButtonSize);
        //set image
        //if this button is selfdefining or the picture resources are null
        if (button.isCustom() || mResources == null) {
            // Without resources a non-custom button always gets the default audio background,
            // whatever its action type.
            if (button.isCustom()) {
                //判断当前文本是否为DIY
                if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
                    // A DIY-default button shows default pictures unless the current book is the
                    // user's own DIY book.
                    setDIYDefaultImage(button.getActionType(), ugcImageView);
                } else {
                    setCustomImage(button.getActionType(), ugcImageView);
                }
            } else {
                ugcImageView.setBackgroundResource(R.drawable.select_btn_default_audio);
            }
        } else {
            // Must run first: it fills in the associated button name and type that the local-image
            // check below reads.
            setDefaultButton3DIcon(button);
            String resourcePath = mResources.get(button.getImageID());
            // 判断是否有点读笔自定义按钮关联的图片（图片默认位置：guid+“/others/MarkersStackButton_custom/”+关联buttonname）
            String strLocalButtonPath = "";
            // Only associated type "1" looks for an override image under external
            // storage/DreamBook/<GUID>/others/MarkersStackButton_custom/<associated name>.
            if (button.getAssociButtonType() != null && button.getAssociButtonType().equals("1")) {
                strLocalButtonPath = Environment.getExternalStorageDirectory() + File.separator + "DreamBook"
                        + File.separator + getGUID() + "/others/MarkersStackButton_custom/" + button.getAssociButtonName();
                if (new File(strLocalButtonPath).exists()) {
                    resourcePath = strLocalButtonPath;
                } else {
                    // If no override file exists, the path stays the resource mapped to the
                    // button's image ID.
                    resourcePath = mResources.get(button.getImageID()); // 路径不同，图片就不同
                }
            }
            if (!TextUtils.isEmpty(resourcePath)) {
                // A path that exists in the map but fails to decode also ends in setUnknowImage.
                Bitmap resourceBitmap = ARUtil.getInstance().createUnchangedImage(resourcePath);
                if (resourceBitmap != null) {
                    ugcImageView.setImageBitmap(resourceBitmap);
                    if (mBookModeType == MXRConstant.BOOK_MODE_TYPE.NEW_BOOK) {
                        // For example, a 100x50 bitmap with scale x=1.2, z=2 and mScaleFactor 0.5
                        // gives a 60x50 button.
                        size = getButtonSizeForNewBook(
                                new Size(resourceBitmap.getWidth(), resourceBitmap.getHeight()), button.getScale());
                    }
                } else {
                    setUnknowImage(ugcImageView, button);
                }
            } else {
                setUnknowImage(ugcImageView, button);
            }
            //set Padding
            if (button.getAnimationTypes() == 0) {
                // Padding applies only when animation type is 0, and to every button on this
                // resource path, even those that fell back.
                ugcImageView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
            }

            // FIT_XY stretches the picture to whatever size the fragment gives the view.
            ugcImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // The button itself is the view's untagged tag; resetCurrentAudioView and
        // playCurrentViewAnim read it back.
        ugcImageView.setTag(button);
        //离线阅读的卡片书：默认按钮支持滑动翻页
        if (isCardOfflineExceptBaike()) {
            // On card books custom buttons get a plain click; default buttons get the swipe-aware
            // touch listener below.
            if (button.isCustom()) {// if this button is selfdefining
                ugcImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickImageView(button3D, v);
                    }
                });
            } else {
                // Tells a tap from a swipe by comparing raw screen positions at press and release;
                // a swipe turns the card page instead of pressing the button.
                ugcImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Raw coordinates are used so the result does not depend on where
                                // the view sits.
                                mLastX = (int) event.getRawX();
                                mLastY = (int) event.getRawY();
                                mMoveOffset = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                                break;
                            case MotionEvent.ACTION_UP:
                                int dx = (int) event.getRawX() - mLastX;
                                int dy = (int) event.getRawY() - mLastY;
                                // Movement beyond the slop on either axis counts as a swipe, and
                                // the button is not clicked.
                                if (Math.abs(dx) > mMoveOffset
                                        || Math.abs(dy) > mMoveOffset) {
                                    // A downward swipe picks its direction from the sign of dx
                                    // alone. With slop 16, dx=3 and dy=40 scroll left, and dx=-3
                                    // scrolls right.
                                    if (dy > mMoveOffset) {
                                        if (dx > 0) {
                                            if (mOffLineReadFragment != null) {
                                                mOffLineReadFragment.toLeftScroll();
                                            }
                                        } else {
                                            if (mOffLineReadFragment != null) {
                                                mOffLineReadFragment.toRightScroll();
                                            }
                                        }
                                        return true;
                                    }
                                    // Any other swipe, including an upward one, scrolls left only
                                    // when dx exceeds the slop. For example, dx=-5 and dy=-40
                                    // scroll right.
                                    if (dx > mMoveOffset) {
                                        if (mOffLineReadFragment != null) {
                                            mOffLineReadFragment.toLeftScroll();
                                        }
                                    } else {
                                        if (mOffLineReadFragment != null) {
                                            mOffLineReadFragment.toRightScroll();
                                        }
                                    }
                                    return true;
                                }
                                // Release within the slop is treated as a tap.
                                clickImageView(button3D, v);
                                break;
                            default:
                                break;
                        }
                        // Every event is consumed, so taps on these views reach clickImageView
                        // only through ACTION_UP above.
                        return true;
                    }
                });
            }
        } else {
            // The marker for the current index supplies the page folder whose download state is
            // checked below.
            Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
            String path = this.mBookPath + "/" + marker.getFolderName();
            MXRFileListManager mfm = new MXRFileListManager();
            // && binds tighter than ||, so "folder exists and page downloaded" is one alternative.
            // Any non-"0" book type, a comment button or a website button also qualifies.
            if (!mBook.getBookType().equals("0")
                    || button.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT
                    || button3D.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE
                    || FileOperator.isFileExist(path)
                    && mfm.pageIsDownloaded(getGUID(), marker.getFolderName())) {// if this page is downloaded
                ugcImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickImageView(button3D, v);
                    }
                });
            } else {// if this page is not downloaded
                // Each of the three branches attaches a listener that calls clickImageView with
                // the same button.
                if (button.isCustom() && FileOperator.isFileExist(path)) {
                    ugcImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickImageView(button3D, v);
                        }
                    });
                } else {
                    ugcImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickImageView(button3D, v);
                        }
                    });
                }
            }
        }
        // Outside offline mode the view is built and wired but not attached here.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.addView(button, ugcImageView, size);
            }
        }
    }

    /**
     * 设置默认按钮的图标
     */
    public void setDefaultButton3DIcon(Button3D button) {
        if (button == null)
            return;
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            // 判断是否有点读笔自定义按钮关联的图片（图片默认位置：guid+“/others/MarkersStackButton_custom/”+关联buttonname）
            BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);
            if (action != null) {
                button.setAssociButtonName(action.getAssociButtonName());
                button.setAssociButtonType(action.getAssociButtonType());
            }
            if (mEvents != null && !TextUtils.isEmpty(button.getID())) {
                // Events without an ID on the button are skipped; the key must match this exact
                // prefix.
                String key = "DE_EVENT_TOUCH_BUTTON+" + button.getID();
                BaseEvent baseEvent = mEvents.get(key);
                if (baseEvent != null) {
                    Group group = baseEvent.getInstanceGroup();
                    if (group != null) {
                        ArrayList<BaseAction> actions = group.getActions();
                        if (actions != null && actions.size() > 0) {
                            for (BaseAction baseAction : actions) {
                                button.setAssociButtonName(baseAction.getAssociButtonName());
                                button.setAssociButtonType(baseAction.getAssociButtonType());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置自定义书的默认图
     *
     * @param type 动作类型
     * @param iv   按钮视图
     */
    private void setCustomImage(MXRConstant.ACTION_TYPE type, ImageView iv) {
        switch (type) {
            case DE_ACTION_3D_BUTTON:
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
            case DE_ACTION_2D_IMAGE:
                iv.setBackgroundResource(R.drawable.select_btn_custom_image);
                break;
            case DE_ACTION_AUDIO:
                // 自定义音频图片改变
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setBackgroundResource(R.drawable.select_btn_custom_video);
                break;
            case DE_ACTION_WEBSITE:
                iv.setBackgroundResource(R.drawable.select_btn_custom_link);
                break;
            case DE_ACTION_FACE_RECORD:
                iv.setBackgroundResource(R.drawable.select_btn_custom_face_record);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_custom_comment);
                break;
            case DE_ACTION_3D_MODEL:
            case UN_KNOW:
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
            default:
                break;
        }
    }

    /**
     * 设置DIY自定义书的默认图
     *
     * @param type 动作类型
     * @param iv   按钮视图
     */
    private void setDIYDefaultImage(MXRConstant.ACTION_TYPE type, ImageView iv) {
        switch (type) {
            case DE_ACTION_2D_IMAGE:
                iv.setBackgroundResource(R.drawable.select_btn_default_image);
                break;
            case DE_ACTION_AUDIO:
                iv.setImageResource(R.drawable.select_btn_default_audio);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setBackgroundResource(R.drawable.select_btn_default_video);
                break;
            case DE_ACTION_WEBSITE:
                iv.setBackgroundResource(R.drawable.select_btn_default_link);
                break;
            case DE_ACTION_3D_MODEL:
                iv.setBackgroundResource(R.drawable.btn_default_audio);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_default_comment);
                break;
            case DE_ACTION_FACE_RECORD:
                iv.setBackgroundResource(R.drawable.select_btn_default_face_record);
                break;
            case DE_ACTION_3D_BUTTON:
            case UN_KNOW:
                iv.setBackgroundResource(R.drawable.btn_default_audio);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters. It checks for nulls and repeat taps, stops the card timer, and lets a tap on
     * the playing view stop continuous reading. Then it counts the click, dispatches it, and
     * finally stops the guide animation.
     */
    private void clickImageView(Button3D button, View v) {
        if (button == null) {
            return;
        }
        if (v == null) {
            return;
        }
        // A tap judged a repeat does nothing: no count, no action, and the animation is not
        // stopped.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (this instanceof FlashCardsActivity) {
            FlashCardsActivity cardsActivity = (FlashCardsActivity) this;
            cardsActivity.stopCardBookTimer();
        }
        // A tap on the playing view is swallowed, before counting, when stopContinueReadIfNeeded
        // returns true.
        if (mCurrentAudioView == v) {
            if (stopContinueReadIfNeeded())
                return;
        }

        // 记录按钮点击情况
        ARUtil.getInstance().saveButtonClickCount(this, mReadType);

        //Update UGC
        if (button.isCustom()) {
            this.clickCustomButton3D(button, v);
        } else {
            // During continuous reading a default button tap only ends the reading and does not
            // run the button's own action.
            if (isContinueReading()) {
                //当前正在连续阅读时点击按钮则停止连续阅读
                setIsContinueReading(false);
            } else {
                clickDefaultButton3D(button, v);
            }
        }

        // 用户点了后停止动画
        if (mOffLineReadFragment != null && mOffLineReadFragment.mGucButtonAnimator != null
                && mOffLineReadFragment.mGucButtonAnimator.isStart()) {
            mOffLineReadFragment.mGucButtonAnimator.stopAll();
            // Marks that the first-button guide animation was tapped; commit writes it at once,
            // and the flag is set only if not already true.
            SharedPreferences sp = getSharedPreferences("first_btn_anim", MODE_MULTI_PROCESS);
            if (!sp.getBoolean("has_click_first_btn", false)) {
                sp.edit().putBoolean("has_click_first_btn", true).commit();
            }
        }
    }

    /**
     * 是否为离线阅读的卡片书（认知、听、看）
     *
     * @return
     */
    private boolean isCardOfflineExceptBaike() {
        boolean isCardText = false;
        if (this instanceof FlashCardsActivity) {
            FlashCardsActivity cardsActivity = (FlashCardsActivity) this;
            switch (cardsActivity.getCardType()) {
                case LOOK:
                case LISTEN:
                case COGNITION:
                    isCardText = true;
                    break;
                default:
                    isCardText = false;
                    break;
            }
        }
        return isCardText;
    }


    /**
     * Closes the current dialog and then opens the custom share screen with the given type and a
     * null second argument.
     */
    public void responseShareSDK(final int shareType) {
        // 切换到主线程执行
        runOnUiThread(new Runnable() {
            public void run() {
                dismissCurrentDialog();
                goCustomShareSDKActivity(shareType, null);
            }
        });
    }

    /**
     * Confirms a saved photo with a 1000 ms toast and then refreshes the album view.
     */
    public void showCustomToast() {
        // 切换到主线程执行
        runOnUiThread(new Runnable() {
            public void run() {
                dismissCurrentDialog();
                MethodUtil.getInstance().showCustomToast(
                        BaseARActivity.this, getString(R.string.save_photo_sdcard_succeed_message),
                        1000);
                updateAlbumView();
            }
        });
    }

    /**
     * 拍照
     */
    public void responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE shareType) {
        // Works only when not reading offline and the online fragment has a Unity player;
        // otherwise no loading dialog is shown and no screenshot is requested.
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            showModelLoadingDialog();
            mOnLineReadFragment.getUnityPlayer().setTakeScreenshot(MXRConstant.SHARED_PICTURE, 0, shareType);
        }
    }

    /**
     * 发送截图消息
     */
    public void MsgTakeScreenshot(final String filePath) {
        if (mOnLineReadFragment != null) {
            if (isCommonModelType) {
                MsgShowOrCloseUI("0");
            } else {
                UnityPlayer.UnitySendMessage("Game", "PickerImage", filePath);
                mOnLineReadFragment.getUnityPlayer().takeScreenshot(filePath);
            }
        }
    }

    //new book
    private float mScaleFactor;

    /**
     * scaleFactor : texture/Screen relationship
     * <p/>
     * width = scaleFactor*texture.width*scale.x
     * height = scaleFactor*texture.height*scale.z
     */
    private Size getButtonSizeForNewBook(Size texture, Vector3D scale) {
        if (texture == null || scale == null) {
            return null;
        }
        int width = (int) (texture.getWidth() * scale.getX() * mScaleFactor);
        int height = (int) (texture.getHeight() * scale.getZ() * mScaleFactor);
        Size size = new Size();
        if (width == 0 || height == 0) {
            size.setWidth(mDefaultButtonSize);
            size.setHeight(mDefaultButtonSize);
        } else {
            size.setWidth(width);
            size.setHeight(height);
        }
        return size;
    }


    //unknow action type
    //资源图片缺失时按动作类型设置默认图
    private void setUnknowImage(ImageView iv, Button3D button) {
        if (iv == null || button == null) {
            return;
        }
        MXRConstant.ACTION_TYPE type = button.getActionType();
        switch (type) {
            case DE_ACTION_2D_IMAGE:
                iv.setImageResource(R.drawable.select_btn_default_image);
                break;
            case DE_ACTION_AUDIO:
                iv.setImageResource(R.drawable.select_btn_default_audio);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setImageResource(R.drawable.select_btn_default_video);
                break;
            case DE_ACTION_WEBSITE:
                iv.setImageResource(R.drawable.select_btn_default_link);
                break;
            case DE_ACTION_3D_MODEL:
                iv.setImageResource(R.drawable.select_btn_default_model);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_default_comment);
                break;
            case DE_ACTION_FACE_RECORD:
                break;
            case DE_ACTION_3D_BUTTON:
                break;
            case UN_KNOW:
                break;
            default:
                break;
        }
    }

    /**
     * Custom buttons get their static background back, and mCurrentAudioView is kept. Default
     * buttons get the transparent background and padding restored, and the reference is cleared.
     * The card back animation is stopped even when there is no current view.
     */
    public void resetCurrentAudioView() {
        if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null && mCurrentAudioView.getTag() instanceof Button3D) {
            Button3D button = (Button3D) mCurrentAudioView.getTag();
            if (button.isCustom()) {
                //判断当前文本是否为DIY
                if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
                    mCurrentAudioView.setBackgroundResource(R.drawable.btn_default_audio);
                } else {
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
            } else {
                mCurrentAudioView.setBackgroundResource(R.drawable.alpha);
                mCurrentAudioView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
                mCurrentAudioView = null;
            }
        }
        // 停止卡片背面动画
        stopPlayCardAnim(true);
    }

    /**
     * Only stores the view; playCurrentViewAnim and resetCurrentAudioView act on it later.
     */
    public void setCurrentAudioView(ImageView iv) {
        mCurrentAudioView = iv;
    }

    public View getCurrentAudioView() {
        return mCurrentAudioView;
    }

    /**
     * Zone-tagged views are never animated. Custom buttons animate unless they are DIY defaults
     * outside the user's own DIY book, which take the default path. Default buttons animate only
     * when isPlayCardAnim allows it.
     */
    public void playCurrentViewAnim() {
        if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null) {
            if (mCurrentAudioView.getTag() instanceof Button3DZone)
                return;
            if (mCurrentAudioView.getTag() instanceof Button3D) {
                Button3D button = (Button3D) mCurrentAudioView.getTag();
                if (button.isCustom() && (!button.isDiyDefault() || DIYUtils.isMyDiyBook(this, mBook))) {
                    mCurrentAudioView.setBackgroundResource(R.drawable.animation_custom_audio);
                    ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
                } else {
                    // 判断非自定义的按钮能否播放动画（前面动画是否播放完）
                    if (isPlayCardAnim(button)) {
                        mCurrentAudioView.setBackgroundResource(R.drawable.animation_default_audio);
                        ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
                    }
                }
            }
        }
    }

    /**
     * Toggles the popup. When opening, it sits 8 dp from the window's right edge with its top 205
     * dp above the anchor's top.
     */
    public void showSpeedPopupWindow(View view) {
        if (selectAudioSpeedPopupWindow.isShowing()) {
            selectAudioSpeedPopupWindow.dismiss();
        } else {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            selectAudioSpeedPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, DensityUtil.dip2px(this, 8), location[1] - DensityUtil.dip2px(this, 205));
        }
    }

    /**
     * Does nothing if the popup is not showing.
     */
    public void dismissSpeedPopupWindow() {
        if (selectAudioSpeedPopupWindow.isShowing()) {
            selectAudioSpeedPopupWindow.dismiss();
        }

    }

    /**
     * Null-safe, unlike the two methods above.
     */
    public boolean isShowingSpeedPop() {
        if (selectAudioSpeedPopupWindow != null) {
            return selectAudioSpeedPopupWindow.isShowing();
        }
        return false;
    }
}
