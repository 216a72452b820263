package com.quateren.meiyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateren.meiyun.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's app start: runs the launcher activity in Robolectric, as the phone would, follows
 * it to the screen it opens and prints what that screen shows. The app talks to the server given
 * by -Dsmartmami.server, or to a backend replacement started here when none is given.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		if (System.getProperty("smartmami.server") == null)
			Backend.start();
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		if (opened != null)
			screen = Robolectric.buildActivity(classOf(opened), opened).setup().get();
		System.out.println("Server: " + System.getProperty("smartmami.server"));
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
			if (!shown.isEmpty() && !shown.equals("null"))
				System.out.println("  " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
