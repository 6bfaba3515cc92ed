/*
 * The dialog opens at rank 0 with zero coins. For a signed-in user it then requests the coin count
 * and redraws with the decoded "coinNum". rankOf maps coins to an index shared by RANK_NAMES and
 * RANK_ICONS, and showCoins builds the rank, coin and next-rank texts from it. Text lookups go
 * through activity, which setActivity supplies or onCreate fills from getActivity.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's reading grade: loads the signed-in user's growth coins and shows the
 * rank they reach, one rank per 500 coins up to the sixth, with the coins left to the next one.
 */
public class MyReadingGrade extends DialogFragment {

    /**
     * Argument key holding the user id; 0 means a guest.
     */
    private static final String KEY_USER_ID = "userId";
    /** Coins a rank takes. */
    public static final int COINS_PER_RANK = 500;
    /**
     * Six rank names; their count sets the top rank in rankOf.
     */
    private static final int[] RANK_NAMES = {R.string.mxr_commoner, R.string.mxr_child,
            R.string.mxr_scholar, R.string.mxr_candidate, R.string.mxr_jinshi, R.string.mxr_master};
    /**
     * One icon per rank, same length as RANK_NAMES; the last two ranks share a drawable.
     */
    private static final int[] RANK_ICONS = {R.drawable.icon_rank_1, R.drawable.icon_rank_2,
            R.drawable.icon_rank_3, R.drawable.icon_rank_4, R.drawable.icon_rank_5, R.drawable.icon_rank_5};

    private Activity activity;
    private ImageView rankIcon;
    private TextView rankName;
    private TextView coinText;
    private TextView nextText;

    /**
     * Only userId is put into the arguments.
     */
    public static MyReadingGrade newInstance(int userId, String deviceId) {
        MyReadingGrade dialog = new MyReadingGrade();
        Bundle args = new Bundle();
        args.putInt(KEY_USER_ID, userId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Lets the caller provide the Activity used for strings; when it is not set, onCreate falls
     * back to getActivity().
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The rank (0 to 5) that a number of growth coins reaches.
     */
    public static int rankOf(int coins) {
        // Examples: 499 gives 0, 500 gives 1, 1234 gives 2, and 3000 gives 6, capped to 5;
        // negative counts divide to 0 or below and are raised to 0.
        return Math.max(0, Math.min(coins / COINS_PER_RANK, RANK_NAMES.length - 1));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_my_reading_grade, container, false);
        rankIcon = (ImageView) view.findViewById(R.id.iv_grade_rank);
        rankName = (TextView) view.findViewById(R.id.tv_grade_rank);
        coinText = (TextView) view.findViewById(R.id.tv_grade_coins);
        nextText = (TextView) view.findViewById(R.id.tv_grade_next);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Placeholder until the request answers: first rank, 0 coins and 500 to the next rank.
        showCoins(0);
        loadCoins();
        return view;
    }

    private void showCoins(int coins) {
        int rank = rankOf(coins);
        rankIcon.setImageResource(RANK_ICONS[rank]);
        rankName.setText(activity.getString(RANK_NAMES[rank]));
        coinText.setText(activity.getString(R.string.grade_coins, coins));
        // Example: 1234 coins is rank 2, so the text names rank 3 and 1500 - 1234 = 266 coins to
        // go; at the top rank the line is blank.
        if (rank < RANK_NAMES.length - 1) {
            nextText.setText(activity.getString(R.string.grade_next_rank,
                    (rank + 1) * COINS_PER_RANK - coins, activity.getString(RANK_NAMES[rank + 1])));
        } else {
            nextText.setText("");
        }
    }

    private void loadCoins() {
        // A guest (user id 0) has no coins and stays at the first rank.
        if (getArguments().getInt(KEY_USER_ID) == 0) {
            return;
        }
        // The request's headers name the signed-in user, as in the "my" page's coin request.
        JsonRequest request = new JsonRequest(Request.Method.GET, URLS.MYCOIN_READ, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // isAdded stops the view updates once the dialog is gone; error responses
                        // leave the placeholder shown.
                        if (!isAdded() || ResponseChecker.hasError(response)) {
                            return;
                        }
                        try {
                            // "Body" is decoded by ResponseDecoder and then parsed as JSON; a
                            // missing "coinNum" throws, is printed, and the shown values stay.
                            JSONObject body = new JSONObject(ResponseDecoder.decode(response.optString("Body")));
                            showCoins(body.getInt("coinNum"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored, so the placeholder values remain.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueManager.getInstance().addRequest(request);
    }
}
