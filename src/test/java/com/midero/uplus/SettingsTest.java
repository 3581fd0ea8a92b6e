/*
 * Tests of the settings tab and the screens it opens. They cover the entries' outgoing intents,
 * sharing the rank screen, editing and checking personal info, sending feedback, setting the head
 * picture from the gallery or the camera, and a senior student's target colleges. `opened` clicks
 * a view and takes the intent it started, and the two-argument `next` builds an activity from such
 * an intent. `mediaStore` installs a fake media provider, `picture` writes a test JPEG,
 * `cropAndUpload` drives the cropper and returns its result, and `leave` edits a field and moves
 * focus away. Many tests log in again at the end to show that values came back from the server
 * rather than from memory.
 */
package com.midero.uplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.AboutActivity;
import com.midero.uplus.activity.CapabilityAnalysisAct;
import com.midero.uplus.activity.DiscussAct;
import com.midero.uplus.activity.FeedbackActivity;
import com.midero.uplus.activity.TopicsAct;
import com.midero.uplus.activity.LoginActivity;
import com.midero.uplus.model.FeedbackRecord;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.PersonalInfoActivity;
import com.midero.uplus.activity.PortraitCropper;
import com.midero.uplus.activity.RegisterActivity;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.ShowPictureActivity;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.widget.SchoolChoiceDialog;
import com.midero.uplus.widget.ShareDialog;
import com.midero.uplus.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class SettingsTest extends UplusTestCase {

	/** The settings tab shows the new user; its entries open their screens, share the app, rate it in the market and show About. */
	@Test
	public void settingsTabAndEntries() throws Exception {
		// A new user has no school yet, which the grade line reports.
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		assertEquals("李明", text(settings, R.id.userName_txt));
		assertEquals("还没有设置学校", text(settings, R.id.userGrade_txt));
		// Only the target class name of each started intent is compared; the screens themselves
		// are not built.
		assertEquals(TopicsAct.class.getName(), opened(settings, R.id.error_topics).getComponent().getClassName());
		assertEquals(DiscussAct.class.getName(), opened(settings, R.id.discuss_btn).getComponent().getClassName());
		assertEquals(CapabilityAnalysisAct.class.getName(), opened(settings, R.id.capability).getComponent().getClassName());

		Intent share = opened(settings, R.id.share_lin);
		// Sharing the app is a plain-text send intent, left for the system to resolve.
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("我在用优+做同步练习，推荐给你！下载地址：http://www.share-site.example/download?channel=1000", share.getStringExtra(Intent.EXTRA_TEXT));

		// No activity handles the market intent yet, so the app reports that no market was found.
		settings.findViewById(R.id.score_Lin).performClick();
		waitFor(() -> "没有找到应用市场".equals(toast()));
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.midero.uplus"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.market";
		store.activityInfo.name = "Store";
		// After a resolver is registered for this intent, the package manager finds a market and
		// the app starts the view intent, whose data URI is then compared.
		shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
		assertEquals(market.getData(), opened(settings, R.id.score_Lin).getData());

		settings.findViewById(R.id.about_lin).performClick();
		AboutActivity about = next(AboutActivity.class);
		// The About screen shows the version string.
		assertEquals("版本 1.0", text(about, R.id.version_text));
	}

	private static Intent opened(Activity activity, int id) {
		// `getNextStartedActivity` removes the intent from the queue, so each call sees only what
		// this click started. If the click started nothing, it returns null.
		activity.findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The rank screen's share goes through the share dialog to a QQ friend as a picture of the screen. */
	@Test
	public void shareRankToQQ() throws Exception {
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		// The rank screen is built from the exact intent settings started, via the two-argument
		// `next` below.
		CapabilityAnalysisAct rank = next(CapabilityAnalysisAct.class, opened(settings, R.id.capability));
		rank.findViewById(R.id.share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog && share.isShowing());
		share.findViewById(R.id.qq_friend).performClick();
		// Sharing to this target saves a picture of the screen as `share.png` in the app
		// directory. The test waits until that file has content.
		File picture = new File(UserDirHelper.getAppDir(), "share.png");
		waitFor(() -> picture.length() > 0);
	}

	private static <T extends Activity> T next(Class<T> cls, Intent intent) {
		// The component is checked first, so a wrong target fails with the class names instead of
		// building the wrong screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// `setup` takes the activity through create, start and resume, so its views are ready.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Name, sex, grade, QQ and a school picked through province, city and school are saved, and come back from the server after a new start. */
	@Test
	public void editPersonalInfo() throws Exception {
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		settings.findViewById(R.id.person_info).performClick();
		PersonalInfoActivity info = next(PersonalInfoActivity.class);
		// The decor view is the root that `type` searches for the field ids.
		View root = info.getWindow().getDecorView();
		type(root, R.id.input_username, "李小明");
		info.findViewById(R.id.girl_select).performClick();
		info.findViewById(R.id.nine_grade).performClick();
		type(root, R.id.user_qq_txt, "123456");
		info.findViewById(R.id.junior_choice_lin).performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		((WheelView) area.findViewById(R.id.wheel_view2)).setCurrentItem(1);
		area.findViewById(R.id.common_dialog_right_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SchoolChoiceDialog);
		Dialog school = ShadowDialog.getLatestDialog();
		((WheelView) school.findViewById(R.id.wheel_view)).setCurrentItem(1);
		school.findViewById(R.id.common_dialog_right_btn).performClick();
		assertEquals("北京朝阳区/北京市朝阳区第一中学", text(info, R.id.junior_pro_city_txt));
		info.findViewById(R.id.save).performClick();
		// Saving shows a dialog while the request runs; it is dismissed once the save has
		// finished.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		info.onBackPressed();
		assertTrue(info.isFinishing());
		// Settings started the info screen for a result, so that result is delivered by hand with
		// code 0 and no data. On receiving it, settings refreshes the grade line.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, 0, null);
		// The line joins the saved school name and the grade picked above.
		assertEquals("北京市朝阳区第一中学九年级", text(settings, R.id.userGrade_txt));

		// Logging in again loads the values from the server, not from the edited screens.
		settings = tab(login("13800138000", "abc123"), R.id.settings_btn);
		assertEquals("李小明", text(settings, R.id.userName_txt));
		assertEquals("北京市朝阳区第一中学九年级", text(settings, R.id.userGrade_txt));
		settings.findViewById(R.id.person_info).performClick();
		info = next(PersonalInfoActivity.class);
		assertEquals("123456", text(info, R.id.user_qq_txt));
	}

	/** An empty feedback is refused; a message is sent, and the feedback screen lists it with the team's reply. */
	@Test
	public void sendFeedback() throws Exception {
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		settings.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = next(FeedbackActivity.class);
		// Submitting with an empty field is refused with a toast.
		feedback.findViewById(R.id.submit_btn).performClick();
		assertEquals(feedback.getString(R.string.toast_feedback_null), toast());
		type(feedback.getWindow().getDecorView(), R.id.feedback_word2, "希望增加物理题");
		feedback.findViewById(R.id.submit_btn).performClick();
		// The field is cleared once the message has been sent.
		waitFor(() -> ((TextView) feedback.findViewById(R.id.feedback_word2)).getText().length() == 0);
		feedback.findViewById(R.id.back_view).performClick();
		settings.findViewById(R.id.feedback).performClick();
		ListView list = (ListView) next(FeedbackActivity.class).findViewById(R.id.feedback_server_lin);
		// Reopening lists two records: the sent message at position 0 and the reply at position 1,
		// which quotes it.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("希望增加物理题", ((FeedbackRecord) list.getAdapter().getItem(0)).getText());
		assertEquals("感谢你的反馈！我们已收到你的意见：“希望增加物理题”，会尽快处理。", ((FeedbackRecord) list.getAdapter().getItem(1)).getText());
	}

	/** A picture from the gallery is cropped, uploaded and shown on the settings screen; the server serves it at the address the app keeps. */
	@Test
	public void headPictureFromGallery() throws Exception {
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		// The gallery picture is a 400×300 JPEG on external storage, and the fake provider returns
		// its path for any query.
		mediaStore(picture(new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg")));
		settings.findViewById(R.id.cover_user_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The returned content URI is resolved through the fake provider to the file written
		// above.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		cropAndUpload(settings);
		ImageView photoView = (ImageView) settings.findViewById(R.id.cover_user_photo);
		// The cropped head picture is 150 pixels wide, unlike the 400-pixel source, which shows
		// that the cropped image is the one displayed.
		waitFor(() -> ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth() == 150);
		File cropped = new File(UserDirHelper.getHeadPicDirectory(), "CropFaceImage.jpg");
		String uri = new PreferStore(settings).getUserHeadPicUrl();
		// The picture is fetched from the server at the path the app stored. Its bytes must equal
		// the cropped file on the device.
		try (InputStream in = new URL(server.getUrl() + uri).openStream()) {
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
		}
	}

	/** A photo from the camera becomes the head picture on the personal screen; tapping it shows the picture. */
	@Test
	public void headPictureFromCamera() throws Exception {
		// External storage must be mounted so the camera file can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaStore(null);
		tab(newUser(), R.id.settings_btn).findViewById(R.id.person_info).performClick();
		PersonalInfoActivity info = next(PersonalInfoActivity.class);
		info.findViewById(R.id.head_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_pic).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo file is written only after the capture intent, as the camera would, and before
		// its result is delivered.
		picture(UserDirHelper.getCameraFile());
		// A capture result carries no data; the photo is taken from the camera file written above.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		cropAndUpload(info);
		// The head picture file exists once the upload path has stored it.
		waitFor(() -> UserDirHelper.getUserHeadPicFile().exists());
		info.findViewById(R.id.cover_user_photo).performClick();
		ShowPictureActivity show = next(ShowPictureActivity.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.picture_view)).getDrawable()).getBitmap();
		// The picture screen shows the 150-pixel-wide cropped image.
		assertEquals(150, shown.getWidth());
	}

	/** The cropper the activity opened crops the picture; its result starts the upload. */
	private static void cropAndUpload(Activity activity) throws Exception {
		ComponentName cropperName = new ComponentName(activity, PortraitCropper.class);
		// `peekNextStartedActivity` leaves the intent queued; polling continues until the cropper
		// is the next activity started.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && cropperName.equals(shadowOf(activity).peekNextStartedActivity().getComponent()));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		// The cropper is built from the intent the activity sent, so it gets the same picture and
		// settings.
		PortraitCropper cropper = Robolectric.buildActivity(PortraitCropper.class, crop).setup().get();
		cropper.findViewById(R.id.sure_button).performClick();
		// The cropper's result code and data are handed back to the starting activity as if the
		// cropper had finished.
		shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// A stored head picture address shows the upload has finished.
		waitFor(() -> new PreferStore(activity).getUserHeadPicUrl() != null);
	}

	/** The device's media store: the gallery's picture, and the scan the system makes of a file handed to the camera. */
	private static void mediaStore(File photo) {
		// The provider is registered under the media store authority, so the app's media queries
		// and calls reach it.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				// Every query returns one row with the data column set to the photo's path,
				// whatever the URI or selection.
				MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				row.addRow(new Object[] { photo.getPath() });
				return row;
			}
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// Every call returns the same media URI under the stream extra, whatever the
				// method.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
				return out;
			}
			// The remaining operations do nothing and return empty values.
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	private static File picture(File file) throws Exception {
		// The parent directories are created first, so writing into a new folder such as DCIM
		// works.
		file.getParentFile().mkdirs();
		// A 400×300 bitmap of a single colour is saved as a JPEG at quality 90, large enough for
		// the cropper to shrink.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 80, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A senior student picks target colleges from the app's list of colleges; they are saved and come back after a new start. */
	@Test
	public void seniorTargetColleges() throws Exception {
		LoginActivity login = startApp();
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		View account = page(register);
		// The account page takes phone and password; the agreement box must be checked before
		// moving on.
		type(account, R.id.input_un, "13600136000");
		type(account, R.id.input_pd, "abc123");
		((CompoundButton) account.findViewById(R.id.check_img)).setChecked(true);
		account.findViewById(R.id.next_to_verfy).performClick();
		View verify = pageWith(register, R.id.input_verify);
		// The verification code is read from the test server for this phone number.
		type(verify, R.id.input_verify, server.getAuthCode("13600136000"));
		verify.findViewById(R.id.next_step).performClick();
		View name = pageWith(register, R.id.input_reallyname);
		type(name, R.id.input_reallyname, "孙丽");
		name.findViewById(R.id.next_step).performClick();
		View grade = pageWith(register, R.id.regist_done);
		((CompoundButton) grade.findViewById(R.id.grade_group_senior).findViewById(R.id.grade2)).setChecked(true);
		grade.findViewById(R.id.regist_done).performClick();

		tab(next(MainActivity.class), R.id.settings_btn).findViewById(R.id.person_info).performClick();
		PersonalInfoActivity info = next(PersonalInfoActivity.class);
		// For a senior user, the grade button with this id shows the senior label.
		assertEquals("高二", text(info, R.id.eight_grade));
		info.findViewById(R.id.first_choice_lin).performClick();
		Dialog colleges = ShadowDialog.getLatestDialog();
		((WheelView) colleges.findViewById(R.id.wheel_view)).setCurrentItem(1);
		colleges.findViewById(R.id.common_dialog_right_btn).performClick();
		assertEquals("清华大学", text(info, R.id.fir_pro_city_txt));
		info.findViewById(R.id.save).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// After logging in again, the college comes back from the server.
		tab(login("13600136000", "abc123"), R.id.settings_btn).findViewById(R.id.person_info).performClick();
		assertEquals("清华大学", text(next(PersonalInfoActivity.class), R.id.fir_pro_city_txt));
	}

	/** A name over 15 characters, a short QQ, a wrong phone or e-mail are refused when the field is left and the old value comes back; leaving with an unsaved edit asks first. */
	@Test
	public void personalInfoChecks() throws Exception {
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		settings.findViewById(R.id.person_info).performClick();
		PersonalInfoActivity info = next(PersonalInfoActivity.class);
		info.onBackPressed();
		// With no edits, the back press finishes the screen without asking.
		assertTrue("nothing edited: leaves at once", info.isFinishing());
		settings.findViewById(R.id.person_info).performClick();
		info = next(PersonalInfoActivity.class);
		// The name has 16 characters, one over the 15-character limit; the old name comes back
		// afterwards.
		assertEquals("姓名不能超过15个字", leave(info, R.id.input_username, "一二三四五六七八九十一二三四五六"));
		assertEquals("李明", text(info, R.id.input_username));
		// A 4-digit QQ number, a 5-digit phone number and an address without an at sign are each
		// refused.
		assertEquals("请输入正确的QQ号", leave(info, R.id.user_qq_txt, "1234"));
		assertEquals("请输入正确的手机号", leave(info, R.id.user_telnum_txt, "12345"));
		assertEquals("请输入正确的邮箱", leave(info, R.id.user_mail_txt, "li.ming"));
		// The e-mail field returns to its old value, which is empty for a new user.
		assertEquals("", text(info, R.id.user_mail_txt));

		type(info.getWindow().getDecorView(), R.id.input_username, "李明明");
		// An unsaved name change makes the back press ask before leaving.
		info.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing() && !info.isFinishing());
		// The left button keeps the user on the screen.
		ask.findViewById(R.id.common_dialog_left_btn).performClick();
		assertTrue(!ask.isShowing() && !info.isFinishing());
		info.onBackPressed();
		// The same dialog object is reused for the second question, and its right button leaves.
		ask.findViewById(R.id.common_dialog_right_btn).performClick();
		assertTrue(info.isFinishing());
	}

	/** Types into the field and leaves it, as a tap outside does; the toast it brings. */
	private static String leave(Activity activity, int id, String value) {
		View field = activity.findViewById(id);
		((TextView) field).setText(value);
		// Focus is given to the field first, so that clicking the root takes focus away and runs
		// the field's check.
		field.requestFocus();
		activity.findViewById(R.id.root_layout).performClick();
		// The latest toast is the check's message.
		return ShadowToast.getTextOfLatestToast();
	}
}
