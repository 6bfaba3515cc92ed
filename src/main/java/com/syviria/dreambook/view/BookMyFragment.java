/*
 * Builds an account screen inside the host MainManageActivity, showing the user name, avatar, coin
 * count, reading level and a QR code, plus shortcuts to other screens. onCreateView inflates the
 * layout, and initView routes every tappable view to onClick; setUserNameAndAvatar then fills in
 * each part. Local values come from the MXRDBManager and DBUserManager stores, keyed by the login
 * user ID. Coins and level are fetched on worker threads and handed back to the UI thread through
 * mHandler or runOnUiThread. The QR code is drawn from a cached device ID or, if there is none,
 * from the string passed to the IServerGetDeviceListener callbacks.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.DreamMoneyActivity;
import com.syviria.dreambook.activity.LoginOrRegisterActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.MessagePushActivity;
import com.syviria.dreambook.activity.MyReadingGradeActivity;
import com.syviria.oldapp.dreambook.activity.PurchaseHistoryActivity;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.server.ServerUserManager;
import com.swetake.util.Qrcode;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class BookMyFragment extends Fragment implements View.OnClickListener, BaseServer.IServerGetDeviceListener{
    
    /**
     * Host activity, cast in onAttach; it serves as the Context and provides the dialogs, toasts
     * and runOnUiThread used throughout.
     */
    private MainManageActivity mContext = null;
    
    /**
     * Current avatar bitmap. onDestroyView recycles it, and it may be the very object that was
     * handed to changeAvatarImage.
     */
    private Bitmap mBitmap = null;
    
    /**
     * Last QR bitmap drawn by encoderQRCode, 140x140 pixels, replaced on each call.
     */
    private Bitmap mQrBitmap = null;
    
    private TextView mUserNameView = null;
    
    private TextView mCurrentLevelView = null;
    
    /**
     * Level index from 0 to 5, set by getUserGrade as the count divided by 500 and capped at 5.
     */
    private int mCurrentLeve = 0;
    /**
     * Count read from the server's coinNum field and passed to MyReadingGradeActivity as the
     * totalVolumeNum extra.
     */
    private int mCurrentvolumeNum = 0;
    /**
     * Server ratio field, forwarded as the defeatRatio extra; both stay 0 until a grade response
     * arrives.
     */
    private int mDefeatRatio = 0;
    
    private TextView mTextViewUserCoin= null;
    
    private Button mButtonMakeMoney = null;
    
    private ImageView mImageViewQrCode = null;
    
    private ImageView mImageViewHowMakeMoney = null;
    
    private ImageView mAvatarView = null;
    
    /**
     * Time of the last accepted click, used for the 400 ms debounce in onClick.
     */
    private long  mCurrentTime = 0L;
    
    private final int LOGIN = 1;
    
    private ImageView mNewMsgIcon = null;
    private FrameLayout mFrameLayoutPreference = null;
    private FrameLayout mFrameLayoutSetting = null;
    private FrameLayout mFrameLayoutReadingGrade = null;
    private FrameLayout mFrameLayoutPurchaseLog = null;
    /**
     * These request codes go to mContext.startActivityForResult, so results arrive in the
     * activity's onActivityResult, not in this fragment's.
     */
    private final int LOGIN_OR_REGISTER_CODE=4;
    private final int   SWITCH_ACCOUNT=  5;  
    private final int MAKE_MONEY= 6;
    /**
     * Message what value handled by mHandler after the refreshUserCoin worker has stored mCoinNum.
     */
    private final int RESET_COIN=7;

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException unless the host is a MainManageActivity, and every later
        // method relies on that type.
        mContext = (MainManageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container the fragment has no UI: it returns null and skips all view setup, so
        // the view fields stay null.
        if(container == null){
            return null;
        }else{
            view = inflater.inflate(R.layout.fragment_bookmine, container, false);
            view.setOnClickListener(this);
            // initView must run first, because setUserNameAndAvatar writes into the views it looks
            // up.
            initView(view);
            setUserNameAndAvatar();
            return view;
        }
    }
    
    /**
     * 初始化头像
     */
    private void initAvatarImage(){
        // The stored path picks the source. The markers "register" and "login" give the default
        // picture, any other non-empty value is treated as a remote path and downloaded or read
        // from cache, and an empty value falls back to the local avatar file.
        String userImagePath = MXRDBManager.getInstance(mContext).getLoginUserImgPath();
        if(! TextUtils.isEmpty(userImagePath)){
            if(userImagePath.equals("register") || userImagePath.equals("login")){
                mAvatarView.setImageResource(R.drawable.head_default);
            } else {
                downloadUserIcon(userImagePath, mAvatarView);
            }
        } else {
            initAvatarImageByLocal();
        }
    }
    
    private void initAvatarImageByLocal(){
        String avatarPath = MXRConstant.AVATAR_PATH;
        File file = new File(avatarPath);
        if(file.exists()){
            // If decoding yields null, the view keeps its previous image.
            mBitmap = ARUtil.getInstance().createChangedImage(avatarPath, false);
            if(mBitmap != null){
                mAvatarView.setImageBitmap(mBitmap);
            }
        } else {
            mAvatarView.setImageResource(R.drawable.head_default);
        }
    }
    
    private void setQrCodeMsg(){
        // Device ID cached for the login user. If present, the QR is drawn at once; otherwise the
        // server is asked and a listener callback draws it later.
        String deviceMsg = DBUserManager.getInstance().getDeviceId(mContext, String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID()));
        if(!TextUtils.isEmpty(deviceMsg)){
            encoderQRCode(deviceMsg);
            mImageViewQrCode.setImageBitmap(mQrBitmap);
        } else {
            // Asynchronous: onGetCompleted or onGetFailed later draws the QR on the UI thread.
            ConnectServerFacade.getInstance().getDeviceID(this, "2", MethodUtil.getInstance().getDeviceMsg());
        }
    }
    
    public void resetUserName(){
        User user = MXRDBManager.getInstance(mContext).getUserIfExist();
        if(mUserNameView != null){
            // No stored user, or user ID 0, counts as logged out, and the name view becomes a
            // tappable login prompt.
            if(user == null || user.getUserID() == 0){
                mUserNameView.setClickable(true);
                mUserNameView.setText(getResources().getString(R.string.need_login_message));
            } else {
                mUserNameView.setClickable(false);
                String userMsg = user.getName();
                String fullName = user.getFullName();
                String account = user.getAccount();
                // Fallback order is name, then full name, then the account text before its last
                // '@', so "abc@x" shows "abc". An account without '@' leaves the old text in
                // place.
                if(!TextUtils.isEmpty(userMsg)){
                    mUserNameView.setText(userMsg);
                } else if(!TextUtils.isEmpty(fullName)){
                    mUserNameView.setText(fullName);
                } else {
                    int position = account.lastIndexOf("@");
                    if(position != -1){
                        String substring = account.substring(0, position);
                        mUserNameView.setText(substring);
                    }
                }
            }
        }
    }
    
    private void initView(View v){
        mFrameLayoutPreference = (FrameLayout)v.findViewById(R.id.fl_my_preference);
        mAvatarView = (ImageView)v.findViewById(R.id.iv_avatar);
        mCurrentLevelView = (TextView)v.findViewById(R.id.tv_level);
        mFrameLayoutReadingGrade= (FrameLayout)v.findViewById(R.id.fl_reading_grade);
        mFrameLayoutReadingGrade.setClickable(false);
        mFrameLayoutSetting = (FrameLayout)v.findViewById(R.id.fl_setting);
        mFrameLayoutPurchaseLog = (FrameLayout)v.findViewById(R.id.fl_buy_log);
        View message_center = v.findViewById(R.id.iv_message_center);
   
        mUserNameView = (TextView)v.findViewById(R.id.tv_user_name);
        mButtonMakeMoney = (Button)v.findViewById(R.id.btn_make_money);
        mImageViewQrCode = (ImageView)v.findViewById(R.id.iv_qr_code);
        mImageViewHowMakeMoney = (ImageView)v.findViewById(R.id.iv_how_make_money);
        mTextViewUserCoin = (TextView)v.findViewById(R.id.tv_user_coin);
        message_center.setOnClickListener(this);
        mFrameLayoutPurchaseLog.setOnClickListener(this);
        mFrameLayoutPreference.setOnClickListener(this);
        mFrameLayoutSetting.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mFrameLayoutReadingGrade.setOnClickListener(this);//阅读等级item事件
        mButtonMakeMoney.setOnClickListener(this);
        mNewMsgIcon  = (ImageView)v.findViewById(R.id.iv_icon_news);
        mUserNameView.setOnClickListener(this);
        mImageViewHowMakeMoney.setOnClickListener(this);
        mImageViewQrCode.setOnClickListener(this);
        // Mirrors the host's message badge: it is shown here only if the host reports VISIBLE.
        if(mContext.getMsgIconVisibility() == View.VISIBLE){
            displayNewMsgIcon();
        }
        setQrCodeMsg();
    }

    @Override
    public void onClick(View v) {
        // Clicks within 400 ms of the last accepted one are dropped. For example, with an accepted
        // click at 1000, a click at 1300 is ignored and one at 1450 is accepted. Only accepted
        // clicks move mCurrentTime.
        if(System.currentTimeMillis() - mCurrentTime < 400){
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.iv_message_center:
            // 去消息中心，不需要再去请求是否有新消息
            MainApplication application = ((MainApplication) mContext.getApplication());
            // Opening the center clears the app-wide unread flag and records 0 for this user via
            // updateHasGoMsgCenter before the activity starts.
            if (application.hasMessage()) {
                application.setHasMessage(false);
            }
            Intent intent = new Intent();
            intent.setClass(mContext, MessagePushActivity.class);
            int userID = MXRDBManager.getInstance(mContext).getLoginUserID();
            DBUserManager.getInstance().updateHasGoMsgCenter(mContext, userID, 0);
            startActivity(intent);
            break;
        case R.id.iv_avatar:
            mContext.showAddAvatarAppearAni();
            break;
        case R.id.tv_user_name:
            // Reachable only when logged out, because resetUserName makes the name clickable only
            // then; the extra type is passed as 1.
            Intent intent1 = new Intent(mContext, LoginOrRegisterActivity.class);
            intent1.putExtra("type", 1);
            mContext.startActivityForResult(intent1, LOGIN_OR_REGISTER_CODE);
            break;
        case R.id.iv_qr_code:
            // Copies the displayed QR from the drawing cache into a new bitmap for the enlarged
            // dialog.
            mImageViewQrCode.setDrawingCacheEnabled(true);
            Bitmap cache = mImageViewQrCode.getDrawingCache();
            Bitmap loadBmp = Bitmap.createBitmap(cache);
            ImageViewDialog dialog = new ImageViewDialog(mContext, loadBmp, false);
            dialog.show();
            break;
         case R.id.iv_how_make_money:
             mContext.showHowMakeMoneyDialog();
             break;
         case R.id.btn_make_money:
             Intent DreamMoneyIntent = new Intent(mContext,DreamMoneyActivity.class);
             mContext.startActivityForResult(DreamMoneyIntent, MAKE_MONEY);
             break;
        case R.id.fl_my_preference:
            mContext.showMyPreferenceDialog(true);
            break;
        case R.id.fl_buy_log:
            Intent purchaseHistoryIntent = new Intent(mContext,PurchaseHistoryActivity.class);
            startActivity(purchaseHistoryIntent);
            break;
        case R.id.fl_reading_grade:
            Intent intent2 = new Intent();
            intent2.setClass(mContext, MyReadingGradeActivity.class);
            // Passes the values from the last getUserGrade result; they stay 0 until one arrives.
            intent2.putExtra("totalVolumeNum", mCurrentvolumeNum);
            intent2.putExtra("defeatRatio", mDefeatRatio);
            startActivity(intent2);
            break;
        case R.id.fl_setting:
            Intent intent3 = new Intent(mContext, SettingActivity.class);
            mContext.startActivityForResult(intent3, SWITCH_ACCOUNT);
            break;
        default:
            break;
        }
    }
    
    /**
     * Sets a new avatar; a null bitmap is ignored. With user ID 0 the picture is shown and saved
     * to the local avatar file. When logged in, it is uploaded and shown only after the server
     * answers with back code 0.
     */
    public void changeAvatarImage(Bitmap bitmap){
        if(bitmap != null){
            // Stored before the upload so the UI-thread runnable can show it; this is also the
            // object onDestroyView recycles.
            mBitmap = bitmap;
            final int userID = MXRDBManager.getInstance(mContext).getLoginUserID();
            if(userID == 0){
                mAvatarView.setImageBitmap(mBitmap);
                ARUtil.getInstance().savePicture(MXRConstant.AVATAR_PATH, mBitmap);
            } else {
                // With no network, the view stays as it was and only a toast is shown.
                NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
                if(info != null){
                    // Immutable ARGB_8888 copy for the worker thread, independent of mBitmap,
                    // which onDestroyView may recycle.
                    final Bitmap uploadBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // A copy of the bitmap is read on the worker thread, and it goes to the
                            // server as a string.
                            final String[] msg = {String.valueOf(userID),  MethodUtil.getInstance().BitmapToString(uploadBitmap)};
                            final User user = ServerUserManager.getInstance().uploadUserImage(msg);
                            if(user != null){
                                if(user.getUserBackCode() == 0){
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAvatarView.setImageBitmap(mBitmap);
                                        }
                                    });
                                    // Runs on the worker thread and stores the server's image
                                    // path, so later calls to initAvatarImage load it from there.
                                    MXRDBManager.getInstance(mContext).updateUserImagePath(user.getImagePath());
                                }
                            }
                        }
                    }).start();
                } else {
                    mContext.showToastDialog(mContext.getString(R.string.network_error));
                }
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        // Frees the avatar pixels once the view is gone; the field is set to null so later checks
        // see no bitmap.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroyView();
    }
    
    public void getMsgNoRead(){
        // The unread state for the current login user decides whether the badge is shown.
        boolean flag = MXRDBManager.getInstance(mContext).checkNoRead(String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID()));
        if(flag){
            displayNewMsgIcon();
        } else{
            disappearNewMsgIcon();
        }
    }
    
    public void displayNewMsgIcon(){
        mNewMsgIcon.setVisibility(View.VISIBLE);
    }
    
    public void disappearNewMsgIcon(){
        // INVISIBLE keeps the badge's layout space, so surrounding views do not shift.
        mNewMsgIcon.setVisibility(View.INVISIBLE);
    }
    
    public void setUserNameAndAvatar(){
        refreshUserCoin();
        resetUserName();
        setQrCodeMsg();
        initAvatarImage();
        getUserGrade();
    }
    
    /**
     * 动作说明：刷新用户梦想币
     */
    public void refreshUserCoin(){
        // When offline, it shows a toast and the displayed coin count keeps its old value.
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
        if(info != null){
            new Thread(new Runnable() {
                public void run() {
                    String userID = String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID());
                    String deviceID = DBUserManager.getInstance().getDeviceId(mContext, userID);
                    final String[] msg = {userID, deviceID};
                    // Written on the worker thread and read by mHandler after the RESET_COIN
                    // message.
                    mCoinNum = ConnectServerFacade.getInstance().getMyCoin(msg);
                    mHandler.sendEmptyMessage(RESET_COIN);
                }
            }).start();
        }else{
            mContext.showToastDialog(mContext.getString(R.string.network_error));
        }
    }
    
    /**
     * 动作说明：显示的用户梦想币增加30
     */
    public void addUserCoin(){
        // Changes the display only, and the label must hold a decimal integer or parseInt throws;
        // for example, "120" becomes "150". mCoinNum and the stored count are untouched, so the
        // next refreshUserCoin overwrites this.
        int userHotPoint = Integer.parseInt(mTextViewUserCoin.getText().toString());
        mTextViewUserCoin.setText(String.valueOf(userHotPoint+30));
    }
    
    private void downloadUserIcon(String imagePath,final ImageView view){
        if((!TextUtils.isEmpty(imagePath)) && view != null){
            // The cache file name is the part after the last '/', so ".../u/42.png" gives 42.png
            // under the avatar folder. A path with no '/' does nothing.
            int indexOf = imagePath.lastIndexOf("/");
            if(indexOf != -1){
                final String postUrl = imagePath.substring(indexOf + 1);
                final String targetUrl = ARUtil.getInstance().getAvatarAbsolutePath()+postUrl;
                File file = new File(targetUrl);
                // A cached file is reused without contacting the server.
                if(file.exists()){
                    Bitmap bm = BitmapFactory.decodeFile(targetUrl);
                    view.setImageBitmap(bm);
                } else {
                    FinalHttp fh = new FinalHttp();  
                     // FinalHttp downloads the image to targetUrl, and onSuccess decodes that file
                     // into the view.
                     fh.download(imagePath,targetUrl,new AjaxCallBack<File>() {
                        @Override  
                         public void onLoading(long count, long current) {  
                             super.onLoading(count, current);  
                         }  
                        @Override  
                        public void onSuccess(File t) {  
                            super.onSuccess(t);
                            Bitmap bm = BitmapFactory.decodeFile(targetUrl);
                            view.setImageBitmap(bm);
                        }  
                     });
                }
            }
        }
    } 
    
    public void encoderQRCode(String qrcodeContent){
        // The payload is a fixed URL with the device string and then the login user ID appended
        // after '/'.
        String input = "http://qrcode.example/myqrcode/index.html?para="+qrcodeContent+"/"+MXRDBManager.getInstance(mContext).getLoginUserID();
        // A fresh transparent 140x140 bitmap on each call; if encoding fails or the payload length
        // is out of range, it stays blank.
        mQrBitmap = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mQrBitmap);
        try {
            Qrcode qrcode = new Qrcode();
            qrcode.setQrcodeErrorCorrect('M');
            qrcode.setQrcodeEncodeMode('B');
            // Version 7 has 45 modules per side. At 3 pixels each plus the 2-pixel offset, the
            // code spans at most 137 pixels, which fits inside 140.
            qrcode.setQrcodeVersion(7);
            // Encoded as gb2312 bytes, which must number from 1 to 119; otherwise only an error is
            // printed.
            byte[] contentBytes = input.getBytes("gb2312");
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            final int offset = 2;
            if (contentBytes.length > 0 && contentBytes.length < 120) {
                boolean[][] codeOut = qrcode.calQrcode(contentBytes);
                for (int i = 0; i < codeOut.length; i++) {
                    for (int j = 0; j < codeOut.length; j++) {
                        // codeOut[j][i] is column j, row i, and each dark module becomes a 3x3
                        // square. For example, module (1,0) fills x 5..8 and y 2..5.
                        if (codeOut[j][i]) {
                            canvas.drawRect(j * 3 + offset, i * 3 + offset,
                                    (j + 1) * 3 + offset, (i + 1) * 3 + offset,
                                    paint);
                        }
                    }
                }
            } else {
                System.err.println("QRCode content bytes length = "
                        + contentBytes.length + " not in [ 0,120 ]. ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
    }
    
    public void getUserGrade(){
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
        if(info != null){
            new Thread(new Runnable() {
                public void run() {
                    String userID = String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID());
                    String deviceID = DBUserManager.getInstance().getDeviceId(mContext, userID);
                    final String[] msg = {userID, deviceID};
                    final JSONObject myLevel = ConnectServerFacade.getInstance().getMyLevel(msg);
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            // A null response changes nothing, so earlier values and the level
                            // text remain.
                            if(myLevel != null){
                                mFrameLayoutReadingGrade.setClickable(true);
                                
                                // The level is coinNum/500 capped at 5. For example, 1200 gives 2
                                // (level_3 text), and 3500 gives 7, which is clamped to 5
                                // (level_6).
                                mCurrentvolumeNum = myLevel.optInt("coinNum", 0);
                                mDefeatRatio = myLevel.optInt("ratio");
                                mCurrentLeve = mCurrentvolumeNum/500;
                                if(mCurrentLeve >= 6){
                                    mCurrentLeve = 5;
                                }
                                changeLevel(mCurrentLeve);
                            }
                        }
                    });
                }
            }).start();
        }else{
            mContext.showToastDialog(mContext.getString(R.string.network_error));
        }
    }

    private void changeLevel(int levelNum){
        // Indexes 0 to 4 map to level_1 through level_5; anything else, including 5, shows
        // level_6.
        switch(levelNum){
        case 0:
            mCurrentLevelView.setText(mContext.getResources().getString(R.string.level_1));
            break;
        case 1:
            mCurrentLevelView.setText(mContext.getResources().getString(R.string.level_2));
            break;
        case 2:
            mCurrentLevelView.setText(mContext.getResources().getString(R.string.level_3));
            break;
        case 3:
            mCurrentLevelView.setText(mContext.getResources().getString(R.string.level_4));
            break;
        case 4:
            mCurrentLevelView.setText(mContext.getResources().getString(R.string.level_5));
            break;
        default:
            mCurrentLevelView.setText(mContext.getResources().getString(R.string.level_6));
            break;
        }
    }
    
    @Override
    public void onGetCompleted(final String deviceMsg) {
        // Drawing is posted to the UI thread because it updates the QR view.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                encoderQRCode(deviceMsg);
                mImageViewQrCode.setImageBitmap(mQrBitmap);
            }
        });
    }
    
    @Override
    public void onGetFailed(final String errorMsg) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // On failure the error text itself is encoded, so the QR view still shows a code.
                encoderQRCode(errorMsg);
                mImageViewQrCode.setImageBitmap(mQrBitmap);
            }
        });
    }
    private int mCoinNum = 0;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it. It shows
     * the coin count stored by refreshUserCoin's worker and saves that count for the current login
     * user.
     */
    private Handler mHandler = new Handler(){ 
        public void handleMessage(Message msg) {
            if(msg != null){
                switch(msg.what){
                case RESET_COIN:
                    mTextViewUserCoin.setText(""+mCoinNum);
                    DBUserCoinManager.getInstance().setUserHotPointCount(mContext,mCoinNum,
                            String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID()));
                    break;
                }
            }
        }
 };
}
