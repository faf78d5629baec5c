/*
 * Handles one MX request for the Intent characteristic. It rejects unauthorized callers and
 * documents newer than DSD 4.3. Otherwise it installs a fresh IntentCSP on the service, has the
 * service process the characteristic, and stamps version 4.3 onto the returned XML.
 */
package com.zalvidor.emdk.mxframework.mxintentcsp;

import com.zalvidor.emdk.mxframework.RequestHandler;
import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlHelper2;

import java.util.Map;

class IntentRequestHandler extends RequestHandler {

	final MxIntentCSPService service;

	IntentRequestHandler(MxIntentCSPService service) {
		this.service = service;
	}

	@Override
    public String processRequest(String xmlInput) {
	    String outputXml = "";
	    XmlDocument doc = new XmlDocument(xmlInput);
	    do {
	    	if (!service.isCallerAuthorized()) {
	    		outputXml = XmlHelper2.setCharacteristicError(doc,
						"Intent", "Caller is Unauthorized").toString();
	            break;
	    	}
	    	if (!service.isLegacyVersion(doc)) {
	    		outputXml = XmlHelper2.setCharacteristicError(doc,
						"Intent", "The DSD version is higher than current supported DSD 4.3").toString();
	            break;
	    	}
	    	service.state = ParamHandler.STATE_OK;
	    	// A new IntentCSP per request means no intent settings carry over from earlier
	    	// requests.
	    	service.handler = new IntentCSP(service);
	    	String[] types = XmlHelper2.getCharacteristicTypes(doc);
	    	// Only the first characteristic type is used, as the type passed to processCharacteristic.
	    	String type = types[0].trim();
	    	outputXml = service.processCharacteristic(type, xmlInput);
	    	// The output is parsed again so the version can be added to it.
	    	doc = new XmlDocument(outputXml);
	    	outputXml = XmlHelper2.setVersion(doc,
					"Intent", "4.3").toString();
	    } while (false);
	    
	    return outputXml;
    }

	@Override
	public String processRequestWithMap(String xmlInput, Map extras) {
		// The extras map is ignored; the request is handled exactly as processRequest would handle
		// it.
		return processRequest(xmlInput);
	}
}
