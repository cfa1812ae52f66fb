/*
 * Runs as one Robolectric test; the main looper is idled so posted work settles before reading,
 * the selected tab prints in brackets, hidden views and their children are skipped, and the decor
 * view is drawn at its laid-out size.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.diettimer.tabbedmenu.TabbedMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric: installs the host's ringtone store, opens
 * TabbedMenuActivity, prints the action bar's tabs and the texts of the open tab, and saves a
 * screenshot to target/screenshot.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		RingtoneStore.install(RuntimeEnvironment.getApplication());
		TabbedMenuActivity activity = Robolectric.setupActivity(TabbedMenuActivity.class);
		shadowOf(activity.getMainLooper()).idle();
		com.actionbarsherlock.app.ActionBar bar = activity.getSupportActionBar();
		StringBuilder screen = new StringBuilder("Tabs:");
		for (int i = 0; i < bar.getTabCount(); i++) {
			boolean open = bar.getSelectedNavigationIndex() == i;
			screen.append(open ? " [" : " ").append(bar.getTabAt(i).getText()).append(open ? "]" : "");
		}
		screen.append("\nOpen tab:");
		texts(activity.findViewById(android.R.id.content), screen);
		System.out.println(screen);
		save(activity, "target/screenshot.png");
	}

	private static void texts(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}

	private static void save(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + path);
	}

}
