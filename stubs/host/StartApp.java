/*
 * Start harness: stands in for the phone that starts the app from its launcher. It starts the data
 * server stand-in, starts MainActivity, lets the 3 s welcome pass, starts TabHostActivity and shows
 * its first tab through AppHost (the host part Robolectric lacks), optionally presses buttons, then
 * prints the screen's visible texts and writes a picture of it to <build dir>/screen.png.
 * Run: mvn -q test -Dtest=StartApp [-Dharness.press=radio_button4,jzsjtv]
 * (harness.press: ids of buttons to press in turn, on the open popup if any, else on the tab host).
 */
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import apphost.AppHost;
import dataserver.DataServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		try {
			DataServer.start(DataServer.PORT);
		} catch (BindException alreadyRunning) {
			// a server is already listening there
		}
		MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> texts = new ArrayList<>();
		texts.add(ReflectionHelpers.getField(welcome.findViewById(
				com.rensaza.csdb.sjzx.R.id.welcome_imageView), "gotoText"));
		System.out.println("== welcome (MainActivity): " + texts);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity host = AppHost.startNext();
		AppHost.showCurrentTab(host);
		Activity top = host;
		String press = System.getProperty("harness.press", "");
		for (String name : press.isEmpty() ? new String[0] : press.split(",")) {
			int id = host.getResources().getIdentifier(name.trim(), "id", host.getPackageName());
			View button = top.findViewById(id);
			if (button == null && top == host) { // a tab's window is a view namespace of its own
				button = AppHost.showCurrentTab(host).findViewById(id);
			}
			if (button == null) {
				throw new IllegalArgumentException("no button " + name + " on " + top);
			}
			System.out.println("== press " + name);
			button.performClick();
			AppHost.idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && next.getComponent() == null) {
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				StringBuilder line = new StringBuilder(started.getAction() + " " + started.getData());
				for (String key : started.getExtras() == null ? Set.<String>of() : started.getExtras().keySet()) {
					line.append(' ').append(key).append('=')
							.append(Arrays.deepToString(new Object[] {started.getExtras().get(key)}));
				}
				System.out.println("== started: " + line);
			} else if (next != null) {
				top = AppHost.startNext();
			}
			if (top.isFinishing()) {
				top = host;
			}
			AppHost.showCurrentTab(host);
		}
		// downloads run on threads: wait until no progress dialog shows, then for what they post
		AppHost.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing(), 10000);
		AppHost.waitFor(() -> false, 1000);

		List<View> windows = new ArrayList<>();
		List<String> names = new ArrayList<>();
		windows.add(host.getWindow().getDecorView());
		names.add(host.getClass().getSimpleName() + " with tab " + AppHost.showCurrentTab(host).getClass().getSimpleName());
		if (top != host) {
			windows.add(top.getWindow().getDecorView());
			names.add(top.getClass().getSimpleName());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			windows.add(dialog.getWindow().getDecorView());
			names.add("dialog");
		}
		View screen = windows.get(0);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows) {
			texts.clear();
			visibleTexts(window, texts);
			System.out.println("== " + names.remove(0) + ": " + texts);
			canvas.save();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
					(screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		File out = new File(new File(ClassLoader.getSystemResource("StartApp.class").toURI())
				.getParentFile().getParentFile(), "screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("== picture: " + out);
	}

	private static void visibleTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
