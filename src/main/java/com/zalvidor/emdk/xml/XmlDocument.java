/*
 * Wraps one XML text as a DOM tree for the request and reply code. The constructor parses once,
 * and a failed parse leaves the tree null, which isValid reports. Characteristics are walked by
 * passing each node found back to nextCharacteristic, which skips text and other elements in
 * between. toString writes the current tree back out as text without an XML declaration.
 */
package com.zalvidor.emdk.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * One parsed request or reply; a characteristic marked as an error still counts as a
 * characteristic.
 */
public class XmlDocument {
    /**
     * The ERR_ and ERROR_ sets overlap: both NOT_SUPPORTED names and both GENERAL names hold the
     * same text, so a reply shows no difference between them.
     */
    public static final String ERR_FAILED = "Failed";
    public static final String ERR_NOT_SUPPORTED = "Not supported";
    public static final String ERR_INVALID_VALUE = "Invalid value";
    public static final String ERR_GENERAL = "General error";
    public static final String ERROR_NOT_SUPPORTED = "Not supported";
    public static final String ERROR_GENERAL = "General error";
    public static final String ERROR_BAD_PARAM = "Bad parameter";
    public static final String ERROR_BAD_VALUE = "Bad value";

    // Null when the text did not parse.
    final Document document;

    /**
     * Any failure, including a null xml reaching the StringReader, is caught below, so no
     * exception leaves the constructor and document simply stays null.
     */
    public XmlDocument(String xml) {
        Document parsed = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // getParmNames reads getLocalName(), which is null without namespaces.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // An external entity or DTD reads as empty, so no file or address ends up in the document.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            parsed = builder.parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception exception) {
        }
        this.document = parsed;
    }

    public boolean isValid() {
        return this.document != null;
    }

    /**
     * The first characteristic inside parent, or inside the root element when parent is null.
     */
    public Node firstCharacteristic(Node parent) {
        // With parent null the root is read from document, so isValid() must be true before such a
        // call.
        return this.characteristicFrom(this.firstChild(parent == null ? this.document.getDocumentElement() : parent));
    }

    public Node nextCharacteristic(Node node) {
        // The search starts at the node after the given one, so passing the last characteristic
        // returns null, which ends a walk.
        return this.characteristicFrom(this.nextSibling(node));
    }

    private Node characteristicFrom(Node node) {
        // Text nodes such as whitespace between elements are skipped here, because
        // isCharacteristic checks the node type before reading the local name.
        while (node != null && !this.isCharacteristic(node)) {
            node = this.nextSibling(node);
        }
        return node;
    }

    boolean isCharacteristic(Node node) {
        // This is a prefix test, so both characteristic and characteristic-error pass.
        return this.isElement(node) && node.getLocalName().startsWith("characteristic");
    }

    public Node firstChild(Node node) {
        return node.getFirstChild();
    }

    public Node nextSibling(Node node) {
        return node.getNextSibling();
    }

    public boolean isElement(Node node) {
        return node.getNodeType() == Node.ELEMENT_NODE;
    }

    public String getType(Node node) {
        // By the DOM rules an absent attribute reads as the empty string, not null; getParmName
        // behaves the same.
        return ((Element)node).getAttribute("type");
    }

    public String getParmName(Node node) {
        return ((Element)node).getAttribute("name");
    }

    @Override
    public String toString() {
        try {
            StringWriter writer = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Dropping the declaration lets a reply compare equal to a request string built
            // without one, as the tests compare them.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(this.document), new StreamResult(writer));
            return writer.toString();
        }
        catch (Exception exception) {
            // Any transform failure yields null instead of an exception.
            return null;
        }
    }
}
