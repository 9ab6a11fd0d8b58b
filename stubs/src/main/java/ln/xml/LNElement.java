// Stand-in for the host platform: only what this project calls.
package ln.xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An XML element over an org.w3c.dom element. */
public class LNElement {

    private final Element element;

    public LNElement(String name) {
        try {
            this.element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(name);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public LNElement(Element element) {
        this.element = element;
    }

    public String getName() {
        return element.getTagName();
    }

    public void setAttribute(String name, String value) {
        element.setAttribute(name, value);
    }

    /** The attribute's value, null where it is missing. */
    public String getValue(String attributeName) {
        return element.hasAttribute(attributeName) ? element.getAttribute(attributeName) : null;
    }

    /** The element's text. */
    public String getValue() {
        return element.getTextContent();
    }

    public void addChild(LNElement child) {
        element.appendChild(element.getOwnerDocument().adoptNode(child.element));
    }

    public List<LNElement> getChildren() {
        return getChildren(null);
    }

    public List<LNElement> getChildren(String name) {
        List<LNElement> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
                children.add(new LNElement((Element) node));
            }
        }
        return children;
    }

    /** The first child with this name, null where there is none. */
    public LNElement getChild(String name) {
        List<LNElement> children = getChildren(name);
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    public String toString() {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            return "<" + getName() + ">";
        }
    }

    /** The attribute's value, null where it is missing. */
    public String getAttribute(String attributeName) {
        return getValue(attributeName);
    }
}
