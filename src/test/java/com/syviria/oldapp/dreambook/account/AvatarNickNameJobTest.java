package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.syviria.dreambook.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.activity.AvatarNickNameActivity;
import com.syviria.dreambook.activity.SelecteAgeActivity;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.activity.BindPhoneActivity;
import com.syviria.oldapp.dreambook.activity.NewNavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import server.Backend;
import server.Store;

/** After a first WeChat sign-in the user sets the nickname and a photo; the account is made with them and the login finishes. */
@RunWith(RobolectricTestRunner.class)
public class AvatarNickNameJobTest {
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void completeMakesTheAccountWithTheNickname() throws Exception {
        // sex is sent as "m", and the stored user below has sex "1", so the value is converted on
        // its way to the server.
        Intent intent = new Intent().putExtra("nickname", "wx-name").putExtra("unionid", "union-9")
                .putExtra("userToken", "token-9").putExtra("sex", "m").putExtra("loginType", 5);
        AvatarNickNameActivity screen = Robolectric.buildActivity(AvatarNickNameActivity.class, intent).setup().get();
        // The nickname extra prefills the field before the user edits it.
        assertEquals("wx-name", ((EditText) screen.findViewById(R.id.et_nick_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_nick_name)).setText(" Momo ");
        // The field holds " Momo " with spaces around it, and the stored nickName is "Momo", so
        // the text is trimmed before it is sent.
        screen.findViewById(R.id.tv_complete).performClick();

        // The account is made by an asynchronous server call; waitUntil polls until the screen
        // finishes, and only then are its result code and intent set.
        Backend.waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(14, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(5, result.getIntExtra("loginType", 0));
        // The body is a JSON string; its userId is the id of the account the server just made,
        // which is used to look the account up in the store.
        int userId = JSON.parseObject(result.getStringExtra("body")).getIntValue("userId");
        Store.User user = job.server.getStore().user(userId);
        assertEquals("Momo", user.nickName);
        assertEquals("1", user.sex);
    }

    @Test
    public void aPhotoChosenAtTheFirstLoginIsTheAccountsIconAndTheLoginFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the visitor the launch made for the device the server knows
        MXRDBManager.getInstance(app).logoutBy(job.server.getStore().newDevice("2", "robolectric").id);
        // The intro is the caller, so the nickname screen's result can later be fed to its
        // onActivityResult.
        NewNavigationActivity intro = Robolectric.buildActivity(NewNavigationActivity.class).setup().get();
        // a WeChat account the server does not know: isloginExit opens the nickname screen
        intro.startActivityForResult(new Intent(intro, AvatarNickNameActivity.class).putExtra("nickname", "wx-pic")
                .putExtra("userToken", "token-10").putExtra("sex", "f").putExtra("loginType", 5), intro.AVATARNICKNAME);
        // This captured intent is both what the nickname screen is built from and the request
        // handed back with the result, so the intro matches it to AVATARNICKNAME.
        Intent nickname = shadowOf(intro).getNextStartedActivity();
        AvatarNickNameActivity screen = Robolectric.buildActivity(AvatarNickNameActivity.class, nickname).setup().get();
        // the head offers camera or gallery: a photo from the gallery
        screen.findViewById(R.id.iv_head).performClick();
        // The head tap shows a MaterialDialog whose choices are rows of a RecyclerView. The rows
        // exist only after measure and layout; AT_MOST lets the list take only the height it
        // needs. Child 1 is the second choice, the gallery.
        View items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, 800);
        ((android.view.ViewGroup) items).getChildAt(1).performClick();
        // An 8 by 8 PNG is written to the cache directory so the path handed back points to a
        // readable image.
        File photo = new File(app.getCacheDir(), "photo.png");
        // The stream is closed before the path is given to the screen, so the file is complete
        // when the screen reads it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker's request as RESULT_OK with "select_result" holding a one-path list,
        // the form in which the screen reads the chosen photo.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // the system cropper it opens next is left unanswered
        shadowOf(screen).getNextStartedActivity();
        // Complete is tapped while the crop request is still unanswered; the photo uploaded is the
        // one picked from the gallery.
        screen.findViewById(R.id.tv_complete).performClick();
        Backend.waitUntil(screen::isFinishing);
        // Gives the intro the nickname screen's own result code and intent under the original
        // request, so the intro continues as it would after a real return.
        shadowOf(intro).receiveResult(nickname, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // a new account binds a phone, then the photo is uploaded and made the account's icon
        Intent bind = JobRule.next(intro);
        // The account is new, so the intro asks for a phone before going on.
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The bind intent carries the new account's id, which is used for the remaining checks.
        int userId = bind.getIntExtra("userId", 0);
        // Result 102 with "phone_number" answers as a successful bind; the intro then opens the
        // age screen, uploads the photo and saves the user locally.
        shadowOf(intro).receiveResult(bind, 102, new Intent().putExtra("phone_number", "13600000010"));
        assertEquals(SelecteAgeActivity.class.getName(), JobRule.next(intro).getComponent().getClassName());
        // The stored icon path contains "userIcon/" followed by the id and an underscore, for
        // example "userIcon/42_" for user 42.
        assertTrue(job.server.getStore().user(userId).icon.contains("userIcon/" + userId + "_"));
        assertEquals(userId, MXRDBManager.getInstance(app).getLoginUserID());
        assertEquals("13600000010", MXRDBManager.getInstance(app).getUserIfExist().getBindPhone());
    }
}
