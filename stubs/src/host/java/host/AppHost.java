// Stand-in for the Android device and the Unity game around the app: it starts the stand-in
// server, does the commands given as its arguments (one each; e.g. network off, before the app's
// network check), launches the launcher activity under Robolectric (the Android host here) and then
// reads one command a line from standard input, doing the host's part and nothing more:
//   as the game:   send <code> | invoke <method> [args] | call <method> [args] | static <class> <method> [args]
//   as the person: tap <view id name or text> | set <view id name> <value> | back | answer ok|cancel [image]
//                  network on|off
//   to look:       screen | shot <file.png>
// After each command it lets the main looper and background work settle (bounded in time) and
// prints what happened: toasts, dialogs, activities and intents started (UnityPlayer prints each
// UnitySendMessage itself).
package host;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alterio.common.inface.SDKManager;
import com.android.vending.billing.PlayBillingStandIn;
import com.unity3d.player.UnityPlayer;
import com.valvivik.kr.dukr.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ShadowActivity.IntentForResult> pendingResults = new ArrayList<ShadowActivity.IntentForResult>();
	private int toastsSeen;
	private int dialogsSeen;

	public static void main(String[] args) {
		// The commands done before the launcher starts, one a line (Robolectric loads the test's own copy of this class).
		System.setProperty("host.firstCommands", String.join("\n", args));
		Result result = JUnitCore.runClasses(AppHost.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The certificate the installed app is signed with (a self-signed stand-in, DER in Base64). */
	private static final String SIGNING_CERTIFICATE = "MIIBWzCCAQKgAwIBAgIJAJTLtC2D9eMgMAoGCCqGSM49BAMCMCExHzAdBgNVBAMTFlN0YW5kLWluIGRldmljZSBzaWduZXIwIBcNMjYxMjEyMjEwOTE2WhgPMjEyNjExMTgyMTA5MTZaMCExHzAdBgNVBAMTFlN0YW5kLWluIGRldmljZSBzaWduZXIwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAR6KBrFmCcxJewokT7s4XBMAaBRxkokKLooyMysQBm+E8nGv92TM2mXykcdYv1ngAQKDFrC+lS8Aj3BaBzsK+BioyEwHzAdBgNVHQ4EFgQUps5BbUlFNx5C7uYOvIYInQMeWxwwCgYIKoZIzj0EAwIDRwAwRAIgeHFzexW7VolgPh5SWuNXlrl47wLgyam/h/hezFqSwywCIBHAKgIKVzoukFEkkyoNdMinAhfW4aUOMGTix92ecvy8";

	/**
	 * The device's own state before the app starts: storage mounted (one built-in volume holding the
	 * app's external files; 8 GB with 4 GB free), free memory, a good Wi-Fi signal, network up, the app's
	 * signature.
	 */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(Base64.getDecoder().decode(SIGNING_CERTIFICATE)) };
		// getExternalFilesDir is <volume>/Android/data/<package> here.
		File volume = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
		shadowOf((StorageManager) app.getSystemService(Application.STORAGE_SERVICE)).addStorageVolume(
				new StorageVolumeBuilder("primary", volume, "built-in", android.os.Process.myUserHandle(),
						Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsRemovable(false).setIsEmulated(true).build());
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setRssi(-55);
		shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2L << 30;
		memory.totalMem = 4L << 30;
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		setNetwork(true);
		// The device's camera and gallery app (the answer command gives its pictures), its photo folder
		// and its media store.
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK, "com.android.camera.action.CROP" }) {
			IntentFilter filter = new IntentFilter(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
		}
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		// Storage: 8 GB with 4 GB free, for every path on it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getParentFile(), 2 << 20, 1 << 20, 1 << 20);
		billing = installPlayBilling(app);
	}

	/** The Play store's billing service on the device (set up by prepareDevice), selling the app's own items. */
	public static PlayBillingStandIn billing;

	/** Registers the billing stand-in where the app looks for the store's service, with the app's eff_sku_list on sale. */
	private static PlayBillingStandIn installPlayBilling(Application app) {
		ComponentName service = new ComponentName(PlayBillingStandIn.PACKAGE, "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(PlayBillingStandIn.ACTION_BIND));
		PlayBillingStandIn store = new PlayBillingStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PlayBillingStandIn.ACTION_BIND).setPackage(PlayBillingStandIn.PACKAGE), service, store);
		String[] skus = app.getResources().getStringArray(app.getResources().getIdentifier("eff_sku_list", "array", app.getPackageName()));
		String[] prices = app.getResources().getStringArray(app.getResources().getIdentifier("eff_pay_money_item", "array", app.getPackageName()));
		for (int i = 0; i < skus.length; i++) {
			store.addSku(skus[i], skus[i].replaceAll("\\D+", "") + " 코인 (DUKR)", prices[i]);
		}
		return store;
	}

	public static void setNetwork(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
	}

	@Test
	public void run() throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("[exit] the process ended")));
		StandInServer.start();
		prepareDevice();
		for (String line : System.getProperty("host.firstCommands", "").split("\n")) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line);
				perform(line.trim());
			}
		}
		stack.add(Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
		System.out.println("[start] " + MainActivity.class.getName());
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		System.out.println("> ");
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.equals("quit") || line.equals("exit")) {
				break;
			}
			perform(line);
			System.out.println("> ");
		}
	}

	/** One command, then what happened. */
	private void perform(String line) throws InterruptedException {
		try {
			command(line);
		} catch (Throwable e) {
			System.out.println("[error] " + e);
			e.printStackTrace(System.out);
		}
		settle();
	}

	private void command(String line) throws Exception {
		List<String> words = split(line);
		String verb = words.get(0);
		List<String> args = words.subList(1, words.size());
		if (verb.equals("send")) {
			SDKManager.sendMessage(Integer.parseInt(args.get(0)));
		} else if (verb.equals("invoke")) {
			invoke(args);
		} else if (verb.equals("call")) {
			Activity activity = UnityPlayer.currentActivity;
			Method method = find(activity.getClass().getMethods(), args.get(0), args.size() - 1, false);
			Object value = method.invoke(activity, convert(method, args.subList(1, args.size())));
			System.out.println("[return] " + show(value));
		} else if (verb.equals("static")) {
			Class<?> cls = Class.forName(args.get(0));
			Method method = find(cls.getMethods(), args.get(1), args.size() - 2, false);
			Object target = null;
			if (!Modifier.isStatic(method.getModifiers())) {
				// As the game's JNI calls do, a private constructor is used too.
				Constructor<?> constructor = cls.getDeclaredConstructor();
				constructor.setAccessible(true);
				target = constructor.newInstance();
			}
			Object value = method.invoke(target, convert(method, args.subList(2, args.size())));
			System.out.println("[return] " + show(value));
		} else if (verb.equals("tap")) {
			tap(String.join(" ", args));
		} else if (verb.equals("set")) {
			set(args.get(0), String.join(" ", args.subList(1, args.size())));
		} else if (verb.equals("back")) {
			Dialog dialog = topDialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				Activity activity = top().get();
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if (verb.equals("answer")) {
			answer(args.get(0).equals("ok"), args.size() > 1 ? args.get(1) : null);
		} else if (verb.equals("network")) {
			setNetwork(args.get(0).equals("on"));
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (verb.equals("screen")) {
			System.out.println("[screen] " + windowName());
			print(window(), "  ");
		} else if (verb.equals("shot")) {
			shot(new File(args.get(0)));
		} else {
			System.out.println("[error] unknown command " + verb);
		}
	}

	/** As the game does: SDKManager.invoke, with the arguments in the types of the method it will find. */
	private void invoke(List<String> args) throws Exception {
		String name = args.get(0);
		List<String> rest = args.subList(1, args.size());
		Method method = find(SDKManager.getSDKInterface().getClass().getDeclaredMethods(), name, rest.size(), true);
		if (method == null) {
			method = find(SDKManager.class.getDeclaredMethods(), name, rest.size(), true);
		}
		if (method == null) {
			method = find(UnityPlayer.currentActivity.getClass().getMethods(), name, rest.size(), true);
		}
		List<Object> call = new ArrayList<Object>();
		call.add(name);
		if (method != null) {
			call.addAll(Arrays.asList(convert(method, rest)));
		} else {
			call.addAll(rest);
		}
		SDKManager.invoke(call.toArray());
	}

	private static Method find(Method[] methods, String name, int count, boolean nameOnly) {
		for (Method method : methods) {
			if (method.getName().equals(name) && (nameOnly || method.getParameterTypes().length == count)) {
				return method;
			}
		}
		if (nameOnly) {
			return null;
		}
		throw new IllegalArgumentException("no method " + name + " with " + count + " arguments");
	}

	private static Object[] convert(Method method, List<String> args) {
		Class<?>[] types = method.getParameterTypes();
		if (types.length != args.size()) {
			return args.toArray();
		}
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			String text = args.get(i);
			Class<?> type = types[i];
			if (type == int.class || type == Integer.class) {
				values[i] = Integer.parseInt(text);
			} else if (type == byte.class || type == Byte.class) {
				values[i] = Byte.parseByte(text);
			} else if (type == long.class || type == Long.class) {
				values[i] = Long.parseLong(text);
			} else if (type == boolean.class || type == Boolean.class) {
				values[i] = Boolean.parseBoolean(text);
			} else if (type == float.class || type == Float.class) {
				values[i] = Float.parseFloat(text);
			} else if (type == double.class || type == Double.class) {
				values[i] = Double.parseDouble(text);
			} else if (type == byte[].class) {
				values[i] = text.getBytes(StandardCharsets.UTF_8);
			} else {
				values[i] = text;
			}
		}
		return values;
	}

	private static String show(Object value) {
		if (value instanceof byte[]) {
			return ((byte[]) value).length + " bytes " + Arrays.toString((byte[]) value);
		}
		return String.valueOf(value);
	}

	/**
	 * Words split on spaces; "double quotes" keep spaces in one word, and a word begun with a single
	 * quote keeps everything up to the next one as it is, double quotes included ('{"a":"b c"}').
	 */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean single = false;
		boolean any = false;
		for (char c : line.toCharArray()) {
			if (c == '\'' && (single || !any && !quoted)) {
				single = !single;
				any = true;
			} else if (single) {
				word.append(c);
			} else if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (c == ' ' && !quoted) {
				if (any) {
					words.add(word.toString());
				}
				word.setLength(0);
				any = false;
			} else {
				word.append(c);
				any = true;
			}
		}
		if (any) {
			words.add(word.toString());
		}
		return words;
	}

	// ---- windows

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** The last shown dialog still showing, unless it belongs to an activity the top one covers. */
	private Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && !covered(dialog.getContext())) {
				return dialog;
			}
		}
		return null;
	}

	private boolean covered(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity && context != top().get();
	}

	private View window() {
		Dialog dialog = topDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
	}

	private String windowName() {
		Dialog dialog = topDialog();
		return dialog != null ? "dialog " + dialog.getClass().getName() + " over " + top().get().getClass().getName()
				: "activity " + top().get().getClass().getName();
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String label = text.getText().toString();
			if (label.isEmpty() && text.getHint() != null) {
				label = "(" + text.getHint() + ")";
			}
			String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
			System.out.println(indent + view.getClass().getSimpleName() + idName(view) + ": " + checked + label);
		} else if (view instanceof DatePicker) {
			DatePicker picker = (DatePicker) view;
			System.out.println(indent + "DatePicker" + idName(view) + ": " + picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
			return;
		} else if (view.getId() != View.NO_ID && (view.hasOnClickListeners() || !(view instanceof ViewGroup))) {
			System.out.println(indent + view.getClass().getSimpleName() + idName(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return "";
		}
		try {
			return " #" + view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	private View findView(View root, String key) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (idName(root).equals(" #" + key)) {
			return root;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(key)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findView(group.getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void tap(String key) {
		View view = findView(window(), key);
		if (view == null) {
			throw new IllegalArgumentException("nothing on screen is " + key);
		}
		View target = view;
		while (target != null) {
			ViewParent parent = target.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				return;
			}
			if (target.hasOnClickListeners() || target.isClickable()) {
				target.performClick();
				return;
			}
			target = parent instanceof View ? (View) parent : null;
		}
		view.performClick();
	}

	private void set(String key, String value) {
		View view = findView(window(), key);
		if (view instanceof CompoundButton) {
			((CompoundButton) view).setChecked(Boolean.parseBoolean(value) || value.equals("on"));
		} else if (view instanceof RatingBar) {
			((RatingBar) view).setRating(Float.parseFloat(value));
		} else if (view instanceof DatePicker) {
			String[] parts = value.split("-");
			((DatePicker) view).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		} else if (view instanceof TextView) {
			((TextView) view).setText(value);
		} else {
			throw new IllegalArgumentException("nothing to set is " + key);
		}
	}

	private void shot(File file) throws Exception {
		View root = window();
		int width = root.getWidth();
		int height = root.getHeight();
		if (width == 0 || height == 0) {
			width = root.getResources().getDisplayMetrics().widthPixels;
			height = root.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[shot] " + file.getAbsolutePath() + " " + width + "x" + height);
	}

	/** Answers what the app started for a result from another app (camera, gallery, crop, the store's buy screen). */
	private void answer(boolean ok, String image) throws Exception {
		if (pendingResults.isEmpty()) {
			throw new IllegalStateException("nothing waits for an answer");
		}
		ShadowActivity.IntentForResult request = pendingResults.remove(0);
		if (ok && PlayBillingStandIn.ACTION_BUY.equals(request.intent.getAction())) {
			// The store's buy screen: ok finishes it with the store's answer (unpaid unless a test set it to pay).
			Intent answer = new Intent().putExtras(request.intent);
			answer.removeExtra(PlayBillingStandIn.EXTRA_RESULT_CODE);
			shadowOf(top().get()).receiveResult(request.intent,
					request.intent.getIntExtra(PlayBillingStandIn.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED), answer);
			return;
		}
		Intent data = null;
		if (ok) {
			data = new Intent();
			String action = request.intent.getAction();
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
				Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				Files.copy(new File(image).toPath(), new File(output.getPath()).toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} else if (Intent.ACTION_PICK.equals(action)) {
				data.setData(Uri.fromFile(new File(image)));
			} else {
				byte[] picture = Files.readAllBytes(new File(image).toPath());
				data.putExtra("data", BitmapFactory.decodeByteArray(picture, 0, picture.length));
			}
		}
		shadowOf(top().get()).receiveResult(request.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	// ---- settling

	/** Runs posted work and lets background threads finish, until nothing new happens (at most 20 s). */
	private void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			// An AsyncTask still running (the pay screen's server calls) is work under way too.
			busy |= ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			busy |= report();
			if (busy) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 800) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** Prints what happened since the last look and plays the device's part in it. */
	private boolean report() {
		boolean any = false;
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("[toast] " + toastText(toasts.get(toastsSeen)));
			any = true;
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			System.out.println("[dialog] " + dialogs.get(dialogsSeen).getClass().getName());
			any = true;
		}
		if (stack.isEmpty()) {
			return any; // before the launcher starts
		}
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(top().get()).getNextStartedActivityForResult()) != null) {
			any = true;
			launch(started);
		}
		for (int i = stack.size() - 1; i >= 1; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) {
				any = true;
				finish(i);
			}
		}
		return any;
	}

	private static String toastText(Toast toast) {
		try {
			java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
			text.setAccessible(true);
			return String.valueOf(text.get(org.robolectric.shadow.api.Shadow.extract(toast)));
		} catch (ReflectiveOperationException e) {
			return ShadowToast.getTextOfLatestToast();
		}
	}

	private void launch(ShadowActivity.IntentForResult started) {
		Intent intent = started.intent;
		String target = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (target != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("[activity] " + target + extras(intent));
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target);
				top().pause().stop();
				stack.add(Robolectric.buildActivity(cls, intent).setup());
			} catch (ClassNotFoundException e) {
				System.out.println("[error] " + e);
			}
		} else {
			System.out.println("[intent] " + intent + extras(intent));
			if (started.requestCode >= 0) {
				pendingResults.add(started);
				System.out.println("[waits] for an answer (answer ok|cancel [image])");
			}
		}
	}

	private static String extras(Intent intent) {
		return intent.getExtras() == null ? "" : " " + intent.getExtras();
	}

	private void finish(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		Activity finished = controller.get();
		System.out.println("[finished] " + finished.getClass().getName());
		controller.pause().stop().destroy();
		if (index == stack.size() && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = top();
			below.restart().start().resume();
		}
	}
}
