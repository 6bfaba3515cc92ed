/*
 * Shows the result screen after a quiz. onCreate binds the views, fills the rank, the rate and the
 * stored user's name and avatar, then sets up a six-axis radar chart. initData and initAbility
 * write into views that initView looks up, so initView must run first or those calls hit null
 * fields. The chart values are set in code and do not depend on the Intent.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.ChallengeAnswerStats;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.radarviewlib.RadarData;
import com.syviria.radarviewlib.RadarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 答题完成后的成功页面
 */
public class QASuccessActivity extends AppCompatActivity {
    private RadarView radarView;

    private CircleImageView QAsharePhoto;
    private TextView userName;
    private TextView QArank;
    private TextView QArate;

    private int rank;
    private int rate;

    /**
     * Parcelable list read from the launching Intent; it is null when the extra is absent.
     */
    private List<ChallengeAnswerStats> qaChallengeUserAnswerStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qasuccess);
        initView();
        initData();
        initAbility();
    }

    public void initView(){
        QArank = ((TextView) findViewById(R.id.qa_share_rank));
        QArate = ((TextView) findViewById(R.id.qa_share_rate));
        userName = ((TextView) findViewById(R.id.qa_share_user_name));
        QAsharePhoto = ((CircleImageView) findViewById(R.id.qa_share_user_photo));
        radarView = (RadarView) findViewById(R.id.qs_ability_content);
    }

    public void initData(){

        Intent intent = getIntent();
        qaChallengeUserAnswerStats = intent.getParcelableArrayListExtra("qaChallengeUserAnswerStats");
        // Both extras default to 0, so a launch without them shows rank "0" and rate "0%".
        rate = intent.getIntExtra("rate",0);
        rank = intent.getIntExtra("rank",0);

        // Concatenating with a string turns the int into text; passing a bare int to setText would
        // be read as a string resource id.
        QArank.setText(""+rank);
        QArate.setText(rate+"%");


        User user = MXRDBManager.getInstance(this).getUserIfExist();
        // With no stored user, the name and photo keep whatever the layout defines.
        if (user != null) {
            String user_name = user.getName();
            userName.setText(user_name);

            String imagePath = user.getImagePath();
            // The VIP flag is set whether or not an image path is present.
            QAsharePhoto.setVip(DBUserManager.getInstance().getVipFlag(this));
            if(!TextUtils.isEmpty(imagePath)){
                // "register" and "login" are treated as markers, not URLs, and fall back to the
                // default head drawable like an empty path.
                if (!imagePath.equals("register") && !imagePath.equals("login") ) {
                    // Picasso shows the default head while loading and also if the load fails.
                    Picasso.with(this)
                            .load(imagePath)
                            .placeholder(R.drawable.head_default_new)
                            .error(R.drawable.head_default_new)
                            .into(QAsharePhoto);
                } else {
                    QAsharePhoto.setImageResource(R.drawable.head_default_new);
                }
            } else {
                QAsharePhoto.setImageResource(R.drawable.head_default_new);
            }
        }
    }

    public void initAbility(){
        radarView.setEmptyHint("无数据");
        // set data
        List<Integer> color = new ArrayList<>();
        Collections.addAll(color,
                0x3300BCD4, 0x3303A9F4, 0x335677FC,
                0x333F51B5, 0x33673AB7);
        radarView.setLayerColor(color);

        List<String> vertex_text = new ArrayList<>();
        // Six labels, six icons and six values line up by index, so the lists must keep the same
        // length and order.
        Collections.addAll(vertex_text,
                "天文","地理","百科","历史","军事","国学");
        radarView.setVertexText(vertex_text);
        radarView.setWebMode(2);
        List<Integer> icon = new ArrayList<>();
        Collections.addAll(icon,
                R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher,
                R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
        radarView.setVertexIconResid(icon);

        List<Float> value = new ArrayList<>();
        // Values map to labels by position, for example 7f goes to the fourth label and 1f to the
        // sixth.
        Collections.addAll(value,3f,6f,2f,7f,5f,1f);
        RadarData data = new RadarData(value);
        radarView.addData(data);
        // finish setting
        radarView.setRotationEnable(true);
        radarView.animeValue(0);
    }


}
