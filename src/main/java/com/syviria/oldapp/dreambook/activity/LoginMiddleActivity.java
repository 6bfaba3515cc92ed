/*
 * Starts LoginActivity for a result and turns that result into an OttoBus event, so screens
 * waiting on a login listen on the bus instead of reading an activity result. On RESULT_OK it
 * reads the logged-in user ID from MXRDBManager, looks up that user's device ID and posts a
 * BusLogin; on RESULT_CANCELED it posts BusLoginFail. In both cases this activity finishes; any
 * other result code leaves it open.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.LoginActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.BusLoginFail;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;

@Deprecated
public class LoginMiddleActivity extends Activity {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results with
     * any other request code are ignored.
     */
    private static final int LOGIN = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh instance opens the login screen; a recreated one waits for its result.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN);
            overridePendingTransition(R.anim.anim_login_up, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case LOGIN:
                        int loginUserID = MXRDBManager.getInstance(this).getLoginUserID();
                        // The device ID is keyed by the user ID as text, so user 42 is looked up
                        // as "42".
                        String userDeviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(loginUserID));
                        OttoBus.getInstance().post(new BusLogin(loginUserID, userDeviceId));
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                switch (requestCode){
                    case LOGIN:
                        OttoBus.getInstance().post(new BusLoginFail());
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
