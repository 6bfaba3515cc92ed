/*
 * Lists AR resources and shows each row's download state, taken from a shared map of download
 * records keyed by resource id text. The constructor registers a progress listener with
 * DownloadArManager, and each progress callback refreshes the row whose id matches the task tag.
 * Tapping a downloading row pauses it. Any other tap looks up preview info on a background thread
 * and falls back to the stored record's file. The result then opens a 3D model, an image dialog or
 * a web page, depending on preview type. Model files that are not yet downloaded first resolve a
 * storage bucket and temporary credentials, then start the download. notifyData resets records
 * that are older than the resource's update date.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.model.Progress;
import com.syviria.classroom.activity.UnitDetailActivity;
import com.syviria.classroom.adapter.itemview.ARResourceItem;
import com.syviria.classroom.entity.ARResourceDetail;
import com.syviria.classroom.util.DownloadArManager;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.TimeFormatUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.dreambook.activity.ModelViewActivity;
import com.syviria.dreambook.activity.WebViewActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.ResFile;
import com.syviria.oldapp.dreambook.util.BarCodeBookUtils;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;
import com.syviria.oldapp.dreambook.util.downloader.SingleDownloadJsonCtrl;
import com.syviria.oldapp.dreambook.util.downloader.SingleDownloaderJson;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.webapi.DownloadApi;
import com.syviria.oldapp.dreambook.webapi.model.DownloadAliToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ARResourceAdapter extends RecyclerView.Adapter<ARResourceItem> {
    private Context context;
    private List<ARResourceDetail> detailList = new ArrayList<>();
    /**
     * Download records shared with the downloader, keyed by resource id as a string. State 2 means
     * downloading, 3 means complete, and notifyData sets -2.
     */
    private Map<String, SingleDownloaderJson> jsonMap;

    public ARResourceAdapter(Context context) {
        jsonMap = SingleDownloadJsonCtrl.getInstance().getJsonMap();
        DownloadArManager.get().setProgressListener(listener);
        this.context = context;
    }

    /**
     * Returns the live list; callers fill it and then notify the adapter.
     */
    public List<ARResourceDetail> getDetailList() {
        return detailList;
    }

    @Override
    public ARResourceItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ARResourceItem(context, parent);
    }

    @Override
    public void onBindViewHolder(ARResourceItem holder, int position) {
        ARResourceDetail detail = detailList.get(position);
        SingleDownloaderJson json = jsonMap.get(detail.getResourceId() + "");
        holder.setData(detail, json);
        // download state 2: downloading
        if (jsonMap.get(detail.getResourceId() + "") != null
                && jsonMap.get(detail.getResourceId() + "").getDownloadState() == 2) {
            // A row that is mid-download shows the task's fraction scaled to percent; for example,
            // 0.42 displays as 42.
            Progress progress = DownloadArManager.get().getOkDownload().getTask(detail.getResourceId() + "").progress;
            holder.setProgress(progress.fraction * 100);
        }
        // The row carries its detail so the shared click listener can read it back.
        holder.itemView.setTag(detail);
        holder.itemView.setOnClickListener(itemClick);
    }

    @Override
    public int getItemCount() {
        return detailList == null ? 0 : detailList.size();
    }

    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            final ARResourceDetail detail = (ARResourceDetail) v.getTag();
            SingleDownloaderJson json = jsonMap.get(detail.getResourceId() + "");
            boolean isDownloading = json != null && json.getDownloadState() == 2;
            if (isDownloading) {
                DownloadArManager.get().pause(detail.getResourceId() + "");
            } else {
                // The preview lookup runs on a new thread, and the result is handled on the main
                // thread. If neither the lookup nor the stored record yields a ResFile, nothing is
                // emitted and the tap has no effect.
                Observable.create(new ObservableOnSubscribe<ResFile>() {
                    @Override
                    public void subscribe(ObservableEmitter<ResFile> emitter) throws Exception {
                        BarCodeBookUtils barCodeUtils = new BarCodeBookUtils();
                        ResFile resFile = barCodeUtils.getNewPreviewInfo(detail.getResourceId() + "", "1", detail.getOpenType() + "", detail.getUpdateDate());
                        if (resFile == null && jsonMap.get(detail.getResourceId() + "") != null) {
                            resFile = jsonMap.get(detail.getResourceId() + "").getResFile();
                        }
                        if (resFile != null) {
                            emitter.onNext(resFile);
                        }
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ResFile>() {
                            @Override
                            public void accept(ResFile resFile) throws Exception {
                                handleNewScanPreview(detail, resFile);
                            }
                        });
            }
        }
    };

    /**
     * Every download event simply redraws the matching row.
     */
    private DownloadArManager.LocalProgressListener listener = new DownloadArManager.LocalProgressListener() {
        @Override
        public void start(Progress progress) {
            notifyItemDataChanged(progress);
        }

        @Override
        public void progress(Progress progress) {
            notifyItemDataChanged(progress);
        }

        @Override
        public void pause(Progress progress) {
            notifyItemDataChanged(progress);
        }

        @Override
        public void error(Progress progress) {
            notifyItemDataChanged(progress);
        }

        @Override
        public void finish(Progress progress) {
            notifyItemDataChanged(progress);
        }
    };

    private void handleNewScanPreview(final ARResourceDetail detail, ResFile resFile) {
        Intent intent;
        // Types 0 to 2 are model files, 7 opens an image, and 6 and 8 open a web page. Any other
        // type does nothing.
        switch (resFile.getPreviewType()) {
            case 0:
            case 1:
            case 2:
                if (context instanceof UnitDetailActivity) {
                    MobclickAgent.onEvent(context, "x_arkt_kjfm");
                }
                goDownloadActivity(detail, resFile);
                break;
            case 7:
                ImageViewDialog dialog = new ImageViewDialog(context, resFile.getFileName(), 0, 0);
                dialog.show();
                if (context instanceof UnitDetailActivity) {
                    ((UnitDetailActivity) context).onBehavior(resFile.getResourceId() + "", 2, 2);
                }
                break;
            case 6:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", resFile.getFileName());
                intent.putExtra("thirdResourceType", resFile.getThirdResourceType());
                context.startActivity(intent);
                // Sets a preference flag after the web page is launched.
                PreferenceKit.putBoolean(context, ".scan_back_restart", true);
                if (context instanceof UnitDetailActivity) {
                    ((UnitDetailActivity) context).onBehavior(resFile.getResourceId() + "", 2, 2);
                    MobclickAgent.onEvent(context, "x_arkt_jjfm");
                }
                break;
            case 8:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", resFile.getFileName());
                context.startActivity(intent);
                if (context instanceof UnitDetailActivity) {
                    ((UnitDetailActivity) context).onBehavior(resFile.getResourceId() + "", 2, 2);
                }
                PreferenceKit.putBoolean(context, ".scan_back_restart", true);
                break;
        }
    }

    private void goDownloadActivity(ARResourceDetail detail, ResFile resFile) {
        // A completed download opens the model directly; any other state goes through bucket
        // lookup and download.
        SingleDownloaderJson json = jsonMap.get(resFile.getResourceId());
        // download state 3: complete
        if (json != null && json.getDownloadState() == 3) {
            showModel(detail, resFile);
        } else {
            getBucketModel(resFile);
        }

    }

    /**
     * The local path keeps only the text after the last '/' of the file name, prefixes
     * PREVIEW_MODEL_PATH and drops ".zip". For example, "a/b/car.zip" becomes PREVIEW_MODEL_PATH +
     * "car".
     */
    public void showModel(ARResourceDetail detail, ResFile resFile) {
        String modelName = resFile.getFileName();
        String cacheModelName = modelName;
        if (StringKit.isNotEmpty(modelName)) {
            cacheModelName = cacheModelName.substring(cacheModelName.lastIndexOf("/") + 1);
        }
        String modelRoot = MXRConstant.PREVIEW_MODEL_PATH;
        String modelPath = (modelRoot + cacheModelName).replace(".zip", "");
        if (!TextUtils.isEmpty(modelPath)) {
            // Marks the resource as read. The delayed refresh 1000 ms later redraws rows with that
            // state.
            detail.setIsRead(1);
            int previewType = resFile.getPreviewType();
            Intent arIntent = new Intent();
            arIntent.setClass(context, ModelViewActivity.class);
            arIntent.putExtra("modelPath", modelPath);
            arIntent.putExtra("modelFileType", previewType);
            arIntent.putExtra("bookName", "");
            arIntent.putExtra("modeltype", "");
            arIntent.putExtra("caption", "");
            context.startActivity(arIntent);
        }
        if (context instanceof UnitDetailActivity) {
            ((UnitDetailActivity) context).onBehavior(resFile.getResourceId() + "", 2, 2);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 1000);
    }

    private void getBucketModel(final ResFile resFile) {
        RetrofitClient.get().create(DownloadApi.class)
                .getBucketModel()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<BucketModel>>(context) {
                    @Override
                    public void onNext(List<BucketModel> bucketModels) {
                        // With no bucket list, the download starts without bucket data.
                        if (bucketModels == null || bucketModels.size() == 0) {
                            DownloadArManager.get().start(resFile, null);
                            return;
                        }
                        boolean isContain = false;
                        for (int i = 0; i < bucketModels.size(); i++) {
                            BucketModel model = bucketModels.get(i);
                            String cdn = model.getCdn();
                            String fileName = resFile.getFileName();
                            String end = "http://" + model.getBucketName() + "." + model.getEndpoint();
                            boolean contained = fileName.contains(cdn);
                            if (contained) {
                                model.setUrl(fileName.replaceAll(cdn + "/", end));
                                model.setObjKey(fileName.replaceAll(cdn + "/", ""));
                                resFile.setAli(true);
                                isContain = true;
                                getAliToken(resFile, model);
                                break;
                            }
                        }
                        if (!isContain) {
                            DownloadArManager.get().start(resFile, null);
                        }
                    }
                });
    }

    private void getAliToken(final ResFile resFile, final BucketModel model) {
        String postUrl = model.getCdn();
        postUrl = postUrl.replace("http://", "");
        RetrofitClient.get().create(DownloadApi.class)
                .getAliToken(postUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<DownloadAliToken>(context) {
                    @Override
                    public void onNext(DownloadAliToken downloadAliToken) {
                        resFile.setTempAk(downloadAliToken.getAccessKeyId());
                        resFile.setTempSk(downloadAliToken.getAccessKeySecret());
                        resFile.setSecurityToken(downloadAliToken.getSecurityToken());
                        resFile.setExpiration(downloadAliToken.getExpiration());
                        DownloadArManager.get().start(resFile, model);
                    }
                });
    }

    private void notifyItemDataChanged(Progress progress) {
        int position;
        String tag = progress.tag;
        // Only the first row whose resource id matches the task tag is refreshed; a tag with no
        // match changes nothing.
        for (int i = 0; i < detailList.size(); i++) {
            if (tag.equals(detailList.get(i).getResourceId() + "")) {
                position = i;
                notifyItemChanged(position);
                break;
            }
        }
    }

    /**
     * Resets the download state of resources that were updated after they were downloaded.
     */
    public void notifyData() {
        // With no records there is nothing to reset, so the list is only redrawn.
        if (jsonMap == null || jsonMap.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        for (ARResourceDetail detail : detailList) {
            SingleDownloaderJson json = jsonMap.get(detail.getResourceId() + "");
            // A record created before the resource's update date is reset to state -2 with zero
            // progress. Its date is moved to the update date so the same update does not reset it
            // again.
            if (json != null &&
                    !TextUtils.isEmpty(json.getCreateDateStamp()) &&
                    TimeFormatUtil.toTimeStamp(json.getCreateDateStamp())
                            < TimeFormatUtil.toTimeStamp(detail.getUpdateDate())) {
                json.setDownloadState(-2);
                json.setProgressData(0);
                json.setCreateDateStamp(detail.getUpdateDate());
            }
        }
        // Saves the changed records before redrawing.
        SingleDownloadJsonCtrl.getInstance().saveJsonData();
        notifyDataSetChanged();
    }
}
