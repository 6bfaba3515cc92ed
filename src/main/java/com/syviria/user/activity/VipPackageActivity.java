/*
 * Runs a VIP purchase screen with three price slots filled from a server list, a grid of
 * privileges, and a buy button that opens a recharge screen for the selected slot. The int `type`
 * (1 to 3) holds the selected slot. It ties together the highlight set by setBg, the buy action,
 * click analytics, and which slot's award list is walked after payment. Payment results arrive
 * over EventBus. On success the cached user is marked VIP and the awards are shown one dialog at a
 * time, with type-1 awards going through a receiver-address lookup and an address page. Returns
 * from the login page (request 100) and the address page (request 102) come back through
 * onActivityResult and continue these flows.
 */
package com.syviria.user.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.personal.PayStatus;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.LoginTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipProtocolDialog;
import com.syviria.user.R;
import com.syviria.user.adapter.VipPrivilegeAdapter;
import com.syviria.user.api.UserApiService;
import com.syviria.user.dialog.VipAwardsDialog;
import com.syviria.user.dialog.VipBookAwardsDialog;
import com.syviria.user.model.entity.ReceiverInfo;
import com.syviria.user.model.entity.VipNoticeDetail;
import com.syviria.user.model.entity.VipPrice;
import com.syviria.user.model.entity.VipPrivilegeModel;
import com.syviria.user.presenter.VipPresenter;
import com.syviria.user.presenter.VipPrivilegesPresenter;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * VipPresenter is what obtainPresenter returns, and prices and receiver info go through
 * mPresenter. The privilege grid uses the separate VipPrivilegesPresenter field instead.
 */
@Route(path = "/userinfo/VipPackageActivity")
public class VipPackageActivity extends BaseActivity<VipPresenter> implements View.OnClickListener {
    protected View themeBanner;
    protected TextView titleLeft;
    protected TextView titleText;
    private TextView tvBuyVip;
    private LinearLayout ll_buy_vip;
    private TextView tv_desc;
    private LinearLayout ll_user;
    private LinearLayout ll_userinfo;
    /**
     * These three rows are click targets too, and each selects the same slot as its matching
     * rl_vip_kind layout.
     */
    private LinearLayout tv_vip_kind1_price;
    private LinearLayout tv_vip_kind2_price;
    private LinearLayout tv_vip_kind3_price;
    /**
     * Each slot has a highlightable layout plus a duration label, a money figure and two info
     * lines, which setData fills from the price entry at the slot's position.
     */
    private RelativeLayout rl_vip_kind1;
    private TextView tv_vip_kind1;
    private TextView tv_vip_kind1_money;
    private TextView tv_vip_kind1_info;
    private TextView tv_vip_kind1_info2;

    private RelativeLayout rl_vip_kind2;
    private TextView tv_vip_kind2;
    private TextView tv_vip_kind2_money;
    private TextView tv_vip_kind2_info;
    private TextView tv_vip_kind2_info2;


    private RelativeLayout rl_vip_kind3;
    private TextView tv_vip_kind3;
    private TextView tv_vip_kind3_money;
    private TextView tv_vip_kind3_info;
    private TextView tv_vip_kind3_info2;
    /**
     * The adapter gets this same list, so appending here and calling notifyDataSetChanged is how
     * the grid updates. It must be an ArrayList because of the cast made when the adapter is
     * built.
     */
    public List<VipPrivilegeModel> privilegeModels;
    private VipPrivilegeAdapter adapter;
    private RecyclerView recyclerView;
    private VipPrivilegesPresenter presenter;
    /**
     * Parsed from the cached user JSON by initData(). It stays null when nobody is logged in or
     * parsing yields nothing.
     */
    User userInfo;
    /**
     * Set to true by initData when the cached user's recharge flag is 1. Nothing in this class
     * sets it back to false.
     */
    boolean hasVip = false;
    /**
     * The selected slot, 1 to 3, which maps to price list index type - 1. It is a slot position,
     * not the duration code returned by VipPrice.getType.
     */
    int type = 1;
    /**
     * The currently highlighted slot layout, null until the first setBg call.
     */
    private RelativeLayout selLayout;
    private LoadingDialog loadingDialog;

    /**
     * The full server list, kept so sendDataCollection can look up the clicked slot by index.
     */
    List<VipPrice> vipPricesData;
    /**
     * These hold the first three list entries. Each stays null until prices arrive or when the
     * list is shorter than its slot.
     */
    VipPrice vipPriceType1;
    VipPrice vipPriceType2;
    VipPrice vipPriceType3;

    /**
     * Holds the award list of the paid slot. The award dialogs remove confirmed entries from this
     * same list, so it shrinks as the user goes through them, and the request-102 return resumes
     * with whatever is left.
     */
    private ArrayList<VipNoticeDetail> tempAwardList = new ArrayList<>();
    private VipAwardsDialog vipAwardsDialog;
    private VipBookAwardsDialog vipBookAwardsDialog;
    /**
     * Read from the launching intent. When true, slot 3 is preselected instead of slot 1.
     */
    private boolean select_min;

    /**
     * Only supplies the layout resource id. All view lookups and setup happen in initData(Bundle).
     */
    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_vip_package;
    }

    /**
     * Order matters here. Views are bound before any listener or fetch uses them. The loading
     * dialog is shown before getData, whose callbacks dismiss it. The preselected slot is
     * highlighted before prices load, so `type` and the highlight already agree when the user taps
     * buy.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        themeBanner = findViewById(R.id.themeBanner);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleText = findViewById(R.id.title_text);
        tvBuyVip = findViewById(R.id.tv_buy_vip);
        ll_buy_vip = findViewById(R.id.ll_buy_vip);
        tv_desc = findViewById(R.id.tv_desc);
        ll_user = findViewById(R.id.ll_user);
        ll_userinfo = findViewById(R.id.ll_userinfo);
        tv_vip_kind1_price = findViewById(R.id.tv_vip_kind1_price);
        tv_vip_kind2_price = findViewById(R.id.tv_vip_kind2_price);
        tv_vip_kind3_price = findViewById(R.id.tv_vip_kind3_price);
        rl_vip_kind1 = findViewById(R.id.rl_vip_kind1);
        tv_vip_kind1 = findViewById(R.id.tv_vip_kind1);
        tv_vip_kind1_money = findViewById(R.id.tv_vip_kind1_money);
        tv_vip_kind1_info = findViewById(R.id.tv_vip_kind1_info);
        tv_vip_kind1_info2 = findViewById(R.id.tv_vip_kind1_info2);

        rl_vip_kind2 = findViewById(R.id.rl_vip_kind2);
        tv_vip_kind2 = findViewById(R.id.tv_vip_kind2);
        tv_vip_kind2_money = findViewById(R.id.tv_vip_kind2_money);
        tv_vip_kind2_info = findViewById(R.id.tv_vip_kind2_info);
        tv_vip_kind2_info2 = findViewById(R.id.tv_vip_kind2_info2);

        rl_vip_kind3 = findViewById(R.id.rl_vip_kind3);
        tv_vip_kind3 = findViewById(R.id.tv_vip_kind3);
        tv_vip_kind3_money = findViewById(R.id.tv_vip_kind3_money);
        tv_vip_kind3_info = findViewById(R.id.tv_vip_kind3_info);
        tv_vip_kind3_info2 = findViewById(R.id.tv_vip_kind3_info2);

        recyclerView = findViewById(R.id.recyclerView);
        privilegeModels = new ArrayList<>();
        // The cast holds because privilegeModels was created as an ArrayList on the previous line.
        adapter = new VipPrivilegeAdapter(this, (ArrayList<VipPrivilegeModel>) privilegeModels);
        // Lays the privileges out four to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Scrolling is left to the enclosing layout, so the grid does not scroll on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // Must be created before getPrivileges, which calls it right away.
        presenter = new VipPrivilegesPresenter(this);
        getPrivileges();

        titleText.setText(getString(R.string.vip_info));
        titleLeft.setOnClickListener(this);
        // The banner view is shown only on API levels above 19 and removed from layout otherwise.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }

        ll_buy_vip.setOnClickListener(this);
        tv_desc.setOnClickListener(this);
        rl_vip_kind1.setOnClickListener(this);
        rl_vip_kind2.setOnClickListener(this);
        rl_vip_kind3.setOnClickListener(this);
        tv_vip_kind1_price.setOnClickListener(this);
        tv_vip_kind2_price.setOnClickListener(this);
        tv_vip_kind3_price.setOnClickListener(this);
        ll_userinfo.setOnClickListener(this);
        // Balanced by dismissLoading in both the success and the exception callback of getData.
        showLoading();
        Intent intent = getIntent();
        if (intent != null) {
            select_min = intent.getBooleanExtra("select_min", false);
        }
        // `type` must be set together with the highlight, because the buy button reads `type` and
        // not the highlighted view.
        if (select_min) {
            setBg(rl_vip_kind3);
            type = 3;
        } else {
            setBg(rl_vip_kind1);
            type = 1;
        }
        // The no-argument initData sets the buy label from the cached user, and getData fetches
        // the price list that fills the three slots.
        initData();
        getData();

        // Registration comes last, so onPayResult can only fire once the slots and `type` are in
        // place. It is undone in onDestroy.
        EventBus.getDefault().register(this);
    }


    //支付结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayStatus payStatus) {
        // Only error code 0 counts as paid. Any other code is just logged as a cancel and changes
        // nothing. The subscription delivers on the main thread, so the UI calls here are allowed.
        if (payStatus.getErrCode() == 0) {
            showSuccessDialog();
            // userInfo is parsed by initData, and parsed again here if it is still missing. The
            // flag is written to both the in-memory user and the cache, so later reads of the
            // cached JSON also see the user as a VIP.
            if (userInfo == null) {
                initData();
            }
            // The cache flag is set even if the user could not be parsed, so the VIP state is
            // recorded either way.
            UserCacheManage.get().setIsRechargeVip(1);
            if (userInfo != null) {
                userInfo.setIsRechargeVip(1);
                UserCacheManage.get().setUserStr(new Gson().toJson(userInfo));
            }
            // Updates the label directly instead of rerunning initData, which leaves hasVip
            // unchanged.
            tvBuyVip.setText("立即续费");
        } else {
            Log.i(TAG, "onPayResult: 取消支付");
        }
    }

    /**
     * Copies the award list of the selected slot into tempAwardList and hands it to sortAwards,
     * which starts the dialog chain. If that slot's price entry is null, tempAwardList is not
     * cleared, so it keeps its earlier contents. For example, paying with slot 2 selected loads
     * vipPriceType2's awards.
     */
    public void showSuccessDialog() {
        //找到正确的权益返回值
        ArrayList<VipNoticeDetail> awardList = new ArrayList<>();
        if (type == 1) {
            if (vipPriceType1 != null) {
                tempAwardList.clear();
                tempAwardList.addAll(vipPriceType1.getAwardList());
            }
        } else if (type == 2) {
            if (vipPriceType2 != null) {
                tempAwardList.clear();
                tempAwardList.addAll(vipPriceType2.getAwardList());
            }
        } else if (type == 3) {
            if (vipPriceType3 != null) {
                tempAwardList.clear();
                tempAwardList.addAll(vipPriceType3.getAwardList());
            }
        }
        sortAwards(tempAwardList);
    }

    //排序恢复
    public void sortAwards(ArrayList<VipNoticeDetail> tempAwardList) {
        // Called again after each confirmed award, so it serves as the loop of the award flow. An
        // empty or null list ends the chain. Example with award types [2, 1, 3]: the sort gives
        // [1, 2, 3], moving the leading 1 gives [2, 3, 1], and a dialog shows award 2. Confirming
        // leaves [3, 1], which becomes [1, 3] and then [3, 1], so award 3 is shown. Confirming
        // leaves [1], which stays [1], so the receiver-info lookup runs. Type-1 awards are always
        // handled after all others.
        if (tempAwardList != null) {
            if (tempAwardList.size() > 0) {
                // The subtraction orders ascending by award type. For example, 3 against 1 returns
                // 2, so the type-1 award sorts first.
                Collections.sort(tempAwardList, new Comparator() {  // 升序排列
                    @Override
                    public int compare(Object o1, Object o2) {
                        VipNoticeDetail poi1 = ((VipNoticeDetail) o1);
                        VipNoticeDetail poi2 = ((VipNoticeDetail) o2);
                        return poi1.getAwardType() - poi2.getAwardType();
                    }
                });
                // Pushes one leading type-1 award to the back so any other award is shown first.
                if (tempAwardList.get(0).getAwardType() == 1) {
                    tempAwardList.add(tempAwardList.get(0));
                    tempAwardList.remove(0);
                }
                // The front is still type 1 only when nothing else sorts before another type-1
                // entry. That type-1 case goes through the address lookup instead of the plain
                // dialog.
                if (tempAwardList.get(0).getAwardType() == 1) {
                    //自动领取收货地址
                    getReceiverInfo(tempAwardList, false);

                } else {
                    showVipAwardsDialog(tempAwardList);
                    //手动操作的弹框
                }
            }
        }
    }

    /**
     * Shows only the first award. On confirm the dialog is dismissed, that award is removed with
     * List.remove(Object), which matches by equals, and sortAwards picks the next award from the
     * same shrinking list.
     */
    public void showVipAwardsDialog(ArrayList<VipNoticeDetail> awardList) {
        vipAwardsDialog = new VipAwardsDialog(this, awardList.get(0));
        vipAwardsDialog.setConfirmClickListener(new VipAwardsDialog.ConfirmClickListener() {
            @Override
            public void confirm(VipNoticeDetail awardsDetail) {
                vipAwardsDialog.dismiss();
                awardList.remove(awardsDetail);
                sortAwards(awardList);
            }
        });
        vipAwardsDialog.show();
    }


    /**
     * On confirm, the receiver info is posted back with updateAddress, the award is removed, and
     * the chain continues. The dismiss comes after sortAwards. That is fine because sortAwards
     * reaches this dialog again only through the asynchronous receiver-info request, so the field
     * still points at this dialog when it is dismissed.
     */
    public void showVipBookAwardsDialog(ArrayList<VipNoticeDetail> awardList, ReceiverInfo receiverInfo) {
        vipBookAwardsDialog = new VipBookAwardsDialog(this, awardList, receiverInfo);
        vipBookAwardsDialog.setConfirmClickListener(new VipBookAwardsDialog.ConfirmClickListener() {
            @Override
            public void confirm(VipNoticeDetail awardsDetail) {
                updateAddress(receiverInfo);
                awardList.remove(awardsDetail);
                sortAwards(awardList);
                vipBookAwardsDialog.dismiss();
            }

            @Override
            public void modify() {
                vipBookAwardsDialog.dismiss();
                // This navigation passes no request code, unlike goAddressWeb, so coming back from
                // it does not reach the 102 branch of onActivityResult.
                ARouter.getInstance().build("/oldApp/AddressWebViewActivity")
                        .withBoolean("fromVip", false)
                        .navigation();
            }
        });
        vipBookAwardsDialog.show();
    }


    /**
     * Request code 102 brings the user back through onActivityResult, which fetches the receiver
     * info again with fromAddressWeb set to true.
     */
    public void goAddressWeb() {
        ARouter.getInstance().build("/oldApp/AddressWebViewActivity")
                .withBoolean("fromVip", false)
                .navigation(this, 102);
    }

    /**
     * A non-empty address shows the book-award dialog. A null result or an empty address opens the
     * address page, but only when the call did not come from that page. This stops an unfilled
     * address from reopening the page in a loop. A server error only shows a toast and leaves the
     * remaining awards in tempAwardList.
     */
    public void getReceiverInfo(ArrayList<VipNoticeDetail> awardList, boolean fromAddressWeb) {
        mPresenter.getReceiverInfo(new BaseObserver<ReceiverInfo>(this) {
            @Override
            public void onNext(ReceiverInfo receiverInfo) {
                dismissLoading();
                if (receiverInfo != null) {
                    if (!TextUtils.isEmpty(receiverInfo.getAddress())) {
                        showVipBookAwardsDialog(awardList, receiverInfo);
                    } else {
                        if (!fromAddressWeb) {
                            goAddressWeb();
                        }
                    }
                } else {
                    if (!fromAddressWeb) {
                        goAddressWeb();
                    }
                }
            }

            @Override
            public void onException(ServerException e) {
                dismissLoading();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * A null input is ignored. Otherwise the passed object itself is marked with source type 2 and
     * sent as JSON. The request runs on the io scheduler and is observed on the main thread, and
     * the response body is ignored.
     */
    public void updateAddress(ReceiverInfo receiverInfo) {
        if (receiverInfo == null) {
            return;
        }
        receiverInfo.setSourceType(2);
        RetrofitClient.get().create(UserApiService.class)
                .receiveAddressUpdate(new Gson().toJson(receiverInfo)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BaseObserver<String>(context) {

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onNext(String baseModel) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initData(Bundle), so no payment event reaches
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so the login prompt row hides as soon as the user comes
        // back logged in.
        if (MethodUtil.getInstance().isUserLogin(this)) {
            ll_user.setVisibility(View.GONE);
        } else {
            ll_user.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the buy label to renew only when a logged-in user's cached recharge flag is 1, and to
     * the open label in every other case. It is rerun after payment and after the user info is
     * refreshed.
     */
    private void initData() {
        if (MethodUtil.getInstance().isUserLogin(this)) {
            // The anonymous TypeToken subclass captures the User type for Gson.
            userInfo = new Gson().fromJson(UserCacheManage.get().getUserStr(), new TypeToken<User>() {
            }.getType());
            if (userInfo != null) {
                if (userInfo.getIsRechargeVip() == 1) {
                    hasVip = true;
                    tvBuyVip.setText("立即续费");
                } else {
                    tvBuyVip.setText("立即开通");
                }
            } else {
                tvBuyVip.setText("立即开通");
            }
        } else {
            tvBuyVip.setText("立即开通");
        }
    }

    /**
     * A null list is ignored but still closes the loading dialog. The list is stored before
     * setData so sendDataCollection can use it. Errors show the server message in a toast.
     */
    private void getData() {
        mPresenter.getVipPrices(new BaseObserver<List<VipPrice>>(this) {
            @Override
            public void onNext(List<VipPrice> vipPriceList) {
                dismissLoading();
                if (vipPriceList != null) {
                    vipPricesData = vipPriceList;
                    setData(vipPriceList);
                }
            }

            @Override
            public void onException(ServerException e) {
                dismissLoading();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fills slots by list position, so entries past the third are ignored. When the first-recharge
     * price is above 0 it wins: the duration label is set, the first badge text shows, and the
     * money shows that price with no per-month line. Otherwise the money comes from getPrice when
     * isDiscount is 0 and from getDiscountPrice when it is not. 3-month and 12-month entries also
     * show a per-month figure, and 12-month entries show the second info line as well.
     */
    private void setData(List<VipPrice> vipPriceList) {
        if (vipPriceList != null) {
            // An empty list leaves every slot untouched, so the slot fields
            // stay null and the buy button does nothing.
            if (vipPriceList.size() > 0) {
                for (int i = 0; i < vipPriceList.size(); i++) {
                    // Slot 1. The branches for slots 2 and 3 below repeat this logic on their own
                    // views.
                    if (i == 0) {
                        // Both info lines are hidden first, and only the branches that fill them
                        // make them visible again.
                        tv_vip_kind1_info.setVisibility(View.INVISIBLE);
                        tv_vip_kind1_info2.setVisibility(View.INVISIBLE);
                        vipPriceType1 = vipPriceList.get(0);
                        if (vipPriceType1 != null) {
                            if (vipPriceType1.getFirstRechargePrice() > 0) {
                                //首充
                                if (vipPriceType1.getType() == 1) {
                                    tv_vip_kind1.setText("1个月");
                                } else if (vipPriceType1.getType() == 2) {
                                    tv_vip_kind1.setText("3个月");
                                } else if (vipPriceType1.getType() == 3) {
                                    tv_vip_kind1.setText("12个月");
                                }
                                tv_vip_kind1_info.setVisibility(View.VISIBLE);
                                tv_vip_kind1_info.setText("首充优惠");
                                tv_vip_kind1_money.setText(vipPriceType1.getFirstRechargePrice() + "");
                            } else {
                                tv_vip_kind1_info.setVisibility(View.INVISIBLE);

                                // A duration code outside 1 to 3 leaves the label and money as
                                // they were.
                                if (vipPriceType1.getType() == 1) {
                                    tv_vip_kind1.setText("1个月");


                                    if (vipPriceType1.getIsDiscount() == 0) {
                                        tv_vip_kind1_money.setText(vipPriceType1.getPrice() + "");
                                    } else {
                                        tv_vip_kind1_money.setText(vipPriceType1.getDiscountPrice() + "");
                                    }
                                } else if (vipPriceType1.getType() == 2) {
                                    tv_vip_kind1.setText("3个月");

                                    if (vipPriceType1.getIsDiscount() == 0) {
                                        tv_vip_kind1_money.setText(vipPriceType1.getPrice() + "");
                                        // Per-month figure for a 3-month price. For example, a
                                        // price of 50 gives getPrice(50, 3), which shows as 16.7.
                                        tv_vip_kind1_info.setText("单月最低" + getPrice(vipPriceType1.getPrice(), 3) + "元/月");
                                    } else {
                                        tv_vip_kind1_money.setText(vipPriceType1.getDiscountPrice() + "");
                                        tv_vip_kind1_info.setText("单月最低" + getPrice(vipPriceType1.getDiscountPrice(), 3) + "元/月");
                                    }
                                    tv_vip_kind1_info.setVisibility(View.VISIBLE);
                                } else if (vipPriceType1.getType() == 3) {
                                    tv_vip_kind1.setText("12个月");
                                    tv_vip_kind1_info.setVisibility(View.VISIBLE);
                                    tv_vip_kind1_info2.setVisibility(View.VISIBLE);
                                    if (vipPriceType1.getIsDiscount() == 0) {
                                        tv_vip_kind1_money.setText(vipPriceType1.getPrice() + "");
                                        // Per-month figure for a 12-month price. For example, 198
                                        // gives 16.5.
                                        tv_vip_kind1_info.setText("单月最低" + getPrice(vipPriceType1.getPrice(), 12) + "元/月");
                                    } else {
                                        tv_vip_kind1_money.setText(vipPriceType1.getDiscountPrice() + "");
                                        tv_vip_kind1_info.setText("单月最低" + getPrice(vipPriceType1.getDiscountPrice(), 12) + "元/月");
                                    }
                                }
                            }
                        }
                    } else if (i == 1) {
                        // Slot 2, which mirrors slot 1.
                        tv_vip_kind2_info.setVisibility(View.INVISIBLE);
                        tv_vip_kind2_info2.setVisibility(View.INVISIBLE);
                        vipPriceType2 = vipPriceList.get(1);
                        if (vipPriceType2 != null) {

                            if (vipPriceType2.getFirstRechargePrice() > 0) {
                                //首充
                                if (vipPriceType2.getType() == 1) {
                                    tv_vip_kind2.setText("1个月");
                                } else if (vipPriceType2.getType() == 2) {
                                    tv_vip_kind2.setText("3个月");
                                } else if (vipPriceType2.getType() == 3) {
                                    tv_vip_kind2.setText("12个月");
                                }
                                tv_vip_kind2_info.setVisibility(View.VISIBLE);
                                tv_vip_kind2_info.setText("首充优惠");
                                tv_vip_kind2_money.setText(vipPriceType2.getFirstRechargePrice() + "");
                            } else {
                                tv_vip_kind2_info.setVisibility(View.INVISIBLE);
                                if (vipPriceType2.getType() == 1) {
                                    tv_vip_kind2.setText("1个月");
                                    if (vipPriceType2.getIsDiscount() == 0) {
                                        tv_vip_kind2_money.setText(vipPriceType2.getPrice() + "");
                                    } else {
                                        tv_vip_kind2_money.setText(vipPriceType2.getDiscountPrice() + "");
                                    }
                                } else if (vipPriceType2.getType() == 2) {
                                    tv_vip_kind2.setText("3个月");
                                    if (vipPriceType2.getIsDiscount() == 0) {
                                        tv_vip_kind2_money.setText(vipPriceType2.getPrice() + "");
                                        tv_vip_kind2_info.setText("单月最低" + getPrice(vipPriceType2.getPrice(), 3) + "元/月");
                                    } else {
                                        tv_vip_kind2_money.setText(vipPriceType2.getDiscountPrice() + "");
                                        tv_vip_kind2_info.setText("单月最低" + getPrice(vipPriceType2.getDiscountPrice(), 3) + "元/月");
                                    }
                                    tv_vip_kind2_info.setVisibility(View.VISIBLE);
                                } else if (vipPriceType2.getType() == 3) {
                                    tv_vip_kind2.setText("12个月");
                                    tv_vip_kind2_info2.setVisibility(View.VISIBLE);
                                    tv_vip_kind2_info.setVisibility(View.VISIBLE);

                                    if (vipPriceType2.getIsDiscount() == 0) {
                                        tv_vip_kind2_money.setText(vipPriceType2.getPrice() + "");
                                        tv_vip_kind2_info.setText("单月最低" + getPrice(vipPriceType2.getPrice(), 12) + "元/月");
                                    } else {
                                        tv_vip_kind2_money.setText(vipPriceType2.getDiscountPrice() + "");
                                        tv_vip_kind2_info.setText("单月最低" + getPrice(vipPriceType2.getDiscountPrice(), 12) + "元/月");
                                    }
                                }
                            }
                        }
                    } else if (i == 2) {
                        // Slot 3, which mirrors slot 1.
                        tv_vip_kind3_info.setVisibility(View.INVISIBLE);
                        tv_vip_kind3_info2.setVisibility(View.INVISIBLE);
                        vipPriceType3 = vipPriceList.get(2);
                        if (vipPriceType3 != null) {

                            if (vipPriceType3.getFirstRechargePrice() > 0) {
                                //首充
                                if (vipPriceType3.getType() == 1) {
                                    tv_vip_kind3.setText("1个月");
                                } else if (vipPriceType3.getType() == 2) {
                                    tv_vip_kind3.setText("3个月");
                                } else if (vipPriceType3.getType() == 3) {
                                    tv_vip_kind3.setText("12个月");
                                }
                                tv_vip_kind3_info.setVisibility(View.VISIBLE);
                                tv_vip_kind3_info.setText("首充优惠");
                                tv_vip_kind3_money.setText(vipPriceType3.getFirstRechargePrice() + "");
                            } else {
                                tv_vip_kind3_info.setVisibility(View.INVISIBLE);

                                if (vipPriceType3.getType() == 1) {
                                    tv_vip_kind3.setText("1个月");
                                    if (vipPriceType3.getIsDiscount() == 0) {
                                        tv_vip_kind3_money.setText(vipPriceType3.getPrice() + "");
                                    } else {
                                        tv_vip_kind3_money.setText(vipPriceType3.getDiscountPrice() + "");
                                    }
                                } else if (vipPriceType3.getType() == 2) {
                                    tv_vip_kind3.setText("3个月");
                                    if (vipPriceType3.getIsDiscount() == 0) {
                                        tv_vip_kind3_money.setText(vipPriceType3.getPrice() + "");
                                        tv_vip_kind3_info.setText("单月最低" + getPrice(vipPriceType3.getPrice(), 3) + "元/月");
                                    } else {
                                        tv_vip_kind3_money.setText(vipPriceType3.getDiscountPrice() + "");
                                        tv_vip_kind3_info.setText("单月最低" + getPrice(vipPriceType3.getDiscountPrice(), 3) + "元/月");
                                    }
                                    tv_vip_kind3_info.setVisibility(View.VISIBLE);
                                } else if (vipPriceType3.getType() == 3) {
                                    tv_vip_kind3.setText("12个月");
                                    tv_vip_kind3_info.setVisibility(View.VISIBLE);
                                    tv_vip_kind3_info2.setVisibility(View.VISIBLE);
                                    if (vipPriceType3.getIsDiscount() == 0) {
                                        tv_vip_kind3_money.setText(vipPriceType3.getPrice() + "");
                                        tv_vip_kind3_info.setText("单月最低" + getPrice(vipPriceType3.getPrice(), 12) + "元/月");
                                    } else {
                                        tv_vip_kind3_money.setText(vipPriceType3.getDiscountPrice() + "");
                                        tv_vip_kind3_info.setText("单月最低" + getPrice(vipPriceType3.getDiscountPrice(), 12) + "元/月");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Divides as double, then formats with at most one decimal using RoundingMode.UP, which rounds
     * away from zero. For example, 50 / 3 = 16.666… becomes "16.7", and 120 / 12 becomes "10" with
     * no trailing zero. The default-locale instance can insert grouping separators in large
     * values.
     */
    private String getPrice(int price, int month) {
        double data = (double) price / month;
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setRoundingMode(RoundingMode.UP);
        return numberFormat.format(data);
    }

    /**
     * Supplies the VipPresenter that serves as mPresenter for the price and receiver-info calls.
     */
    @Override
    public VipPresenter obtainPresenter() {
        return new VipPresenter(this);
    }

    /**
     * The double-click guard drops rapid repeat taps before any branch runs. Each slot layout and
     * its price row share a branch result, setting the highlight, `type` and analytics together.
     * Buy does nothing for a slot whose price has not loaded. The back title posts LaunchAdsModel
     * before finishing, the same as the back key.
     */
    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.title_left) {
            EventBus.getDefault().post(new LaunchAdsModel());
            finish();
        } else if (v.getId() == R.id.tv_desc) {
            MobclickAgent.onEvent(this, "x_hyff_fwxy");
            VipProtocolDialog.newInstance().show(getSupportFragmentManager(), "vipProtocol");
        } else if (v.getId() == R.id.rl_vip_kind1) {
            setBg(rl_vip_kind1);
            type = 1;
            sendDataCollection(type);
        } else if (v.getId() == R.id.tv_vip_kind1_price) {
            setBg(rl_vip_kind1);
            type = 1;
            sendDataCollection(type);
        } else if (v.getId() == R.id.rl_vip_kind2) {
            setBg(rl_vip_kind2);
            type = 2;
            sendDataCollection(type);
        } else if (v.getId() == R.id.tv_vip_kind2_price) {
            setBg(rl_vip_kind2);
            type = 2;
            sendDataCollection(type);
        } else if (v.getId() == R.id.rl_vip_kind3) {
            setBg(rl_vip_kind3);
            type = 3;
            sendDataCollection(type);
        } else if (v.getId() == R.id.tv_vip_kind3_price) {
            setBg(rl_vip_kind3);
            type = 3;
            sendDataCollection(type);
        } else if (v.getId() == R.id.ll_buy_vip) {
            MobclickAgent.onEvent(this, "x_hyff_ljkt");
            if (MethodUtil.getInstance().isUserLogin(this)) {
                if (type == 1) {
                    if (vipPriceType1 != null) {
                        goRechageActivity(vipPriceType1);
                    }
                } else if (type == 2) {
                    if (vipPriceType2 != null) {
                        goRechageActivity(vipPriceType2);
                    }
                } else if (type == 3) {
                    if (vipPriceType3 != null) {
                        goRechageActivity(vipPriceType3);
                    }
                }
            } else {
                showLoginDialog();
            }
        } else if (v.getId() == R.id.ll_userinfo) {
            goLoginActivity();
        }
    }

    /**
     * Maps the slot to list index type - 1 and returns early if that index is out of range or
     * prices are missing. For example, type 3 with a two-entry list gives index 2, which is not
     * below size 2, so nothing is logged. Otherwise the event name follows the entry's duration
     * code.
     */
    private void sendDataCollection(int clickType) {
        int num = clickType - 1;
        if (num < 0 || vipPricesData == null || num >= vipPricesData.size()) {
            return;
        }
        VipPrice vipPrice = vipPricesData.get(num);
        if (vipPrice.getType() == 1) {
            MobclickAgent.onEvent(this, "VIP_1MonthVip_click");
        } else if (vipPrice.getType() == 2) {
            MobclickAgent.onEvent(this, "VIP_3MonthVip_click");
        } else if (vipPrice.getType() == 3) {
            MobclickAgent.onEvent(this, "VIP_1YearVip_click");
        } else {
            MobclickAgent.onEvent(this, "");
        }
        DataCollection.getInstance().saveClick(1, this);
    }

    private void goLoginActivity() {
        // Request code 100 makes onActivityResult refresh the user info when the login page
        // returns.
        ARouter.getInstance().build("/oldApp/MobileQuickLoginActivity").withInt("type", 3).navigation(VipPackageActivity.this, 100);
    }

    /**
     * Login is checked again through showLoginDialog, which returns true only for a logged-in
     * user. The price entry travels as a JSON string under "vipContent". onActivityResult has no
     * branch for 101, and the payment outcome is handled in onPayResult.
     */
    private void goRechageActivity(VipPrice vipPrice) {
        if (showLoginDialog()) {
            ARouter.getInstance().build("/userinfo/VipRechargeActivity").withString("vipContent", new Gson().toJson(vipPrice)).navigation(this, 101);
        }
    }

    /**
     * Returns true when logged in. Otherwise it shows the tip dialog and returns false, and the
     * dialog's login button opens the login page with request code 100.
     */
    public boolean showLoginDialog() {
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            final LoginTipDialog loginTipDialog = new LoginTipDialog(context);
            loginTipDialog.show();
            loginTipDialog.setLoginTipInterface(new LoginTipDialog.LoginTipInterface() {
                @Override
                public void onLogin() {
                    goLoginActivity();
                    loginTipDialog.dismiss();
                }

                @Override
                public void onClose() {
                    loginTipDialog.dismiss();
                }
            });
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so even a cancelled login page triggers a user-info refresh.
        if (requestCode == 100) {
            getUserInfo();
        } else if (requestCode == 102) {
            // Resumes the award chain with the awards not yet confirmed. fromAddressWeb is true so
            // an address that is still empty does not reopen the page.
            if (tempAwardList != null) {
                //获取收货地址
                getReceiverInfo(tempAwardList, true);
            }
        }
    }

    /**
     * An error response is dropped, and a network error is only printed. On success, the encrypted
     * Body is decrypted and stored as the cached user JSON. initData and getData then rerun, which
     * refreshes the buy label and the price slots.
     */
    private void getUserInfo() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_USER_INFO_NEW, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String body = response.optString("Body");
                String str = Cryption.decryption(body);
                Log.d("GET_USER_INFO_NEW", "user info received");
                UserCacheManage.get().setUserStr(str);

                initData();
                getData();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Restores the normal border on the previous slot and gives the new one the selected border,
     * so exactly one slot looks selected.
     */
    private void setBg(RelativeLayout relativeLayout) {
        if (selLayout != null) {
            selLayout.setBackgroundResource(R.drawable.shape_vip_bug_border_nor);
        }
        selLayout = relativeLayout;
        selLayout.setBackgroundResource(R.drawable.shape_vip_bug_border_sel);
    }

    /**
     * The dialog is created lazily and reused, and the isAdded check keeps a second show from
     * adding it twice.
     */
    public void showLoading() {
        if (null == loadingDialog)
            loadingDialog = LoadingDialog.newInstance();
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(this);
        }
    }

    /**
     * dismissAllowingStateLoss lets a network callback close the dialog even after the activity's
     * state has been saved.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Results are appended without clearing, which matches the single call from initData(Bundle).
     * There is no exception override here, so any error is left to BaseObserver.
     */
    private void getPrivileges() {
        presenter.getPrivileges(new BaseObserver<List<VipPrivilegeModel>>(this) {
            @Override
            public void onNext(List<VipPrivilegeModel> list) {
                privilegeModels.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posts the same LaunchAdsModel event as the title back button. The default handling still
        // runs and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new LaunchAdsModel());
        }
        return super.onKeyDown(keyCode, event);
    }
}
