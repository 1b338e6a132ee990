/*
 * Tests the history tab, today's record screen, the shared picture and the profile screen against
 * the backend that AppTest sets up. Records are seeded straight into the app's DAO session with an
 * uploaded flag, and the backend's copy is read back over HTTP to see what was sent. Training is
 * driven through helpers from PlanTest until the record screen opens. Some tests cut the network
 * by pointing the proxy at port 1, and the text a canvas draws is captured by the TextCanvas
 * shadow.
 */
package club.obberen;

import static club.obberen.PlanTest.follow;
import static club.obberen.PlanTest.pick;
import static club.obberen.PlanTest.planDao;
import static club.obberen.PlanTest.row;
import static club.obberen.PlanTest.tap;
import static club.obberen.PlanTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import club.obberen.bean.FitnessAction;
import club.obberen.bean.FitnessPlan;
import club.obberen.bean.FitnessRecord;
import club.obberen.bean.FitnessRecordDao;
import club.obberen.dao.UserDao;
import club.obberen.ui.MainActivity;
import club.obberen.ui.activity.ImgActivity;
import club.obberen.ui.activity.LoginActivity;
import club.obberen.ui.activity.ProfileActivity;
import club.obberen.ui.activity.fitness.ActionDetailActivity;
import club.obberen.ui.activity.fitness.ActionProcessActivity;
import club.obberen.ui.activity.fitness.ActionRecordActivity;
import club.obberen.ui.fragment.FitnessHisFragment;
import club.obberen.ui.fragment.FragmentFactory;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;

import com.codbking.calendar.CalendarBean;
import com.codbking.calendar.CalendarUtil;
import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The history tab, today's records, the share picture and the profile. */
public class HistoryProfileTest extends AppTest {
    /**
     * The application context, shared with the app, so its preferences and files are the app's
     * own.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static FitnessRecordDao records() {
        // Goes through MyAppliaction's static session, so reads and writes reach the same database
        // the app uses.
        return MyAppliaction.getDaoSession().getFitnessRecordDao();
    }

    private static FitnessAction action(long id) {
        return MyAppliaction.getDaoSession().getFitnessActionDao().load(id);
    }

    /** A record as a finished group makes it, on the given day. */
    private static FitnessRecord record(long actionId, int count, String day, boolean uploaded) {
        // The arguments are the action id and the count; the day string and the uploaded flag are
        // set afterwards, and the inserted record is returned so tests can later load it by its
        // id.
        FitnessRecord record = new FitnessRecord(actionId, count);
        record.setDateStr(day);
        record.setUploaded(uploaded);
        records().insert(record);
        return record;
    }

    private static long notUploaded() {
        return records().queryBuilder().where(FitnessRecordDao.Properties.Uploaded.eq(false)).count();
    }

    /** The backend's records of a day as "actionId:count" strings. */
    private static List<String> backendRecords(String day) throws Exception {
        List<String> list = new ArrayList<>();
        // optJSONArray tolerates a reply that has no result array, which yields an empty list; a
        // record of action 1 with count 10 reads "1:10".
        JSONArray result = new JSONObject(http("GET", URLS.FITNESS_USER_RECORD + "/" + day, null)).optJSONArray("result");
        for (int i = 0; result != null && i < result.length(); i++) {
            list.add(result.getJSONObject(i).getLong("actionId") + ":" + result.getJSONObject(i).getInt("count"));
        }
        return list;
    }

    /** The list's record rows as the adapter fills them (headers skipped). */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Indexing starts past the header views, and each row is built fresh by the adapter with
        // no view to reuse, so rows that are not on screen are read too.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Each row as "name count text". */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(((TextView) row.findViewById(R.id.tv_action_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_real_count)).getText());
        }
        return texts;
    }

    private static String shown(FitnessAction action, int count) {
        // The unit is 个 when unitType is 0 and 分钟 otherwise, so a count of 10 of a unit-0 action
        // reads "name 实际完成10个".
        return action.getName() + " 实际完成" + count + (action.getUnitType() == 0 ? "个" : "分钟");
    }

    private static FitnessHisFragment historyTab(MainActivity main) throws Exception {
        // Page 2 is the history tab, and its fragment is then taken from FragmentFactory's cache
        // at the same index.
        main.setCurrentPage(2);
        run(200);
        return (FitnessHisFragment) FragmentFactory.creatFragment(2);
    }

    /** Clicks the calendar cell of this month's day. */
    private static void clickDay(FitnessHisFragment his, int day) {
        // Rebuilds the current month's cells the way the calendar does, so cell i matches the
        // calendar view's child i.
        int[] ymd = CalendarUtil.getYMD(new Date());
        List<CalendarBean> beans = CalendarUtil.getMonthBeans(ymd[0], ymd[1]);
        for (int i = 0; i < beans.size(); i++) {
            // Only cells with mothFlag 0 count, so a cell with the same day number but another
            // flag is passed over.
            if (beans.get(i).mothFlag == 0 && beans.get(i).day == day) {
                ((android.view.ViewGroup) his.getView().findViewById(R.id.calendarDateView)).getChildAt(i).performClick();
                return;
            }
        }
        // A day that is not found fails the test instead of clicking nothing.
        throw new AssertionError("no day " + day);
    }

    @Test
    public void historyTabOffersUploadListsDeletesOpensAndShares() throws Exception {
        loginNewUser();
        MainActivity main = (MainActivity) startApp();
        String today = CommonUtils.foramteDate();
        FitnessAction action = action(1);
        // One record is already uploaded and the other is not, so the tab has something to offer
        // for upload.
        FitnessRecord earlier = record(1, 8, today, true);
        record(1, 10, today, false);

        FitnessHisFragment his = historyTab(main);
        // Opening the tab with a record not yet uploaded shows a dialog offering the upload.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到有未上传的记录，是否上传", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ListView list = his.getView().findViewById(R.id.lv_record);
        // Both records are listed in the order they were inserted, whatever their upload state.
        assertEquals(Arrays.asList(shown(action, 8), shown(action, 10)), texts(list));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> notUploaded() == 0, 5000));
        // only the record not yet uploaded was sent
        assertEquals(Arrays.asList("1:10"), backendRecords(today));

        rows(list).get(0).findViewById(R.id.ib_delete).performClick();
        // Deleting a row removes the record from the database as well as from the list.
        assertNull(records().load(earlier.getId()));
        assertEquals(Arrays.asList(shown(action, 10)), texts(list));

        rows(list).get(0).findViewById(R.id.rl_container).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(action.getId(), ((FitnessAction) detail.getSerializableExtra("action")).getId());

        shadowOf(main).clickMenuItem(R.id.action_share_result);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Share text uses min rather than 分钟 for actions timed in minutes.
        assertTrue(text, text.contains(action.getName() + ":10" + (action.getUnitType() == 0 ? "个" : "min")));
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyDayQueryPadsTheDayAndPrefersLocalRecords() throws Exception {
        loginNewUser();
        MainActivity main = (MainActivity) startApp();
        int[] ymd = CalendarUtil.getYMD(new Date());
        // Year and month, with the month padded to two digits, so adding "05" forms a full day
        // string.
        String month = String.format("%d%02d", ymd[0], ymd[1]);
        record(1, 7, month + "05", true);
        // The backend holds another count for day 5, where a local record also exists, and a
        // record of action 2 for day 6, which exists only on the backend.
        http("POST", URLS.FITNESS_ACTION_RECORD_SAVE, "[{\"actionId\":1,\"count\":11,\"dateStr\":\"" + month + "05\"},"
                + "{\"actionId\":2,\"count\":9,\"dateStr\":\"" + month + "06\"}]");

        FitnessHisFragment his = historyTab(main);
        // Every seeded record is marked uploaded, so no upload offer is shown.
        assertFalse("all records are uploaded, nothing to offer", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = his.getView().findViewById(R.id.lv_record);

        clickDay(his, 5);
        run(300);
        // Day 5 shows the local count of 7, not the backend's 11.
        assertEquals(Arrays.asList(shown(action(1), 7)), texts(list));

        clickDay(his, 6);
        assertTrue(runUntil(() -> rows(list).size() == 1, 5000));
        assertEquals(Arrays.asList(shown(action(2), 9)), texts(list));
        // The record fetched for day 6 is stored locally under the padded day string and marked
        // uploaded.
        FitnessRecord fetched = records().queryBuilder().where(FitnessRecordDao.Properties.DateStr.eq(month + "06")).unique();
        assertEquals(9, fetched.getCount());
        assertTrue(fetched.getUploaded());

        clickDay(his, 7);
        // An empty day ends with a toast and an empty list.
        assertTrue(runUntil(() -> "当日没有训练记录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, rows(list).size());
    }

    /** Opens training from the train tab on today's plan: action 37, groups of 10. */
    private static ActionProcessActivity training(int groups) throws Exception {
        MainActivity main = (MainActivity) startApp();
        // The plan is inserted after the app has started and is only read when page 1 is shown; it
        // asks for groups of 10.
        planDao().insert(new FitnessPlan(null, 37L, CommonUtils.getCurrentDayId(), 10, groups, 10, uid()));
        main.setCurrentPage(1);
        ListView today = main.findViewById(R.id.lv_today_plan);
        assertTrue(runUntil(() -> today.getVisibility() == View.VISIBLE && today.getAdapter().getCount() == 1, 5000));
        tap(row(today, 0).findViewById(R.id.rl_container));
        return follow(main, ActionProcessActivity.class);
    }

    /** Does the next group with count done; after the last, returns the records screen it opens. */
    private static Activity group(ActionProcessActivity training, int count) {
        View button = training.findViewById(R.id.btn_action_process);
        // The button first has to be tapped to start training or to end the rest, and only then
        // does it read 完成该组.
        if (!"完成该组".contentEquals(((TextView) button).getText())) {
            tap(button); // starts, or ends the rest
        }
        tap(button);
        // Passes count minus one to PlanTest's picker helper.
        pick(count - 1);
        // Training finishes after its last group, and then the record screen it started is
        // followed; otherwise null is returned.
        return training.isFinishing() ? follow(training, ActionRecordActivity.class) : null;
    }

    @Test
    public void todaysRecordsListDeleteAndUpload() throws Exception {
        loginNewUser();
        // 86,400,000 ms is 24 hours, so this record belongs to yesterday and must not be listed
        // among today's records.
        record(3, 5, CommonUtils.foramteDate(new Date(System.currentTimeMillis() - 86_400_000L)), true);
        ActionProcessActivity training = training(2);
        group(training, 12);
        // Yesterday's record is at index 0, so index 1 is the group just finished.
        FitnessRecord first = records().loadAll().get(1);

        Activity activity = group(training, 6);
        ListView list = activity.findViewById(R.id.lv_action_record);
        // Only today's two groups are listed, and yesterday's record is absent.
        assertEquals(Arrays.asList(shown(action(37), 12), shown(action(37), 6)), texts(list));

        rows(list).get(0).findViewById(R.id.ib_delete).performClick();
        assertNull(records().load(first.getId()));
        assertEquals(Arrays.asList(shown(action(37), 6)), texts(list));

        activity.findViewById(R.id.btn_record_save).performClick();
        assertTrue(runUntil(activity::isFinishing, 5000));
        assertEquals(0, notUploaded());
        // Only the remaining record is sent, and after saving none are left marked not uploaded.
        assertEquals(Arrays.asList("37:6"), backendRecords(CommonUtils.foramteDate()));
    }

    @Test
    public void failedUploadLeavesRecordsToUploadAgain() throws Exception {
        loginNewUser();
        Activity activity = group(training(1), 12);
        // An unknown token makes the backend refuse the upload.
        SPUtils.saveTosp(context, "token", "expired");

        activity.findViewById(R.id.btn_record_save).performClick();
        assertTrue(runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存失败"), 5000));
        assertEquals(1, notUploaded());
        // After a failure the screen stays open and the record stays marked not uploaded, so it
        // can be sent again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recordRowWithoutItsActionKeepsNothingOfTheRowBefore() throws Exception {
        loginNewUser();
        ActionProcessActivity training = training(2);
        group(training, 12);
        // No earlier records exist here, so index 0 is the first group.
        FitnessRecord first = records().loadAll().get(0);
        record(9999, 3, CommonUtils.foramteDate(), false); // an action the catalogue does not hold
        Activity activity = group(training, 6);
        ListView list = activity.findViewById(R.id.lv_action_record);
        // Deleting the first row moves the record whose action is absent into the reused first
        // row.
        list.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        run(100);
        assertNull(records().load(first.getId()));
        assertEquals(2, list.getChildCount());
        // That row's name is empty, so no text from the deleted row survives in the reused view.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tv_action_name)).getText().toString());
    }

    /** Canvas that also keeps the texts drawn on it, for the share picture's test. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * A static list that keeps every text drawn on any canvas while this shadow is active.
         */
        static final List<String> drawn = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
            // Calls the normal canvas shadow as well, so the bitmap is still drawn.
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void sharePictureFromTheHistoryMenuDrawsTheDaysRecordsAndSavesThem() throws Exception {
        // Sets up a stored user with a nickname, which the share picture draws.
        loginWithStoredUser();
        MainActivity main = (MainActivity) startApp();
        String today = CommonUtils.foramteDate();
        // As training leaves them: not uploaded yet, so the tab lists them with its upload offer.
        record(1, 12, today, false);
        record(1, 14, today, false);
        record(37, 10, today, false);
        historyTab(main);

        shadowOf(main).clickMenuItem(R.id.action_share_img);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // One line per action: counts of the same action are joined with commas in insertion
        // order, as in "name:12个,14个".
        List<String> lines = intent.getStringArrayListExtra("list");
        assertEquals(2, lines.size());
        assertTrue(lines.contains(action(1).getName() + ":12" + unit(action(1)) + ",14" + unit(action(1))));
        assertTrue(lines.contains(action(37).getName() + ":10" + unit(action(37))));
        // Turns today's yyyyMMdd string into yyyy.MM.dd.
        String date = today.substring(0, 4) + "." + today.substring(4, 6) + "." + today.substring(6);
        assertEquals(date, intent.getStringExtra("date"));

        ImgActivity activity = Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_result)).getDrawable()).getBitmap();
        // The picture's texts include the nickname, the date heading and both record lines.
        assertTrue(TextCanvas.drawn.toString(), TextCanvas.drawn.containsAll(Arrays.asList("Tom", date + " 运动情况：", lines.get(0), lines.get(1))));
        File saved = new File(Environment.getExternalStorageDirectory(), "ObbeRen/avatar/result.jpg");
        assertTrue(saved.length() > 0);
        // The saved JPEG decodes to the same width as the bitmap on screen.
        assertEquals(shown.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ObbeRen/avatar"));

        // A picture that cannot be written is not reported as saved.
        assertTrue(saved.delete() && saved.mkdir());
        Robolectric.buildActivity(ImgActivity.class, intent).setup();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    private static String unit(FitnessAction action) {
        return action.getUnitType() == 0 ? "个" : "min";
    }

    /** Opens the profile from the main window's toolbar. */
    private ProfileActivity openProfile(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_profile);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** Logs in a new user named Tom and stores its detail as login does. */
    private String loginWithStoredUser() throws Exception {
        String email = loginNewUser();
        // Sets the nickname on the backend and then stores the user detail locally, as the app's
        // login would.
        http("POST", URLS.USER_UPDATE, "{\"nickname\":\"Tom\"}");
        UserDao.saveUser(context, http("GET", URLS.USER_DETAIL, null));
        return email;
    }

    @Test
    public void profileShowsEditsAndLogsOut() throws Exception {
        String email = loginWithStoredUser();
        MainActivity main = (MainActivity) startApp();
        ProfileActivity profile = openProfile(main);
        TextView nickname = profile.findViewById(R.id.tv_nickname);
        assertEquals("Tom", nickname.getText().toString());
        assertEquals("无描述", ((TextView) profile.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(email, ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());

        profile.findViewById(R.id.ll_nickname).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The nickname dialog's content view is its EditText, prefilled with the current nickname.
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("Tom", edit.getText().toString());
        edit.setText("Jerry");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the stored user to change, which happens only after the backend has answered.
        assertTrue(runUntil(() -> "Jerry".equals(UserDao.getCurrentUser(context).getNickname()), 5000));
        assertEquals("Jerry", nickname.getText().toString());
        assertEquals("Jerry", new JSONObject(http("GET", URLS.USER_DETAIL, null)).getString("nickname"));

        // Without the network the edit ends with a message.
        System.setProperty("http.proxyPort", "1");
        // Evicting pooled connections makes the next request open a new connection through the
        // unusable proxy port instead of reusing a working one.
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        profile.findViewById(R.id.ll_desc).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The wait dialog is closed again after the failure, and the description keeps its old
        // value.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("无描述", ((TextView) profile.findViewById(R.id.tv_desc)).getText().toString());

        profile.findViewById(R.id.btn_logout).performClick();
        assertFalse(UserDao.isLogin(context));
        // Logging out also empties the refresh map and finishes the main screen, not only the
        // profile screen.
        assertTrue(MyAppliaction.getRefreshMap().isEmpty());
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileWithoutAStoredUserSetsTheNickname() throws Exception {
        // Only a login is stored and no user detail, so the profile starts without a current user.
        loginNewUser();
        ProfileActivity profile = openProfile((MainActivity) startApp());
        profile.findViewById(R.id.ll_nickname).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Tom");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Setting the nickname is what creates the stored current user.
        assertTrue(runUntil(() -> UserDao.getCurrentUser(context) != null, 5000));
        assertEquals("Tom", UserDao.getCurrentUser(context).getNickname());
    }

    @Test
    public void profileAvatarIsPickedCroppedUploadedAndShown() throws Exception {
        loginWithStoredUser();
        ProfileActivity profile = openProfile((MainActivity) startApp());

        chooseAvatar(profile);
        // The avatar URL starts out empty and is filled once the upload and the profile update
        // have both succeeded.
        assertTrue(runUntil(() -> !UserDao.getCurrentUser(context).getAvatarUrl().isEmpty(), 10000));
        String url = UserDao.getCurrentUser(context).getAvatarUrl();
        assertEquals(url, new JSONObject(http("GET", URLS.USER_DETAIL, null)).getString("avatarUrl"));
        // The local copy is named after the URL with QINIU_BASE removed, and that name starts with
        // avatar, the uid and an underscore.
        File saved = new File(Environment.getExternalStorageDirectory(), "ObbeRen/avatar/" + url.substring(URLS.QINIU_BASE.length()));
        assertTrue(saved.getName(), saved.getName().startsWith("avatar" + SPUtils.getFromsp(context, "uid") + "_"));
        // The file's bytes match what the URL serves, compared as UTF-8 text.
        assertEquals(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8), http("GET", url, null));

        ImageView avatar = profile.findViewById(R.id.iv_avatar);
        // The shown bitmap is the very one cached under the URL, so it came from that URL.
        assertTrue(runUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) avatar.getDrawable()).getBitmap()), 10000));

        // With the network down the upload ends with a message, and the avatar stays.
        System.setProperty("http.proxyPort", "1");
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        chooseAvatar(profile);
        assertTrue(runUntil(() -> "头像更新失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a failed upload the avatar keeps its earlier URL.
        assertEquals(url, UserDao.getCurrentUser(context).getAvatarUrl());
        // Nor when no upload token is stored and none can be fetched.
        SPUtils.saveTosp(context, "upload_token", "");
        // Clearing the toast first means the earlier failure toast cannot satisfy the next wait.
        ShadowToast.reset();
        chooseAvatar(profile);
        assertTrue(runUntil(() -> "头像更新失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Picks a photo in the gallery and crops it, as the profile asks. */
    private void chooseAvatar(ProfileActivity profile) throws Exception {
        profile.findViewById(R.id.rl_chose_avatar).performClick();
        // The profile asks for a gallery pick of an external image.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File picked = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A 400 by 300 blue JPEG written to the cache directory is returned as the picked file.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The picked file's Uri is then passed to the system crop action.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picked.getPath()), 200, 200, true);
        // The crop result comes back as a 200 by 200 bitmap in the data extra.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }
}
