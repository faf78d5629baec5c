/*
 * Static helpers for reading and editing the characteristic XML that the CSP service processes.
 * Each checks the document and catches every exception inside itself. Most delegate to a fresh
 * XmlParser built from the document, so no state is kept between calls. Callers that edit a
 * document must carry on with the returned document or string, as MxIntentCSPService does by
 * reassigning or reparsing after each error or replacement.
 */
package com.zalvidor.emdk.xml;

import java.util.ArrayList;

import org.w3c.dom.Node;

// Every helper returns null when the document is missing, invalid or the operation fails.
public class XmlHelper2 {
    /**
     * Used to splice a processed child characteristic back into its parent; callers continue with
     * the document this returns.
     */
    public static XmlDocument replaceCharacteristic(XmlDocument xmlDocument, String type, XmlDocument replacement) {
        XmlDocument result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).replaceCharacteristic(type, replacement);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    public static String toXmlString(XmlDocument xmlDocument) {
        String result = null;
        try {
            // Unlike the other helpers this one does not test for null first; a null document
            // throws inside the try and yields null.
            if (xmlDocument.isValid()) {
                result = xmlDocument.toString();
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    public static String getParmValue(XmlDocument xmlDocument, String type, String parmName) {
        String result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).getParmValue(xmlDocument, type, parmName);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    /**
     * Returns the error-marked XML as a string, whereas setCharacteristicError returns a document;
     * callers chain the two, passing the document from one into the other.
     */
    public static String setParmError(XmlDocument xmlDocument, String type, String parmName, String parmValue, String description) {
        String result = null;
        try {
            result = xmlDocument != null && xmlDocument.isValid() ? new XmlParser(xmlDocument).setParmError(xmlDocument, type, parmName, parmValue, description) : null;
        }
        catch (Exception exception) {
        }
        return result;
    }

    /**
     * Pairs parmNames[i] with results[i]; queryParams passes arrays of equal length.
     */
    public static String setQueryResults(XmlDocument xmlDocument, String[] parmNames, String[] results) {
        String result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).setQueryResults(parmNames, results);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    /**
     * Supplies the names that queryParams feeds one by one to a handler's queryParam.
     */
    public static String[] getQueryParmNames(XmlDocument xmlDocument, String type) {
        String[] result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).getQueryParmNames(xmlDocument, type);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    public static XmlDocument setCharacteristicError(XmlDocument xmlDocument, String type, String error) {
        XmlDocument result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).setCharacteristicError(xmlDocument, type, error);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    public static String[] getCharacteristicTypes(XmlDocument xmlDocument) {
        String[] result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).getCharacteristicTypes();
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    /**
     * Walks characteristics directly rather than through XmlParser. The first characteristic whose
     * type matches, ignoring case, supplies the names of its direct parm elements in document
     * order. A matching characteristic with no parms gives an empty array, while no match gives
     * null. Parms in later characteristics of the same type are not collected.
     */
    public static String[] getParmNames(XmlDocument xmlDocument, String type) {
        String[] result = null;
        try {
            ArrayList<String> names = new ArrayList<String>();
            if (xmlDocument != null && xmlDocument.isValid()) {
                for (Node node = xmlDocument.firstCharacteristic(null); node != null; node = xmlDocument.nextCharacteristic(node)) {
                    if (xmlDocument.getType(node).equalsIgnoreCase(type)) {
                        for (Node child = xmlDocument.firstChild(node); child != null; child = xmlDocument.nextSibling(child)) {
                            // The local name is compared exactly, so only elements named lowercase
                            // parm count; text and other nodes are skipped.
                            if (xmlDocument.isElement(child) && child.getLocalName().equals("parm")) {
                                names.add(xmlDocument.getParmName(child));
                            }
                        }
                        return names.toArray(new String[names.size()]);
                    }
                }
                return null;
            }
            result = null;
        }
        catch (Exception exception) {
        }
        return result;
    }

    public static XmlDocument findCharacteristic(XmlDocument xmlDocument, String type, String name) {
        XmlDocument result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).findCharacteristic(type, name);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    /**
     * processCharacteristic pairs this array with the one from getChildXml by index, so each child
     * type is processed with its XML.
     */
    public static String[] getChildTypes(XmlDocument xmlDocument, String type) {
        String[] result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).getChildTypes(type);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    public static String[] getChildXml(XmlDocument xmlDocument, String type) {
        String[] result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).getChildXml(type);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    public static String getVersion(XmlDocument xmlDocument, String type) {
        String result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).getVersion(type);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    public static XmlDocument setVersion(XmlDocument xmlDocument, String type, String version) {
        XmlDocument result = null;
        try {
            if (xmlDocument != null && xmlDocument.isValid()) {
                result = new XmlParser(xmlDocument).setVersion(type, version);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }
}
