package com.ixrorel.h2o.nhra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorel.h2o.nhra.activities.LaunchActivity;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra_free.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Does Android's part for the tests and the start: runs the services the app starts (implicit
 * actions resolved through the manifest, IntentServices on a worker thread each), stops the ones
 * it stops, starts the activities it starts, and lets the main looper and its clock follow real
 * time. Intents for other apps (links, share) are kept in {@link #external}. No app logic.
 */
public class AndroidHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	public final List<Intent> external = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private final Map<String, ExecutorService> workers = new HashMap<>();
	private final AtomicInteger busy = new AtomicInteger();
	private final List<Runnable> onMain = new ArrayList<>();
	private long lastTick = System.currentTimeMillis();
	/** The pool on which the support library's CursorLoaders query before posting to the main looper. */
	private final ThreadPoolExecutor loaders = loaderPool();

	public AndroidHost() {
		StandInServer.start();
		// The device plays any stream it is given.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		intent.setComponent(new ComponentName(app, cls));
		shadowOf(app).clearNextStartedActivities();
		start(intent);
		return cls.cast(top());
	}

	/** Starts the app from its launcher and lets it run until Home is up and the first syncs are done. */
	public MainActivity launchToHome() {
		launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		return awaitHome();
	}

	public MainActivity awaitHome() {
		if (!runUntil(() -> top() instanceof MainActivity, 60000)) throw new AssertionError("Home did not open");
		settle();
		return (MainActivity) top();
	}

	/** Picks the drawer item with the given label and lets the screen load; returns the screen's fragment. */
	public Fragment open(String label) {
		ListView drawer = (ListView) top().findViewById(R.id.left_drawer);
		for (int pos = 0; pos < drawer.getCount(); pos++) {
			if (label.equals(drawer.getItemAtPosition(pos))) {
				drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
				settle();
				return ((MainActivity) top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
			}
		}
		throw new AssertionError("No drawer item " + label);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Lets the app run for the given real time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** Lets the app run until the condition holds, for at most the given real time. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			step();
			sleep(20);
		}
		return true;
	}

	/** Runs until no service or loader is working and the main looper has nothing due. */
	public void settle() {
		runUntil(() -> busy.get() == 0 && loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle() && !pending(), 60000);
		step();
	}

	private static ThreadPoolExecutor loaderPool() {
		try {
			Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
			pool.setAccessible(true);
			return (ThreadPoolExecutor) pool.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean pending() {
		ShadowApplication sa = shadowOf(app);
		Intent i = sa.peekNextStartedService();
		return i != null || sa.peekNextStartedActivity() != null;
	}

	public void step() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastTick)));
		lastTick = now;
		ShadowApplication sa = shadowOf(app);
		Intent i;
		while ((i = sa.getNextStoppedService()) != null) stopService(i);
		while ((i = sa.getNextStartedService()) != null) startService(i);
		while ((i = sa.getNextStartedActivity()) != null) start(i);
		List<Runnable> done;
		synchronized (onMain) {
			done = new ArrayList<>(onMain);
			onMain.clear();
		}
		for (Runnable r : done) r.run();
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty()) stack.peek().restart().resume();
		}
		stack.removeIf(c -> c.get().isFinishing() && c.destroy() != null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ComponentName resolve(Intent i, boolean service) {
		if (i.getComponent() != null) return i.getComponent();
		ResolveInfo ri = service ? app.getPackageManager().resolveService(i, 0) : app.getPackageManager().resolveActivity(i, 0);
		if (ri == null) return null;
		android.content.pm.ComponentInfo ci = service ? ri.serviceInfo : ri.activityInfo;
		if (!app.getPackageName().equals(ci.packageName)) return null;
		return new ComponentName(ci.packageName, ci.name);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent i) {
		ComponentName cn = resolve(i, false);
		if (cn == null) {
			external.add(i);
			return;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			if (!stack.isEmpty()) stack.peek().pause().stop();
			stack.push(Robolectric.buildActivity(cls, i).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(final Intent i) {
		ComponentName cn = resolve(i, true);
		if (cn == null) return;
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				final ServiceController<? extends Service> c = Robolectric.buildService(cls, i).create();
				final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				busy.incrementAndGet();
				workers.computeIfAbsent(cn.getClassName(), k -> Executors.newSingleThreadExecutor()).execute(() -> {
					try {
						handle.invoke(c.get(), i);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						synchronized (onMain) {
							onMain.add(c::destroy);
						}
						busy.decrementAndGet();
					}
				});
			} else {
				ServiceController<? extends Service> c = running.get(cn.getClassName());
				if (c == null) running.put(cn.getClassName(), c = Robolectric.buildService(cls, i).create());
				c.withIntent(i).startCommand(0, 1);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void stopService(Intent i) {
		ComponentName cn = resolve(i, true);
		ServiceController<? extends Service> c = cn == null ? null : running.remove(cn.getClassName());
		if (c != null) c.destroy();
	}

	/** Runs with the stand-in server answering from the given data folder instead of stubs/data. */
	public static void serving(File data, Runnable run) {
		System.setProperty("standin.data", data.getPath());
		try {
			run.run();
		} finally {
			System.clearProperty("standin.data");
		}
	}

	/** The text of every shown TextView under the view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) collect(g.getChildAt(k), out);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
