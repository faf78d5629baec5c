package com.zalvidor.emdk.mxframework.mxintentcsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;

import com.zalvidor.emdk.mxframework.ServiceBinder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: does the framework app's part. Robolectric hosts the service as Android does; this
 * binds it, calls it as com.zalvidor.emdk.mxframework with the request in the file that
 * -Drequest names, and prints the reply and the intent that Android received. -DcheckActivities=true
 * makes Android refuse activities that no installed app has, as a device does.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkExample {

	@Test
	public void run() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		ShadowApplication android = shadowOf(application);
		android.checkActivities(Boolean.getBoolean("checkActivities"));
		shadowOf(application.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.zalvidor.emdk.mxframework");
		MxIntentCSPService service = Robolectric.setupService(MxIntentCSPService.class);
		ServiceBinder binder = (ServiceBinder) service.onBind(new Intent());
		String request = new String(Files.readAllBytes(Paths.get(System.getProperty("request"))), StandardCharsets.UTF_8);
		System.out.println("Reply:\n" + binder.processRequest(request));
		for (Intent intent : android.getBroadcastIntents()) {
			print("Broadcast", intent);
		}
		print("Started activity", android.getNextStartedActivity());
		print("Started service", android.getNextStartedService());
	}

	private static void print(String what, Intent intent) {
		if (intent == null) {
			return;
		}
		System.out.println(what + ": action=" + intent.getAction() + " component=" + intent.getComponent()
				+ " package=" + intent.getPackage() + " data=" + intent.getData() + " type=" + intent.getType()
				+ " flags=0x" + Integer.toHexString(intent.getFlags()));
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				System.out.println("  extra " + key + " = " + value + " (" + value.getClass().getSimpleName() + ")");
			}
		}
	}
}
