/*
 * Checks the static XmlHelper2 lookups and marks on a small Intent request with one Extra child.
 * Lookups ignore case and give null when the thing is absent or the text did not parse. Marks
 * return altered copies and leave the text of the given document as it was.
 */
package com.zalvidor.emdk.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlHelper2Test {

	private static final String EXTRA = "<characteristic type=\"Extra\"><parm name=\"ExtraName\" value=\"n\"/></characteristic>";
	private static final String REQUEST = "<wap-provisioningdoc><characteristic type=\"Intent\" version=\"4.3\">"
			+ "<parm name=\"Action\" value=\"Broadcast\"/>" + EXTRA + "</characteristic></wap-provisioningdoc>";

	@Test
	public void findsACharacteristicDirectlyInsideAnother() {
		XmlDocument request = new XmlDocument(REQUEST);
		// The Extra comes back alone under a copy of the root; both type and name match ignoring
		// case.
		assertEquals("<wap-provisioningdoc>" + EXTRA + "</wap-provisioningdoc>",
				XmlHelper2.findCharacteristic(request, "intent", "EXTRA").toString());
		assertNull(XmlHelper2.findCharacteristic(request, "Intent", "Extra1"));
		// Extra has no characteristic inside it, so the result is null.
		assertNull(XmlHelper2.findCharacteristic(request, "Extra", "Intent"));
		// Text that did not parse gives null here instead of an exception.
		assertNull(XmlHelper2.findCharacteristic(new XmlDocument("<unclosed>"), "Intent", "Extra"));
	}

	@Test
	public void marksKeepTheRestFindableAndLeaveTheGivenDocumentAsItWas() {
		XmlDocument request = new XmlDocument(REQUEST);
		XmlDocument marked = XmlHelper2.setCharacteristicError(request, "Intent", "Failed");
		// Intent is already renamed to characteristic-error, yet the Extra inside it is still
		// found, and "extraname" matches ExtraName ignoring case.
		marked = new XmlDocument(XmlHelper2.setParmError(marked, "Extra", "extraname", "n", "Bad"));
		assertEquals("<wap-provisioningdoc><characteristic-error desc=\"Failed\" type=\"Intent\" version=\"4.3\">"
				+ "<parm name=\"Action\" value=\"Broadcast\"/><characteristic type=\"Extra\">"
				+ "<parm-error desc=\"Bad\" name=\"ExtraName\" value=\"n\"/></characteristic>"
				+ "</characteristic-error></wap-provisioningdoc>", marked.toString());
		assertEquals("Broadcast", XmlHelper2.getParmValue(marked, "Intent", "Action"));
		assertArrayEquals(new String[] {"Extra"}, XmlHelper2.getChildTypes(marked, "Intent"));
		assertEquals(REQUEST, request.toString());
		// A parm that is not there leaves the text exactly as the request was.
		assertEquals(REQUEST, XmlHelper2.setParmError(request, "Intent", "Missing", "x", "Bad"));
	}
}
