package com.sg.melvono.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher would, in Robolectric: the launcher activity that the
 * manifest names, with its application, through its lifecycle. Not a test: the README's start
 * command runs it with JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// This is null when the manifest names no launcher activity, and the next line then
		// throws.
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		System.out.println("Starting " + launcher.getComponent().getClassName() + " with " + application.getClass().getName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(activity, launcher).setup().pause().stop().destroy();
		// Printed only if nothing in the lifecycle threw or ended the JVM.
		System.out.println("The app ran its lifecycle to the end");
	}
}
