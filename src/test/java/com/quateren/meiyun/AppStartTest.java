package com.quateren.meiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstLaunchOpensTheLoginScreenAsFirstPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginWithPwdActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("firstPage", false));
	}
}
