/*
 * Runs each job through the ServiceBinder that MxIntentCSPService returns from onBind, while
 * Robolectric records the broadcasts, activities and services it causes. Requests are built as
 * provisioning-document strings by the helpers below. Each test checks either the recorded intent
 * or the reply text, which carries marks such as parm-error and characteristic-error. The caller
 * is identified by the package name registered for the calling uid, so setup registers the
 * framework package before binding.
 */
package com.zalvidor.emdk.mxframework.mxintentcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.zalvidor.emdk.mxframework.ServiceBinder;
import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlHelper2;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job through the bound service, called as the framework app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class MxIntentCSPServiceTest {

	private Application application;
	private ServiceBinder binder;

	@Before
	public void bindAsTheFramework() {
		application = RuntimeEnvironment.getApplication();
		// Setup binds as the framework package; marksEachMistakeInTheReply switches to another
		// name later to see the request refused.
		callAs("com.zalvidor.emdk.mxframework");
		binder = (ServiceBinder) Robolectric.setupService(MxIntentCSPService.class).onBind(new Intent());
	}

	private void callAs(String packageName) {
		// The PackageManager shadow maps the uid that Binder.getCallingUid reports to this name,
		// so the service sees this package as its caller.
		shadowOf(application.getPackageManager()).setNameForUid(Binder.getCallingUid(), packageName);
	}

	private static String intent(String version, String body) {
		// version is raw attribute text with a leading space, such as " version=\"4.3\"", or empty
		// for none.
		return "<wap-provisioningdoc><characteristic type=\"Intent\"" + version + ">" + body
				+ "</characteristic></wap-provisioningdoc>";
	}

	private static String intent(String body) {
		return intent("", body);
	}

	private static String parm(String name, String value) {
		return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	private static String extra(String slot, String name, String type, String value) {
		// The parm names carry the slot prefix, so extra("Extra1", "c", "char", "xy") yields
		// Extra1Name, Extra1Type and Extra1Value.
		return "<characteristic type=\"" + slot + "\">" + parm(slot + "Name", name) + parm(slot + "Type", type)
				+ parm(slot + "Value", value) + "</characteristic>";
	}

	@Test
	public void broadcastsTheIntentAsGiven() {
		String reply = binder.processRequest(intent(parm("Action", "Broadcast") + parm("ActionName", "com.example.PING")
				+ parm("Package", "com.example.app") + parm("Class", ".Receiver") + parm("Type", "text/plain")
				+ parm("URI", "content://com.example/1")));
		Intent sent = shadowOf(application).getBroadcastIntents().get(0);
		assertEquals("com.example.PING", sent.getAction());
		// A Class that starts with a dot is joined to Package: ".Receiver" becomes
		// "com.example.app.Receiver".
		assertEquals(new ComponentName("com.example.app", "com.example.app.Receiver"), sent.getComponent());
		assertEquals(Uri.parse("content://com.example/1"), sent.getData());
		assertEquals("text/plain", sent.getType());
		// The reply equals the request except that Intent gains version 4.3, which shows that no
		// parm was marked.
		assertEquals(intent(" version=\"4.3\"", parm("Action", "Broadcast") + parm("ActionName", "com.example.PING")
				+ parm("Package", "com.example.app") + parm("Class", ".Receiver") + parm("Type", "text/plain")
				+ parm("URI", "content://com.example/1")), reply);
	}

	@Test
	public void readsNoExternalEntityIntoTheReply() throws Exception {
		File file = File.createTempFile("entity", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "from the file".getBytes());
		// The DOCTYPE declares an entity read from the temp file. The reply must not contain its
		// text, and the broadcast must still go out.
		String reply = binder.processRequest("<!DOCTYPE wap-provisioningdoc [<!ENTITY e SYSTEM \"" + file.toURI() + "\">]>"
				+ intent("&e;" + parm("Action", "Broadcast")));
		assertFalse(reply, reply.contains("from the file"));
		assertEquals(1, shadowOf(application).getBroadcastIntents().size());
	}

	@Test
	public void aFileGivesTheDataItsMimeType() {
		// Action can be given as a number: "3" broadcasts here, while "1" and "2" below start an
		// activity and a service.
		binder.processRequest(intent(parm("Action", "3") + parm("File", "/sdcard/pic.png")));
		Intent sent = shadowOf(application).getBroadcastIntents().get(0);
		assertEquals(Uri.fromFile(new File("/sdcard/pic.png")), sent.getData());
		// The type comes from the file extension: ".png" gives "image/png".
		assertEquals("image/png", sent.getType());
	}

	@Test
	public void startsAnActivityInANewTask() {
		binder.processRequest(intent(parm("Action", "1") + parm("Package", "com.example.app") + parm("Class", ".Main")));
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.app", "com.example.app.Main"), started.getComponent());
		// The mask checks only the new-task bit, so other flags may also be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void marksAnActivityThatNothingHandles() {
		// With activity checking on, Robolectric refuses an intent that nothing installed
		// resolves, as a device does.
		shadowOf(application).checkActivities(true);
		String reply = binder.processRequest(intent(parm("Action", "StartActivity") + parm("ActionName", "com.example.NONE")));
		assertTrue(reply, reply.contains("desc=\"Unable to find Activity\""));
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void startsAService() {
		binder.processRequest(intent(parm("Action", "2") + parm("Package", "com.example.app") + parm("Class", ".Sync")));
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(new ComponentName("com.example.app", "com.example.app.Sync"), started.getComponent());
	}

	@Test
	public void marksAServiceThatIsNotFound() {
		// IntentCSP is called directly with a context whose startService returns null, which is
		// what Android returns when no service matches.
		IntentCSP csp = new IntentCSP(new ContextWrapper(application) {
			@Override
			public ComponentName startService(Intent service) {
				return null;
			}
		});
		XmlDocument request = new XmlDocument(intent(parm("Action", "StartService")));
		// checkParam hands the Action value to the CSP before executeIntent runs.
		csp.checkParam("Action", "StartService", request);
		assertEquals(IntentCSP.STATUS_FAILED, csp.executeIntent(request));
		assertTrue(csp.getStatus(), csp.getStatus().contains("desc=\"Service not found\""));
	}

	@Test
	public void putsEachExtraWithItsJavaType() {
		// Ten types are spread over two broadcasts, each using the slots Extra through Extra4.
		binder.processRequest(intent(parm("Action", "Broadcast") + extra("Extra", "i", "int", "5")
				+ extra("Extra1", "c", "char", "xy") + extra("Extra2", "cs", "charsequence", "text")
				+ extra("Extra3", "f", "float", "1.5") + extra("Extra4", "l", "long", "9000000000")));
		binder.processRequest(intent(parm("Action", "Broadcast") + extra("Extra", "b", "boolean", "0")
				+ extra("Extra1", "s", "short", "7") + extra("Extra2", "d", "double", "2.25")
				+ extra("Extra3", "str", "string", "text") + extra("Extra4", "by", "byte", "-3")));
		Bundle first = shadowOf(application).getBroadcastIntents().get(0).getExtras();
		Bundle second = shadowOf(application).getBroadcastIntents().get(1).getExtras();
		assertEquals(5, first.get("i"));
		// A char extra takes the first character of its value, so "xy" gives 'x'.
		assertEquals('x', first.get("c"));
		assertEquals("text", first.getCharSequence("cs"));
		assertEquals(1.5f, first.get("f"));
		// 9000000000 is above the int range, so only the long type can hold it.
		assertEquals(9000000000L, first.get("l"));
		// For a boolean, "0" reads as false.
		assertEquals(false, second.get("b"));
		assertEquals((short) 7, second.get("s"));
		assertEquals(2.25d, second.get("d"));
		assertEquals("text", second.get("str"));
		assertEquals((byte) -3, second.get("by"));
	}

	@Test
	public void marksAWrongExtraValueAndSendsNothing() {
		String reply = binder.processRequest(intent(parm("Action", "Broadcast") + extra("Extra", "n", "int", "abc")));
		// The mark names the slot's own value parm, ExtraValue or Extra2Value.
		assertTrue(reply, reply.contains("<parm-error desc=\"Wrong extra value\" name=\"ExtraValue\" value=\"abc\"/>"));
		reply = binder.processRequest(intent(parm("Action", "Broadcast") + extra("Extra2", "b", "boolean", "yes")));
		assertTrue(reply, reply.contains("<parm-error desc=\"Wrong extra value\" name=\"Extra2Value\" value=\"yes\"/>"));
		// Neither bad request sent a broadcast.
		assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());
	}

	@Test
	public void answersTheVersionQueryWithTheVersionName() {
		String reply = binder.processRequest(intent("<parm-query name=\"Version\"/>"));
		// The query is answered by turning parm-query into a parm whose value is the version name,
		// here "1.0".
		assertEquals("1.0", XmlHelper2.getParmValue(new XmlDocument(reply), "Intent", "Version"));
	}

	@Test
	public void processRequestWithMapDoesWhatProcessRequestDoes() {
		String request = intent(parm("Action", "Broadcast") + parm("ActionName", "com.example.PING"));
		// Equal replies and two recorded broadcasts show that both entry points run the whole job.
		assertEquals(binder.processRequest(request), binder.processRequestWithMap(request, new HashMap()));
		assertEquals(2, shadowOf(application).getBroadcastIntents().size());
	}

	@Test
	public void marksEachMistakeInTheReply() {
		// Each line below sends one fault: an unknown parm, an empty Action, an unknown Action, an
		// unknown characteristic, an unknown query and an empty extra value.
		assertMarked(intent(parm("Action", "Broadcast") + parm("Colour", "red")),
				"<parm-error desc=\"Param type is not supported\" name=\"Colour\" value=\"red\"/>");
		assertMarked(intent(parm("Action", "")), "<parm-error desc=\"Param value is null\" name=\"Action\" value=\"\"/>");
		assertMarked(intent(parm("Action", "Jump")), "<parm-error desc=\"Not supported\" name=\"Action\" value=\"Jump\"/>");
		assertMarked(intent("<characteristic type=\"Other\"/>"), "<characteristic-error desc=\"Not supported\" type=\"Other\"/>");
		assertMarked(intent("<parm-query name=\"Colour\"/>"),
				"<parm-error desc=\"Param query is not supported\" name=\"Colour\" value=\"Colour\"/>");
		assertMarked(intent(extra("Extra", "n", "int", "")),
				"<parm-error desc=\"Param value is null\" name=\"ExtraValue\" value=\"\"/>");
		// A version above 4.3 marks the whole Intent characteristic, and the mark names the
		// version that is supported.
		assertTrue(binder.processRequest(intent(" version=\"4.4\"", "")).contains(
				"<characteristic-error desc=\"The DSD version is higher than current supported DSD 4.3\" type=\"Intent\" version=\"4.4\"/>"));
		callAs("com.example.other");
		// Any other caller gets a refusal, and nothing is broadcast.
		assertTrue(binder.processRequest(intent(parm("Action", "Broadcast"))).contains("desc=\"Caller is Unauthorized\""));
		assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());
	}

	private void assertMarked(String request, String mark) {
		String reply = binder.processRequest(request);
		// The reply must also carry version 4.3 on the Intent characteristic, even when something
		// in it was marked.
		assertTrue(reply, reply.contains(mark) && reply.contains("version=\"4.3\""));
	}
}
