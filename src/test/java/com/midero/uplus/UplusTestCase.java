package com.midero.uplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.activity.DebugSettingsAct;
import com.midero.uplus.activity.FirstTipActivity;
import com.midero.uplus.activity.IndextActivity;
import com.midero.uplus.activity.LoginActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.RegisterActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.activity.YXTUserLoginActivity;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.fragment.ISelected;
import com.midero.uplus.fragment.SyncChapterContentFragment;
import com.midero.uplus.push.HeartService;
import com.midero.uplus.widget.DifficultyChoiceDialog;
import com.midero.uplus.widget.GradeWheelDialog;
import com.midero.uplus.widget.PublisherWheelDialog;
import com.midero.uplus.widget.wheel.WheelView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * The app on a fresh device, pointed at the stub server as the debug settings screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UplusTestCase {
	/**
	 * A new server each test, on a port the system picks.
	 */
	protected StubServer server;
	/**
	 * Set only by startHeart; stopDevice destroys it when set.
	 */
	protected ServiceController<HeartService> heart;
	/** the activity that next(...) created last */
	private static ActivityController<? extends Activity> started;

	@Before
	public void startDevice() throws Exception {
		// a fresh process: the app's statics that hold the context, a user or the open databases start over
		newProcess();
		// These classes hold the context in a static mContext; Robolectric makes a new application
		// for each test, so the old one must be replaced.
		for (Class<?> c : new Class<?>[] { com.midero.uplus.business.UserDirHelper.class, com.midero.uplus.utils.PhoneUtils.class }) {
			Field f = c.getDeclaredField("mContext");
			f.setAccessible(true);
			f.set(null, RuntimeEnvironment.getApplication());
		}
		long gigabyte = 1024L * 1024 * 1024;
		// Storage reports 8 GB in all and 4 GB free, in 4096-byte blocks: 8 * 2^30 / 4096 =
		// 2,097,152 blocks, and 1,048,576 for 4 GB, which fits an int.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (8 * gigabyte / 4096), (int) (4 * gigabyte / 4096), (int) (4 * gigabyte / 4096));
		server = StubServer.start(0, new File("stubs/content"));
		// The debug screen stores the server and file URLs as the app reads them; sure_btn saves
		// them.
		DebugSettingsAct debug = Robolectric.buildActivity(DebugSettingsAct.class).setup().get();
		((EditText) debug.findViewById(R.id.server_text)).setText(server.getUrl());
		((EditText) debug.findViewById(R.id.file_text)).setText(server.getUrl());
		debug.findViewById(R.id.sure_btn).performClick();
		// YXT login is pointed at the stub server too.
		YXTUserLoginActivity.YXT_API_URL = server.getYxtTokenUrl();
	}

	@After
	public void stopDevice() throws Exception {
		// Null unless startHeart ran.
		if (heart != null) {
			heart.destroy();
		}
		// what the test's screens still had under way ends with its user, not in the next test
		settle();
		// Only after settle(): closing the databases while background tasks still run would fail
		// them.
		newProcess();
		// Stopped last, once no task can still call it.
		server.stop();
	}

	/** What a new process of the app starts without: the users' cached data, the theme read at its start, the event bus and the open databases. */
	protected static void newProcess() {
		((AppContext) RuntimeEnvironment.getApplication()).loginOut();
		// Each database is closed so the next test opens fresh ones.
		DaoManager.getInstance().closeUserDB();
		DaoManager.getInstance().closeCommonDB();
		DaoManager.getInstance().closeAreaDb();
		try {
			// The theme singleton is swapped through its private constructor and the HelperHolder
			// field typeManager; renaming either turns into an AssertionError here.
			Constructor<BgThemeManager> make = BgThemeManager.class.getDeclaredConstructor();
			make.setAccessible(true);
			Field holder = Class.forName(BgThemeManager.class.getName() + "$HelperHolder").getDeclaredField("typeManager");
			holder.setAccessible(true);
			holder.set(null, make.newInstance());
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			// With defaultInstance null, EventBus.getDefault() builds a new bus, without the old
			// test's subscribers.
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main thread until the condition holds, as the app's background work ends. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 20-second limit in wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs what is posted to the main thread; the sleep gives background threads time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more pass, so work posted as the condition became true also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the bookshelf panel from the view given and gives its n-th cover. */
	protected static View cover(View opener, int n) throws Exception {
		opener.performClick();
		View[] found = new View[1];
		waitFor(() -> {
			// the covers stand in the panel's pager once a frame has laid it out
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			// n must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
			return (found[0] = panel.findViewById(new int[] { R.id.book_cover1, R.id.book_cover2, R.id.book_cover3, R.id.book_cover4 }[n])) != null;
		});
		return found[0];
	}

	/** The next activity the app starts, created as the system would; waits for it. */
	protected static <T extends Activity> T next(Class<T> cls) throws Exception {
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent from the queue.
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// An implicit intent is resolved as the system would; when no activity matches, info is
		// null and this throws.
		if (intent[0].getComponent() == null) {
			android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent[0], 0);
			intent[0].setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		// A different activity fails the test instead of building the wrong one.
		if (!cls.getName().equals(intent[0].getComponent().getClassName())) {
			throw new AssertionError("started " + intent[0] + ", not " + cls.getSimpleName());
		}
		// Kept so turned() can recreate it; it is static, so it is the last one next(...) made, in
		// any test.
		started = Robolectric.buildActivity(cls, intent[0]).setup();
		return cls.cast(started.get());
	}

	/** The activity last started, turned: its state saved, then destroyed and created again as the system does. */
	protected static <T extends Activity> T turned(Class<T> cls) {
		return cls.cast(started.recreate().get());
	}

	/** Starts the app from its launcher; on a first install through the intro pages. */
	protected static LoginActivity startApp() throws Exception {
		Robolectric.buildActivity(IndextActivity.class).setup();
		final Intent[] intent = new Intent[1];
		// Peek, not next: the intent stays queued for next(...) below.
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null);
		if (intent[0].getComponent().getClassName().equals(FirstTipActivity.class.getName())) {
			ViewPager pager = (ViewPager) next(FirstTipActivity.class).findViewById(R.id.viewpager);
			// The last intro page has the start button.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			waitFor(() -> pager.getChildCount() > 0);
			// The pager keeps neighbouring pages, so only the visible button is clicked.
			for (int i = 0; i < pager.getChildCount(); i++) {
				View startBtn = pager.getChildAt(i).findViewById(R.id.start_btn);
				if (startBtn.getVisibility() == View.VISIBLE) {
					startBtn.performClick();
				}
			}
		}
		// With or without the intro, the login screen comes next.
		return next(LoginActivity.class);
	}

	/** Opens a tab of a tab screen (the main screen ...); its activity is created inside the tab screen as the tab host does on a device. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(android.app.TabActivity main, int buttonId) throws Exception {
		main.findViewById(buttonId).performClick();
		TabHost host = main.getTabHost();
		// The tab's content intent comes from the tab spec; Robolectric does not start that
		// activity, so it is built here.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(host.getCurrentTabTag()));
		Intent intent = spec.getContentAsIntent();
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		// The parent is set before setup so that getParent() already gives the tab screen in
		// onCreate.
		shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	/** The page a registration-like screen shows in its R.id.content, once it is there. */
	protected static View page(FragmentActivity activity) throws Exception {
		waitFor(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
			return f != null && f.getView() != null;
		});
		return activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	/** Waits for the view with the id on the current page. */
	protected static View pageWith(FragmentActivity activity, int id) throws Exception {
		// page(...) inside the condition also waits for the fragment itself.
		waitFor(() -> page(activity).findViewById(id) != null);
		return page(activity);
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** The text of the app's last toast. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The app's toasts carry their text in dialog_tips_text; null when no toast was shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.dialog_tips_text)).getText().toString();
	}

	/** A new user registers with a phone number from the login screen and reaches the main screen. */
	protected MainActivity registerByPhone(LoginActivity login, String phone, String password, String name_, int gradeButton) throws Exception {
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		View account = page(register);
		type(account, R.id.input_un, phone);
		type(account, R.id.input_pd, password);
		((CompoundButton) account.findViewById(R.id.check_img)).setChecked(true);
		account.findViewById(R.id.next_to_verfy).performClick();
		View verify = pageWith(register, R.id.input_verify);
		// The stub server gives the code it sent to this number.
		type(verify, R.id.input_verify, server.getAuthCode(phone));
		verify.findViewById(R.id.next_step).performClick();
		View name = pageWith(register, R.id.input_reallyname);
		type(name, R.id.input_reallyname, name_);
		name.findViewById(R.id.next_step).performClick();
		View grade = pageWith(register, R.id.regist_done);
		((CompoundButton) grade.findViewById(gradeButton)).setChecked(true);
		grade.findViewById(R.id.regist_done).performClick();
		return next(MainActivity.class);
	}

	/** A new junior student (八年级) from a fresh start of the app, on the main screen. */
	protected MainActivity newUser() throws Exception {
		// The same number works in every test because each test starts a new server.
		return registerByPhone(startApp(), "13800138000", "abc123", "李明", R.id.grade2);
	}

	/** Once the started activity finishes, its result goes back to the one that started it for a result. */
	protected static void returnTo(Activity caller, Activity started) throws Exception {
		waitFor(started::isFinishing);
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Opens the problem menu and taps the item. */
	protected static void menu(ProblemDetailShowAct practice, int item) {
		practice.findViewById(R.id.menu_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		// A second of virtual time for what the item starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A new junior student on the exercise tab adds 人教版 七年级 上册 (basic) when the first-visit menu closes. */
	protected SyncExerciseAct juniorBook() throws Exception {
		return juniorBook(false);
	}

	/** The same, with the harder difficulty chosen when the book is added. */
	protected SyncExerciseAct juniorBook(boolean hard) throws Exception {
		MainActivity main = newUser();
		SyncExerciseAct shelf = tab(main, R.id.sync_test);
		// 100 ms of virtual time lets the first-visit menu open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Closing the menu brings up the publisher dialog.
		main.showContent();
		choose(PublisherWheelDialog.class, 1);
		choose(GradeWheelDialog.class, 0, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DifficultyChoiceDialog);
		if (hard) {
			// The second radio button is the harder difficulty.
			find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RadioButton.class, 1).setChecked(true);
		}
		choose(DifficultyChoiceDialog.class);
		waitFor(() -> ((TextView) shelf.findViewById(R.id.book_text)).getText().toString().equals("数学人教版七年级上册"));
		// the book's file update refreshes the shelf once more
		settle();
		return shelf;
	}

	/** A new junior student who picks English in the first-visit menu, on the exercise tab. */
	protected SyncExerciseAct englishUser() throws Exception {
		MainActivity main = newUser();
		SyncExerciseAct shelf = tab(main, R.id.sync_test);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// getChildAt counts visible rows, so it matches position 1 only while the list is not
		// scrolled.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		waitFor(() -> ((TextView) shelf.findViewById(R.id.book_text)).getText().toString().equals("初中英语"));
		return shelf;
	}

	/** Turns the wheels of the dialog now showing to the items and presses its right button. */
	protected static void choose(Class<? extends Dialog> type, int... items) throws Exception {
		// The latest dialog may still be the previous one, so both its type and whether it is
		// showing are checked.
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		for (int i = 0; i < items.length; i++) {
			find(root, WheelView.class, i).setCurrentItem(items[i]);
		}
		dialog.findViewById(R.id.common_dialog_right_btn).performClick();
	}

	/** The n-th view of the type under root, depth first. */
	protected static <T> T find(View root, Class<T> type, int n) {
		// The order is level by level: the queue takes views first in, first out.
		java.util.List<View> all = new java.util.ArrayList<>();
		java.util.Deque<View> todo = new java.util.ArrayDeque<>();
		todo.add(root);
		while (!todo.isEmpty()) {
			View v = todo.poll();
			if (type.isInstance(v)) {
				all.add(v);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					todo.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		// An n past the count throws IndexOutOfBoundsException.
		return type.cast(all.get(n));
	}

	/** The view of the chapter page now selected on the shelf. */
	protected static View chapter(SyncExerciseAct shelf) throws Exception {
		// Lets the pager attach its fragments first.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : shelf.getSupportFragmentManager().getFragments()) {
			if (f instanceof SyncChapterContentFragment && ((ISelected) f).isCurSelected()) {
				return f.getView();
			}
		}
		throw new AssertionError("no chapter page");
	}

	/** Opens the first section of the shelf's chapter page. */
	protected static ProblemDetailShowAct section(SyncExerciseAct shelf, int page) throws Exception {
		((ViewPager) shelf.findViewById(R.id.viewPager)).setCurrentItem(page);
		((ExpandableListView) chapter(shelf).findViewById(R.id.section_list)).performItemClick(null, 0, 0);
		return next(ProblemDetailShowAct.class);
	}

	protected static WebView web(ProblemDetailShowAct practice) {
		// The first WebView under the problem fragment.
		return find(practice.getSupportFragmentManager().findFragmentById(R.id.problem_content).getView(), WebView.class, 0);
	}

	/** The page's html of the problem shown. */
	protected static String page(ProblemDetailShowAct practice) {
		// The data of the last loadDataWithBaseURL call; this throws if no page was loaded.
		return shadowOf(web(practice)).getLastLoadDataWithBaseURL().data;
	}

	/** Section 1.1 practised, each problem right (1) or wrong (0). */
	protected static void practise(SyncExerciseAct shelf, int... rights) throws Exception {
		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		for (int right : rights) {
			// Only result varies; the answer is always C at index 2.
			answer(practice, "{\"result\":" + right + ",\"answerContent\":{\"answer\":[\"C\"],\"userSelectedIndex\":[2]}}");
			// Only a wrong answer is followed by a swipe to the next problem.
			if (right == 0) {
				swipe(practice);
			}
		}
	}

	/** The page script reports the student's answer, and the answer's animation plays out. */
	protected static void answer(ProblemDetailShowAct practice, String json) throws Exception {
		js(web(practice), "onUserAnswered", json);
		// Three seconds of virtual time for the answer's animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Calls the method of the JS interface the app registered on the web view, as the page's script does. */
	protected static void js(WebView web, String method, String... args) throws Exception {
		// The name must match the one the app registers the interface under.
		Object bridge = shadowOf(web).getJavascriptInterface("uplusInterface");
		// Every argument is a String, so the method must take only Strings; getMethod finds only
		// public methods.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// Needed when the bridge's class is not public; otherwise invoke throws
		// IllegalAccessException.
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A swipe to the left across the problem: the next problem. */
	protected static void swipe(ProblemDetailShowAct practice) {
		View view = web(practice);
		long t = SystemClock.uptimeMillis();
		// x goes 600 to 400 to 100 at y 300: 500 px to the left in 20 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits until the app's background tasks are done and their results are in. */
	protected static void settle() throws Exception {
		// Only tasks on the AsyncTask pool are waited for.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Runs the main thread first so tasks it posts are queued before the check.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}

	/** The heartbeat service the app started begins, with the main screen in front or the app behind the launcher. */
	protected void startHeart(MainActivity main, boolean appInFront) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The top task is either the main screen or a launcher component.
		task.topActivity = appInFront ? new ComponentName(main, MainActivity.class) : new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// The service intent the app started; the service is only created, with no start command
		// delivered.
		heart = Robolectric.buildService(HeartService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
	}

	/** Types into the screen's input and submits it; waits until the input is cleared. */
	protected static void say(Activity activity, String text) throws Exception {
		TextView input = (TextView) activity.findViewById(R.id.edittext);
		input.setText(text);
		activity.findViewById(R.id.submit_btn).performClick();
		// A cleared input shows the submit went through.
		waitFor(() -> input.length() == 0);
	}

	/** The text of the view with the id in the activity or under the view. */
	protected static String text(Object in, int id) {
		// Anything that is not an Activity must be a View, or this throws ClassCastException.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Logs out from the settings tab once the screens are at rest, back on the login screen. */
	protected static LoginActivity logOut(MainActivity main) throws Exception {
		// Pending work finishes before the tab changes and the user leaves.
		settle();
		((SettingsAct) tab(main, R.id.settings_btn)).findViewById(R.id.cancle_account_btn).performClick();
		return next(LoginActivity.class);
	}

	/** Types the account and password on the login screen and logs in. */
	protected static void logIn(LoginActivity login, String account, String password) throws Exception {
		type(login.getWindow().getDecorView(), R.id.input_username, account);
		type(login.getWindow().getDecorView(), R.id.input_sercet, password);
		login.findViewById(R.id.login_begin).performClick();
	}

	/** Starts the app and logs in with the account, on the main screen. */
	protected static MainActivity login(String account, String password) throws Exception {
		logIn(startApp(), account, password);
		return next(MainActivity.class);
	}
}
