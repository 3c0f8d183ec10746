package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.crop.CropImageActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import appserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: the profile editor changes the nickname (an empty one gets the screen's own answer),
 * sex, location, signature and the avatar picked from the device's pictures and uploaded; the
 * server keeps each value, the editor and the Me tab show it.
 */
@RunWith(RobolectricTestRunner.class)
public class J17ProfileTest {

    /** The host has no media store: this one holds the device's picture row. */
    public static class DevicePictures extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_size", "width", "height"});
            c.addRow(new Object[]{7L, picture.getAbsolutePath(), picture.length(), 400, 400});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @BeforeClass
    public static void server() {
        ServerHost.start();
    }

    @Before
    public void noDesktopNatives() {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void editNicknameSexLocationSignatureAndAvatar() throws Exception {
        Store store = ServerHost.server().store();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DevicePictures.picture = new File(app.getFilesDir(), "beach.png");
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", DevicePictures.picture);
        Robolectric.setupContentProvider(DevicePictures.class, "media");
        // The picture's bytes, as the media store hands them out.
        final File picture = DevicePictures.picture;
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/images/media/7"),
                () -> {
                    try {
                        return new java.io.FileInputStream(picture);
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });

        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHost.login(me, "mei", "mei-pass-2");
        JsonObject mei = store.find("users", "userid", 1002);

        // Settings -> edit profile shows the user's values.
        SettingMainActivity.start(me, true);
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        LoginHost.click(settings.findViewById(R.id.sv_id_settings_admin_info));
        ActivityController<UpdateUserInfoActivity> controller = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        UpdateUserInfoActivity profile = controller.get();
        assertEquals("Mei Sings", text(profile, R.id.fx_user_update_nickname));
        assertEquals("女", text(profile, R.id.fx_user_update_sex));

        // Nickname: empty is refused by the screen, a new one is kept by the server.
        LoginHost.click(profile.findViewById(R.id.fx_user_update_nickname_line));
        SVCommonFragmentActivity nickPage = Robolectric.buildActivity(SVCommonFragmentActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        EditText nick = (EditText) nickPage.findViewById(R.id.sv_nickname_edit_view);
        TextView done = doneButton(nickPage);
        ServerHost.type(nick, "");
        LoginHost.click(done);
        assertEquals(profile.getString(R.string.fx_reg_tip_nickname), LoginHost.lastToast());
        ServerHost.type(nick, "MeiDances");
        LoginHost.click(done);
        ServerHost.settle();
        assertEquals("MeiDances", Store.str(mei, "nickname"));
        assertTrue(nickPage.isFinishing());
        assertEquals("MeiDances", text(profile, R.id.fx_user_update_nickname));

        // Sex and location are picked from lists.
        LoginHost.click(profile.findViewById(R.id.fx_user_update_sex_line));
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        ServerHost.settle();
        LoginHost.click(profile.findViewById(R.id.fx_user_update_location_line));
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 3);
        ServerHost.settle();
        assertEquals(1, mei.get("sex").getAsInt());
        assertEquals("山西", Store.str(mei, "location"));
        assertEquals("男", text(profile, R.id.fx_user_update_sex));
        assertEquals("山西", text(profile, R.id.fx_user_update_location));

        // Birthday: picked in the date dialog, shown at once; no dialog stays over the screen.
        LoginHost.click(profile.findViewById(R.id.fx_user_update_birthday_line));
        ServerHost.answer(profile.findViewById(R.id.fx_user_update_birthday_line), "OK");
        assertTrue(text(profile, R.id.fx_user_update_birthday).matches("\\d{4}-\\d{2}-\\d{2}"));

        // Signature.
        LoginHost.click(profile.findViewById(R.id.fx_user_update_motto_line));
        SVCommonFragmentActivity signPage = Robolectric.buildActivity(SVCommonFragmentActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ServerHost.type((EditText) signPage.findViewById(R.id.sv_nickname_edit_view), "Singing by the sea");
        LoginHost.click(doneButton(signPage));
        ServerHost.settle();
        assertEquals("Singing by the sea", Store.str(mei, "sign"));
        assertEquals("Singing by the sea", text(profile, R.id.fx_user_update_motto));

        // Avatar: a picture from the device, cropped, uploaded; the server serves it as mei's picture.
        LoginHost.click(profile.findViewById(R.id.fx_user_update_photo_line));
        Intent pickIntent = shadowOf(profile).getNextStartedActivity();
        ActivityController<PhotoSelectActivity> pickController = Robolectric.buildActivity(PhotoSelectActivity.class, pickIntent).setup();
        PhotoSelectActivity pick = pickController.get();
        ServerHost.waitFor("the device's pictures", () -> ((RecyclerView) pick.findViewById(R.id.photo_list)).getChildCount() > 1);
        LoginHost.click(((RecyclerView) pick.findViewById(R.id.photo_list)).getChildAt(1));
        Intent cropIntent = shadowOf(pick).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        View buttons = crop.findViewById(android.R.id.content);
        LoginHost.click(findButton(buttons, "确定"));
        shadowOf(pick).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(pick.isFinishing());
        shadowOf(profile).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ServerHost.settle();
        String img = Store.str(mei, "img");
        assertTrue(img, img.startsWith(ServerHost.server().url() + "/files/"));
        assertEquals(1, store.list("files").size());
        assertEquals("修改成功", LoginHost.lastToast());
        assertEquals(1002L, UserSession.getKugouId());

        // The Me tab of the home screen shows the new values.
        MainFrameActivity home = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.homepage_tabbar);
        LoginHost.click(tabs.getChildAt(4));
        ServerHost.settle();
        assertEquals("MeiDances", text(home, R.id.name_tv));
        assertEquals("山西", text(home, R.id.prop_tv));
        assertTrue(text(home, R.id.sign_tv).endsWith("Singing by the sea"));
    }

    /**
     * Taps the item of a list dialog, as shown in its list; the list performs the click once the
     * row's pressed state has shown.
     */
    private static void pick(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        ServerHost.tap(row(list, String.valueOf(list.getAdapter().getItem(item))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** The row of the list showing text, wholly inside the list, or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTop() >= 0 && row.getBottom() <= list.getHeight() && ServerHost.texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static TextView doneButton(Activity page) {
        View found = findButton(page.getWindow().getDecorView(), "完成");
        return (TextView) found;
    }

    private static View findButton(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
