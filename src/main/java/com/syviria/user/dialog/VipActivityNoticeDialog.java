/*
 * Shows a VIP activity notice: the notice name as the heading, then a time section and a detail
 * section, each with its own title. The notice fields are copied into the views in init, which
 * runs in onCreate on the first show, so the notice passed to the constructor must be non-null by
 * then. The close icon is the only control, and it dismisses the dialog after the repeated-tap
 * check.
 */
package com.syviria.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipActivityNotice;

public class VipActivityNoticeDialog  extends Dialog {

    private Context context;

    private TextView  title;
    private TextView activityDetail;
    private TextView activityTime;
    private TextView activityTimeTitle;
    private TextView activityDetailTitle;
    /**
     * Read only in init; changes to this object after the first show are not reflected.
     */
    private VipActivityNotice vipActivityNotice;

    /**
     * Uses the shared VIP dialog style; all views are built later in onCreate.
     */
    public VipActivityNoticeDialog(Context context,VipActivityNotice vipActivityNotice) {
        super(context, R.style.vipCustomDialog);
        this.context = context;
        this.vipActivityNotice = vipActivityNotice;
    }


    private ImageView close ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.vip_activity_notice_dialog, null);
        setContentView(view);
        //获取dialog上面的点击事件
        //点击关闭的事件
        close = view.findViewById(R.id.ui_close);
        //活动公告提示
        title = view.findViewById(R.id.title);
        // The notice name becomes the dialog heading.
        title.setText(vipActivityNotice.getName());
        //活动时间的标题
        activityTimeTitle = view.findViewById(R.id.vip_activity_date_title);
        activityTimeTitle.setText(vipActivityNotice.getContentTitleOne());

        //活动时间的具体时间
        activityTime = view.findViewById(R.id.vip_activity_date);
        activityTime.setText(vipActivityNotice.getContentOne());
        //活动内容
        activityDetail = view.findViewById(R.id.vip_activity_detail);
        // Lets a long detail text scroll inside its TextView instead of stretching the dialog.
        activityDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
        activityDetail.setText(vipActivityNotice.getContentTwo());
        //活动内容亮点的标题
        activityDetailTitle = view.findViewById(R.id.vip_activity_detail_title);
        activityDetailTitle.setText(vipActivityNotice.getContentTitleTwo());

        //点击关闭
        close.setOnClickListener(new ClickListener());

        // Centres the window and sizes it to its content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Reacts only to the close icon; any other view id is ignored.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.ui_close) {
                dismiss();
            }
        }
    }






}
