/*
 * Shows a shop screen that lists challenge props and lets the user buy one with their balance, or
 * share an image of their challenge stats. QAChallengePropsTask fills the shared propList, and
 * PropsAdapter displays it. Tapping an item first fetches the current balance, then opens either a
 * confirm dialog or a shortage dialog; confirming posts the purchase through Retrofit. The share
 * button renders an off-screen stats layout (rank, beat percentage, radar chart, user name and
 * photo) into a bitmap on a background thread, saves it, and hands the file path to OnekeyShare. A
 * completed share sends a Volley request whose decrypted reply may report cards awarded.
 */
package com.syviria.oldapp.dreambook.activity.match;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.base.delegate.IPresenter;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.utils.retrofitUtils.BaseModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.BuySuccessDialog;
import com.syviria.oldapp.dreambook.fragment.NoEnoughDiamondDialog;
import com.syviria.oldapp.dreambook.itemview.QAChallengePropItem;
import com.syviria.oldapp.dreambook.manager.ToolStoreManager;
import com.syviria.oldapp.dreambook.model.ChallengeAnswerStats;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.ScreenShotUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.dreambook.view.MyDialog;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.oldapp.dreambook.webapi.QAApi;
import com.syviria.oldapp.dreambook.webapi.QAChallengePropsTask;
import com.syviria.oldapp.dreambook.webapi.model.QAChallengeProp;
import com.syviria.oldapp.dreambook.webapi.model.QAChallengePropBuy;
import com.syviria.pagination.BaseTaskListener;
import com.syviria.radarviewlib.RadarData;
import com.syviria.radarviewlib.RadarView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose layout id comes from initView and whose views are bound in initData;
 * obtainPresenter returns null, so no presenter is involved.
 */
public class ToolShopActivity extends BaseActivity {

    protected View view_themeBanner;

    protected TextView textView_titleText;

    protected ImageButton imageButton_titleRight;

    protected Button button_share;

    /**
     * Prop list; initServerData turns off pull-to-refresh and load-more, so further pages are
     * requested only from onBindViewHolder.
     */
    protected XRecyclerView xRecyclerView_tools;

    /**
     * Per-tag answer stats passed in the Intent; null when the extra is missing, in which case the
     * share button does nothing.
     */
    private ArrayList<ChallengeAnswerStats> challengeAnswerStats;

    /**
     * Rank shown on the share image; 0 when the Intent has no such extra.
     */
    private int lastWeekRanking;

    /**
     * Percentage drawn on the share image with a trailing percent sign, so 85 is shown as "85%"; 0
     * when the extra is absent.
     */
    private int beatPerCent;

    /**
     * Backing list held by reference by both the task and the adapter: the task fills it and the
     * adapter reads its size and items, so it must not be reassigned.
     */
    private List<QAChallengeProp> propList = new ArrayList<>();


    /**
     * Loader created in initServerData; onBindViewHolder calls it, so it must exist before any row
     * is bound.
     */
    private QAChallengePropsTask qaChallengePropsTask;


    /**
     * Returns the layout resource that the base class inflates before initData runs.
     */
    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_tool_shop;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        view_themeBanner = findViewById(R.id.themeBanner);
        textView_titleText = (TextView) findViewById(R.id.title_text);
        imageButton_titleRight = (ImageButton) findViewById(R.id.title_right);
        button_share = (Button) findViewById(R.id.share);
        xRecyclerView_tools = (XRecyclerView) findViewById(R.id.tools);

        textView_titleText.setText("道具商店");

        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a fast second tap so that one click does not start two image captures.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // showShare is reached only from here, so the share image is built only when
                // Intent stats are present.
                if (challengeAnswerStats != null) {
                    showShare();
                }
            }
        });
        // Intent extras are read before the prop load starts, so the share fields are set before a
        // tap can reach showShare.
        initShareData();
        initServerData();
    }

    private void initShareData() {
        // getParcelableArrayListExtra returns null when the key is missing, which keeps sharing
        // disabled.
        challengeAnswerStats = getIntent().getParcelableArrayListExtra("qaChallengeUserAnswerStats");
        lastWeekRanking = getIntent().getIntExtra("lastWeekRanking", 0);
        beatPerCent = getIntent().getIntExtra("beatPerCent", 0);
    }

    /**
     * The adapter is created before the task because the task is handed the adapter along with
     * propList, and results reach the screen through both.
     */
    public void initServerData() {

        adapter = new PropsAdapter();
        xRecyclerView_tools.setLayoutManager(new LinearLayoutManager(context));
        xRecyclerView_tools.setAdapter(adapter);
        xRecyclerView_tools.setPullRefreshEnabled(false);
        xRecyclerView_tools.setLoadingMoreEnabled(false);
        qaChallengePropsTask = new QAChallengePropsTask(context, propList, adapter, taskListener);
        qaChallengePropsTask.excute();
    }

    /**
     * Assigned in initServerData and null before it.
     */
    private PropsAdapter adapter;


    /**
     * Listener given to the task; it adds nothing beyond the base behavior.
     */
    private BaseTaskListener taskListener = new BaseTaskListener() {
        @Override
        public void onExcuteSuccess() {
            super.onExcuteSuccess();
        }
    };

    /**
     * Builds the purchase confirm dialog, which shows the price. The prop is stored as the confirm
     * button's tag so that onDialogListener can recover it. The new dialog replaces the dialog
     * field, which the listener and buyProp's success callback later dismiss.
     */
    private void showSureDialog(QAChallengeProp model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_tool_2sure, null, false);

        ImageView imgClose = (ImageView) layout.findViewById(R.id.imgClose);
        TextView tvDiamondCount = (TextView) layout.findViewById(R.id.tvDiamondCount);
        // Prefixing an empty string turns the count into text, so setText shows the number itself.
        tvDiamondCount.setText("" + model.getCoinNum());

        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) layout.findViewById(R.id.btnConfirm);

        imgClose.setOnClickListener(onDialogListener);
        btnCancel.setOnClickListener(onDialogListener);
        btnConfirm.setOnClickListener(onDialogListener);
        btnConfirm.setTag(model);

        builder.setView(layout);
        dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the dialog don't close it; only its three controls act on it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The most recent confirm dialog, shared by showSureDialog, onDialogListener and buyProp's
     * success callback.
     */
    private AlertDialog dialog;

    /**
     * A single listener serves the close, cancel and confirm controls, dispatching on view id
     * after the double-click guard.
     */
    View.OnClickListener onDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            if (v.getId() == R.id.imgClose) {
                dialog.dismiss();
            } else if (v.getId() == R.id.btnCancel) {
                // Cancel also hides the dialog; it differs from dismiss only in firing a cancel
                // listener, and none is set here.
                dialog.cancel();
            } else if (v.getId() == R.id.btnConfirm) {
                // The dialog stays open during the request; buyProp's success callback closes it.
                buyProp((QAChallengeProp) v.getTag());
            }
        }
    };

    /**
     * 购买道具
     */
    private void buyProp(QAChallengeProp model) {
        // The request body is the price and prop id, serialized to JSON by Gson.
        QAChallengePropBuy bean = new QAChallengePropBuy(model.getCoinNum(), model.getId());
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        // The call runs on the io scheduler, and its result is delivered on the main thread, where
        // dialogs can be touched.
        RetrofitClient.get().create(QAApi.class).buyProp(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseModel>(context) {
                    // On success the confirm dialog closes and a success dialog fragment is shown;
                    // failures are left to BaseObserver.
                    @Override
                    public void onNext(BaseModel baseModel) {
                        dialog.dismiss();
                        BuySuccessDialog successDialog = new BuySuccessDialog();
                        successDialog.show(getSupportFragmentManager(), "BuySuccessDialog");
                    }
                });
    }


    /**
     * Reads directly from propList, so its item count follows whatever the task has put there.
     */
    private class PropsAdapter extends RecyclerView.Adapter<QAChallengePropItem> {

        @Override
        public QAChallengePropItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QAChallengePropItem(context, parent);
        }

        @Override
        public void onBindViewHolder(QAChallengePropItem holder, int position) {
            // The click handler reads the prop back from the clicked view's tag rather than from
            // position, so it relies on setData tagging that view.
            holder.setData(propList.get(position), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    final QAChallengeProp model = (QAChallengeProp) v.getTag();
                    //友盟
                    Map<String, String> map = new HashMap<>();
                    // The analytics label joins the count with a card name chosen by type: type 1
                    // picks the first name and any other type the second. For example, num 3 with
                    // type 2 gives 3 followed by the second name.
                    map.put("name", model.getNum() + "张" + (model.getType() == 1 ? "复活卡" : "出错卡"));
                    MobclickAgent.onEvent(context, "x_wd_hqdj_gm", map);
                    // The purchase decision waits for the balance delivered to onMxz.
                    ToolStoreManager.getCurrentMxz(context, new ToolStoreManager.Imxz() {
                        @Override
                        public void onMxz(int mxz) {
                            // An equal balance is enough. With 50 held and a price of 50 the
                            // confirm dialog opens; with 49 the shortage dialog opens instead and
                            // receives the balance under the "mxz" key.
                            if (mxz >= model.getCoinNum()) {
                                showSureDialog(model);
                            } else {
                                NoEnoughDiamondDialog dialog = new NoEnoughDiamondDialog();
                                Bundle bundle = new Bundle();
                                bundle.putInt("mxz", mxz);
                                dialog.setArguments(bundle);
                                dialog.show(getSupportFragmentManager(), "NoEnoughDiamondDialog");
                            }

                        }

                        // When the balance cannot be obtained, neither dialog is shown.
                        @Override
                        public void onMxzFailure() {

                        }
                    });
                }
            });
            // Binding the last row asks the task whether another page is due and loads it if so;
            // this stands in for XRecyclerView's disabled load-more.
            if (position == propList.size() - 1 && qaChallengePropsTask.needFresh())
                qaChallengePropsTask.excute();
        }

        @Override
        public int getItemCount() {
            return propList.size();
        }
    }


    // 分享弹出框
    private void showShare() {
        //友盟
        MobclickAgent.onEvent(this, "x_wd_hqdj_fx");

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_share_qa_image_load, null);
        loadDialog = new MyDialog(this, R.style.vipCustomDialog);
        loadDialog.setContentView(layout);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();
        initSharePicture();
    }

    /**
     * Share callback given to OnekeyShare; only completion is acted on, reporting the share to the
     * server.
     */
    class SharedListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            shareSuccess();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }

    /**
     * Loading dialog shown during the capture; closed by either result callback of
     * initSharePicture.
     */
    private MyDialog loadDialog;


    /**
     * Inflates a layout that is never attached to the window, fills in rank, percentage, radar
     * chart and user data, then measures and lays it out by hand so it can be drawn into a bitmap.
     */
    private void initSharePicture() {
        final View shareContent = LayoutInflater.from(this).inflate(R.layout.activity_qasuccess, null);
        TextView tv_qa_share_rank = (TextView) shareContent.findViewById(R.id.qa_share_rank);
        TextView tv_qa_share_rate = (TextView) shareContent.findViewById(R.id.qa_share_rate);
        TextView tv_qa_share_user_name = (TextView) shareContent.findViewById(R.id.qa_share_user_name);
        final ScrollView qa_share_scroll = (ScrollView) shareContent.findViewById(R.id.qa_share_scroll);
        CircleImageView tv_qa_share_user_photo = (CircleImageView) shareContent.findViewById(R.id.qa_share_user_photo);
        RadarView radarView = (RadarView) shareContent.findViewById(R.id.qs_ability_content);

        tv_qa_share_rank.setText(lastWeekRanking + "");
        tv_qa_share_rate.setText(beatPerCent + "%");
        // The radar is configured only for a non-empty stats list.
        if (challengeAnswerStats != null && challengeAnswerStats.size() > 0) {
            initAbility(radarView, challengeAnswerStats);
        }
        // Without a stored user, the name and photo keep their layout defaults.
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        if (user != null) {
            tv_qa_share_user_name.setText(user.getName());
            String imgPath = user.getImagePath();
            tv_qa_share_user_photo.setVip(DBUserManager.getInstance().getVipFlag(this));
            if (!TextUtils.isEmpty(imgPath)) {
                // These two marker values, like an empty path, use the default head image instead
                // of loading a URL.
                if (imgPath.equals("register") || imgPath.equals("login")) {
                    tv_qa_share_user_photo.setImageResource(R.drawable.head_default_new);
                } else {
                    // Remote photos show the default head image while loading and when the load
                    // fails.
                    Picasso.with(this).load(imgPath).placeholder(R.drawable.head_default_new).error(R.drawable.head_default_new).into((tv_qa_share_user_photo));
                }
            } else {
                tv_qa_share_user_photo.setImageResource(R.drawable.head_default_new);
            }
        }

        // The view has no parent, so it is measured with UNSPECIFIED specs to take its content's
        // natural size and then laid out at that size. Without this its width and height would
        // stay 0.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        qa_share_scroll.measure(w, h);
        qa_share_scroll.layout(0, 0, qa_share_scroll.getMeasuredWidth(), qa_share_scroll.getMeasuredHeight());
        qa_share_scroll.buildDrawingCache();

        // Capture and file save run on a new thread; the path is handled on the main thread, where
        // toasts and dialogs are allowed.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Bitmap bitmap = ScreenShotUtil.getBitmapByView(qa_share_scroll);
                e.onNext(ScreenShotUtil.savePic(bitmap));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) throws Exception {
                sharePicPath = o;
                // Sharing goes ahead only when the path is non-empty and the file exists; both
                // other cases show the same failure toast.
                if (!TextUtils.isEmpty(sharePicPath)) {
                    if (new File(sharePicPath).exists()) {
                        showShareDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                }
                // The loading dialog is closed on every outcome of this callback, after the share
                // dialog has been opened on success.
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception thrown while capturing or saving ends up here.
                Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Path of the last saved share image; set by the capture callback and read by showShareDialog.
     */
    private String sharePicPath;

    /**
     * Shares only the saved image, with empty title and text; the customize callback replaces the
     * text for one named platform.
     */
    public void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("");
        oks.setText("");
        oks.setImagePath(sharePicPath);
        // 启用静默授权
        oks.setSilent(true);

        oks.disableSSOWhenAuthorize();

        oks.setCallback(new SharedListener());

        // 新浪微博使用单独的分享文本
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText("脑力图谱");
                }
            }
        });
        oks.show(this, true);

    }

    /**
     * Configures the radar with three translucent white background layers, white lines and labels,
     * a maximum of 10, and one vertex per stats entry, labelled with its tag name.
     */
    public void initAbility(final RadarView radarView, ArrayList<ChallengeAnswerStats> answerStatses) {
        radarView.setEmptyHint("无数据");
        ArrayList<Integer> color = new ArrayList<>();
        // 设置背景阴影数（层数）
        radarView.setLayer(3);
        // 设置背景阴影颜色
        Collections.addAll(color, new Integer[]{Color.parseColor("#baffffff"), Color.parseColor("#99ffffff"), Color.parseColor("#66ffffff")});
        radarView.setLayerColor(color);
        // 设置标签字字体颜色
        radarView.setVertexTextColor(Color.WHITE);
        // 设置顶点的连线颜色
        radarView.setVertexLineColor(Color.WHITE);
        // 设置背景层的线条颜色
        radarView.setLayerLineColor(Color.WHITE);
        // 设置最大值
        radarView.setMaxValue(10);
        // 实例化一些数据
        List<String> lableList = new ArrayList<String>();
        List<Float> random = new ArrayList<Float>();
        for (ChallengeAnswerStats answerStats : answerStatses) {
            lableList.add(answerStats.getTagName());
            try {
                // Each correct rate is divided by 10 to fit the maximum of 10, so a rate of 85
                // plots as 8.5. A failing getter adds 0, which keeps labels and values the same
                // length.
                random.add(answerStats.getCorrectRate() / 10f);
            } catch (Exception e) {
                random.add(0f);
            }
        }
        // 放入图谱名称
        radarView.setVertexText(lableList);
        // 设置旋转状态
        radarView.setRotationEnable(false);
        radarView.setWebMode(2);
        //顶点icon
        ArrayList<Integer> resIds = new ArrayList<>();
        Collections.addAll(resIds, new Integer[]{R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher});
        radarView.setVertexIconResid(resIds);
        // 传入数据
        radarView.addData(new RadarData(random));
        radarView.animeValue(0);
        // Rotates about the view's center from 0 to 250 degrees, repeating without end.
        RotateAnimation rotate = new RotateAnimation(0, 250, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setDuration(0);
        radarView.startAnimation(rotate);
    }

    /**
     * Returns null, as this screen handles its own logic without a presenter.
     */
    @Override
    public IPresenter obtainPresenter() {
        return null;
    }

    /**
     * Reports a completed share, with type=2 in the query. The reply's Body field is decrypted to
     * JSON. When it contains removeWrongCardNum, the toast shows both awarded counts (for example
     * 2 and 1); otherwise it shows a plain success message.
     */
    public void shareSuccess() {
        MxrRequest shareRequest = new MxrRequest(Request.Method.POST, URLS.SUCCESS_SHARE + "?type=2", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Error replies are handled by ResponseHelper, and processing stops here.
                if (ResponseHelper.isErrorResponse(response, ToolShopActivity.this)) {
                    return;
                }
                String body = Cryption.decryption(response.optString("Body"));
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // The key is checked on the raw text; optInt then returns 0 for any count the
                    // object lacks.
                    if (body.contains("removeWrongCardNum")) {
                        int removeWrongCardNum = jsonObject.optInt("removeWrongCardNum");// 除错卡
                        int reliveCardNum = jsonObject.optInt("reliveCardNum");// 复活卡
                        Toast.makeText(getApplicationContext(), "分享成功！复活卡+" + reliveCardNum + "，除错卡+" + removeWrongCardNum, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // If the body cannot be parsed, no toast is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MxrRequest.timeOutError(ToolShopActivity.this, error);
            }
        });
        // The request is queued on the shared Volley manager; the reply arrives through the
        // listeners above.
        VolleyManager.getInstance().addRequest(shareRequest);
    }
}
