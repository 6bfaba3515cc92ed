/*
 * Edits the profile on PersonalInfoActivity for a user signed in on the device, then checks the
 * server's Store, the screen's labels and MXRDBManager. The grade, sex and age are chosen through
 * one picker list that is reached by reflection, and the nickname through a dialog. A fresh
 * password login at the end proves that the age and nickname come back from the server. Each
 * change is awaited on the Store before the next one starts, because the picker and the requests
 * are shared.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.PersonalInfoActivity;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.Backend;
import server.Store;

/** The profile screen of "my" page changes the grade, the sex, the age and the nickname; each is kept once the server accepts it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    @Rule
    public final JobRule job = new JobRule();

    /**
     * Reads a private field of PersonalInfoActivity by name; a renamed field makes this throw
     * NoSuchFieldException.
     */
    private static Object field(Object screen, String name) throws Exception {
        Field field = PersonalInfoActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /** Opens the row's picker, picks the item and confirms (the picker pops up over the screen). */
    private static void pick(PersonalInfoActivity screen, int row, int item) throws Exception {
        // Moves Robolectric's clock a second forward and also pauses real time before the row is
        // tapped.
        android.os.SystemClock.sleep(1000);
        Thread.sleep(850);
        screen.findViewById(row).performClick();
        // The grade, sex and age rows all fill the same gradeListView, so one lookup serves each
        // picker.
        ListView list = (ListView) field(screen, "gradeListView");
        // Waits until the adapter holds more than item entries, so the click's position is inside
        // the list.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > item);
        list.performItemClick(null, item, 0);
        Thread.sleep(850);
        ((TextView) field(screen, "completeButton")).performClick();
    }

    @Test
    public void gradeSexAgeAndNicknameAreSavedOnTheServerAndSurviveTheNextLogin() throws Exception {
        Store store = job.server.getStore();
        Store.User user = store.register("13100000010", "secret10", "Ivy");
        // The user is signed in on both MXRDBManager and UserCacheManage before the screen is
        // built, so the screen loads this user's profile.
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).updateUserId(user.id);
        UserCacheManage.get().setUserId(user.id);
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent().putExtra("currentLevel", 1)).setup().get();
        // the server's profile reaches the screen: the nickname
        Backend.waitUntil(() -> "Ivy".equals(MXRDBManager.getInstance(screen).getUserIfExist().getName()));
        assertEquals("Ivy", MXRDBManager.getInstance(screen).getUserIfExist().getName());

        // The fourth grade item (index 3) is stored on the server as grade 4, and the label and
        // the device's grade show the Store's GRADES entry for 4.
        pick(screen, R.id.ll_edit_grade, 3);
        Backend.waitUntil(() -> user.grade != 0);
        assertEquals(4, user.grade);
        assertEquals(Store.GRADES.get(4), ((TextView) screen.findViewById(R.id.tv_edit_grade)).getText().toString());
        Backend.waitUntil(() -> Store.GRADES.get(4).equals(MXRDBManager.getInstance(screen).getGrade()));
        assertEquals(Store.GRADES.get(4), MXRDBManager.getInstance(screen).getGrade());

        // The first sex item is sent to the server as "1", and the device keeps it as gender 1.
        pick(screen, R.id.ll_edit_gender, 0);
        Backend.waitUntil(() -> "1".equals(user.sex));
        assertEquals("1", user.sex);
        Backend.waitUntil(() -> MXRDBManager.getInstance(screen).getGender() == 1);
        assertEquals(1, MXRDBManager.getInstance(screen).getGender());

        // the ages are "1岁" to "15岁+": the eighth is sent as 8
        pick(screen, R.id.ll_edit_age, 7);
        Backend.waitUntil(() -> "8".equals(user.age));
        assertEquals("8", user.age);
        assertEquals("8" + screen.getString(R.string.year), ((TextView) screen.findViewById(R.id.tv_age)).getText().toString());

        // the nickname dialog's name is saved on the server and on the device; the reopened profile shows it
        Thread.sleep(850);
        // The nickname dialog is the one most recently shown after this tap.
        screen.findViewById(R.id.ll_edit_nickname).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("小艾");
        nickname.findViewById(R.id.tv_nickname_confirm).performClick();
        Backend.waitUntil(() -> !nickname.isShowing());
        assertEquals("小艾", user.nickName);
        assertEquals("小艾", ((TextView) screen.findViewById(R.id.tv_edit_nickname)).getText().toString());
        // Built without extras, this second screen shows the nickname kept on the device.
        PersonalInfoActivity reopened = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals("小艾", ((TextView) reopened.findViewById(R.id.tv_edit_nickname)).getText().toString());
        // the next login reads the age back from the server
        MobileQuickLoginActivity login = LoginJobTest.open();
        ((EditText) login.findViewById(R.id.edittext_quick_login_phone_number)).setText("13100000010");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret10");
        login.findViewById(R.id.relativelayout_quick_login).performClick();
        // Only the ordering matters here: the started intent is ignored, and the checks are on
        // what the login stored.
        JobRule.next(login);
        assertEquals("8", MXRDBManager.getInstance(login).getLoginAge());
        assertEquals("小艾", MXRDBManager.getInstance(login).getUserIfExist().getName());
    }
}
