package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.AvatarNickNameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;
import server.Store;

/** Job 9: after a first WeChat sign-in the user sets the nickname; the account is made with it and handed back to the login. */
@RunWith(RobolectricTestRunner.class)
public class AvatarNickNameJobTest {
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void completeMakesTheAccountWithTheNickname() throws Exception {
        Intent intent = new Intent().putExtra("nickname", "wx-name").putExtra("unionid", "union-9")
                .putExtra("userToken", "token-9").putExtra("sex", "m").putExtra("loginType", 5);
        AvatarNickNameActivity screen = Robolectric.buildActivity(AvatarNickNameActivity.class, intent).setup().get();
        assertEquals("wx-name", ((EditText) screen.findViewById(R.id.et_nick_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_nick_name)).setText(" Momo ");
        screen.findViewById(R.id.tv_complete).performClick();

        Backend.waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(14, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(5, result.getIntExtra("loginType", 0));
        int userId = JSON.parseObject(result.getStringExtra("body")).getIntValue("userId");
        Store.User user = job.server.getStore().user(userId);
        assertEquals("Momo", user.nickName);
        assertEquals("1", user.sex);
    }
}
