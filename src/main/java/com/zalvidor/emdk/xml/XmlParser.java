/*
 * Reads one XmlDocument and builds marked copies of it for replies. Most lookups start with find,
 * which scans every element in document order and takes the first characteristic whose type
 * matches. From that match, getCharacteristics and getChildren look only at direct children, and
 * rename changes a tag in place of the matched node. Each edit serialises a source with toString,
 * reparses it, changes the fresh tree and returns that. getParmValue, getQueryParmNames,
 * setCharacteristicError and setParmError use the document passed to them; the other methods use
 * the one given to the constructor.
 */
package com.zalvidor.emdk.xml;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and marks one document. A characteristic is found by its type, ignoring case, at any
 * depth; every change is made on a copy, so the given document stays as it was, and where the
 * thing to change is not there the copy comes back unchanged.
 */
public class XmlParser {
    private final XmlDocument xmlDocument;

    public XmlParser(XmlDocument xmlDocument) {
        this.xmlDocument = xmlDocument;
    }

    public String[] getCharacteristicTypes() {
        // Only characteristics directly under the root are listed, and the document must have
        // parsed.
        return this.getTypes(this.xmlDocument.document.getDocumentElement());
    }

    public String getVersion(String type) {
        Element characteristic = find(this.xmlDocument, type);
        // hasAttribute is needed because getAttribute gives "" when the attribute is absent. A
        // missing version therefore returns null, while version="" returns "".
        return characteristic != null && characteristic.hasAttribute("version") ? characteristic.getAttribute("version") : null;
    }

    public String[] getChildTypes(String type) {
        return this.getTypes(find(this.xmlDocument, type));
    }

    /**
     * Each child characteristic as a document of its own, under a copy of the root element.
     */
    public String[] getChildXml(String type) {
        // For an unknown type find returns null, getCharacteristics gives an empty list, and the
        // result is a zero-length array.
        ArrayList<Element> children = this.getCharacteristics(find(this.xmlDocument, type));
        String[] xml = new String[children.size()];
        for (int i = 0; i < xml.length; ++i) {
            xml[i] = this.wrap(children.get(i)).toString();
        }
        return xml;
    }

    public XmlDocument findCharacteristic(String type, String name) {
        for (Element child : this.getCharacteristics(find(this.xmlDocument, type))) {
            // name is compared with the child's type attribute, ignoring case, and only among
            // direct children of the match.
            if (child.getAttribute("type").equalsIgnoreCase(name)) {
                return this.wrap(child);
            }
        }
        return null;
    }

    public XmlDocument replaceCharacteristic(String type, XmlDocument replacement) {
        XmlDocument copy = new XmlDocument(this.xmlDocument.toString());
        Element characteristic = find(copy, type);
        if (characteristic != null) {
            // Only the first characteristic inside replacement's root is imported, deep. It takes
            // the place of the match and keeps replacement's tag and attributes, so replacement
            // must be valid and hold one.
            characteristic.getParentNode().replaceChild(copy.document.importNode(replacement.firstCharacteristic(null), true), characteristic);
        }
        return copy;
    }

    public String getParmValue(XmlDocument xmlDocument, String type, String name) {
        // Only plain parm children match, so a parm-query or a value already turned into
        // parm-error reads as null.
        Element parm = findParm(find(xmlDocument, type), name, "parm");
        return parm == null ? null : parm.getAttribute("value");
    }

    public String[] getQueryParmNames(XmlDocument xmlDocument, String type) {
        ArrayList<String> names = new ArrayList<String>();
        // Only the first matching characteristic is searched, and only its direct children.
        for (Element query : getChildren(find(xmlDocument, type), "parm-query")) {
            names.add(query.getAttribute("name"));
        }
        return names.toArray(new String[names.size()]);
    }

    public String setQueryResults(String[] names, String[] results) {
        XmlDocument copy = new XmlDocument(this.xmlDocument.toString());
        // Every element at any depth is searched, so the first parm-query in document order with
        // the given name is answered. names[i] pairs with results[i], so results must be at least
        // as long as names.
        NodeList queries = copy.document.getElementsByTagName("*");
        for (int i = 0; i < names.length; ++i) {
            for (int j = 0; j < queries.getLength(); ++j) {
                Element query = (Element)queries.item(j);
                // Here the name comparison is exact and case-sensitive, unlike findParm.
                if ("parm-query".equals(query.getLocalName()) && query.getAttribute("name").equals(names[i])) {
                    // The renamed element keeps its name attribute and gains value, so <parm-query
                    // name="Version"/> becomes <parm name="Version" value="..."/>.
                    rename(copy, query, "parm").setAttribute("value", results[i]);
                    break;
                }
            }
        }
        return copy.toString();
    }

    public XmlDocument setCharacteristicError(XmlDocument xmlDocument, String type, String error) {
        XmlDocument copy = new XmlDocument(xmlDocument.toString());
        Element characteristic = find(copy, type);
        if (characteristic != null) {
            // Only the tag changes; type, version and children stay. Because isCharacteristic
            // still matches the new tag, later finds on the copy still reach this element and what
            // is inside it.
            rename(copy, characteristic, "characteristic-error").setAttribute("desc", error);
        }
        return copy;
    }

    public String setParmError(XmlDocument xmlDocument, String type, String name, String value, String desc) {
        XmlDocument copy = new XmlDocument(xmlDocument.toString());
        // A parm-query can be marked as well as a parm. The error keeps its name and gets value
        // and desc.
        Element parm = findParm(find(copy, type), name, "parm", "parm-query");
        if (parm != null) {
            Element error = rename(copy, parm, "parm-error");
            error.setAttribute("value", value);
            error.setAttribute("desc", desc);
        }
        // When nothing matched, the text returned is just the reserialised document.
        return copy.toString();
    }

    public XmlDocument setVersion(String type, String version) {
        XmlDocument copy = new XmlDocument(this.xmlDocument.toString());
        Element characteristic = find(copy, type);
        if (characteristic != null) {
            characteristic.setAttribute("version", version);
        }
        return copy;
    }

    private String[] getTypes(Element parent) {
        ArrayList<String> types = new ArrayList<String>();
        for (Element child : this.getCharacteristics(parent)) {
            types.add(child.getAttribute("type"));
        }
        return types.toArray(new String[types.size()]);
    }

    // The characteristics directly inside parent, as the document walks them; none when parent is null.
    private ArrayList<Element> getCharacteristics(Element parent) {
        ArrayList<Element> characteristics = new ArrayList<Element>();
        // Direct children only: a characteristic nested one level deeper is not listed, and a
        // characteristic-error child counts.
        for (Node node = parent == null ? null : this.xmlDocument.firstCharacteristic(parent); node != null; node = this.xmlDocument.nextCharacteristic(node)) {
            characteristics.add((Element)node);
        }
        return characteristics;
    }

    private XmlDocument wrap(Element characteristic) {
        XmlDocument copy = new XmlDocument(this.xmlDocument.toString());
        Element root = copy.document.getDocumentElement();
        // Every child of the copied root is removed, text included, so only the root's tag and
        // attributes are left from the source.
        while (root.getFirstChild() != null) {
            root.removeChild(root.getFirstChild());
        }
        // The import copies characteristic deeply into the new document, and the element in the
        // source tree stays where it was.
        root.appendChild(copy.document.importNode(characteristic, true));
        return copy;
    }

    private static Element find(XmlDocument xmlDocument, String type) {
        // The scan is in document order, so when two characteristics share a type the outer or
        // earlier one wins.
        NodeList elements = xmlDocument.document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); ++i) {
            Node node = elements.item(i);
            if (xmlDocument.isCharacteristic(node) && xmlDocument.getType(node).equalsIgnoreCase(type)) {
                return (Element)node;
            }
        }
        return null;
    }

    // Parm names are compared as the service reads them: trimmed and ignoring case.
    private static Element findParm(Element characteristic, String name, String... kinds) {
        for (Element parm : getChildren(characteristic, kinds)) {
            if (parm.getAttribute("name").trim().equalsIgnoreCase(name.trim())) {
                return parm;
            }
        }
        return null;
    }

    private static ArrayList<Element> getChildren(Element parent, String... kinds) {
        ArrayList<Element> children = new ArrayList<Element>();
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // kinds are compared exactly with the local name, and comments and text nodes are
            // skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE && Arrays.asList(kinds).contains(child.getLocalName())) {
                children.add((Element)child);
            }
        }
        return children;
    }

    private static Element rename(XmlDocument xmlDocument, Element element, String name) {
        // The namespace, attributes and children stay. renameNode returns the node that is now in
        // the tree, so callers use that return value, not the argument.
        return (Element)xmlDocument.document.renameNode(element, element.getNamespaceURI(), name);
    }
}
