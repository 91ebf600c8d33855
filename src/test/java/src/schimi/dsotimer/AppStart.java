package src.schimi.dsotimer;

import static src.schimi.dsotimer.AppTest.idle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * The app's start here: runs DSOTimerActivity (with CrashHelper) in Robolectric against the
 * stand-in server, confirms the first-start news sources dialog, lets the app work for some
 * seconds and saves a PNG of each tab under target/screenshots. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		DSOTimerActivity act = Robolectric.buildActivity(DSOTimerActivity.class).setup().get();
		// The sources dialog appears only on first start, hence the null check.
		AlertDialog sources = AppTest.listDialog();
		if (sources != null) {
			sources.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Gives the feeds and community lists time to load before the first picture.
		idle(6000);
		ViewPager pager = (ViewPager) act.findViewById(R.id.fragment_place);
		File dir = new File("target/screenshots");
		dir.mkdirs();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// false skips the page animation, so the drawing shows the selected tab rather than a
			// half-moved page.
			pager.setCurrentItem(i, false);
			idle(1500);
			View root = act.getWindow().getDecorView();
			// The native graphics mode set on the class is what lets the decor view draw real
			// pixels into this bitmap.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(dir, "tab" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png);
		}
	}
}
