// Stand-in for the host platform: only what this project calls.
package ln.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An XML element: wraps an org.w3c.dom element. */
public class LNElement {

    private final Element element;

    public LNElement(String name) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            element = document.createElement(name);
            document.appendChild(element);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private LNElement(Element element) {
        this.element = element;
    }

    public void setAttribute(String name, String value) {
        element.setAttribute(name, value);
    }

    /** The attribute's value, null when it is missing. */
    String attribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public void addChild(LNElement child) {
        element.appendChild(element.getOwnerDocument().importNode(child.element, true));
    }

    /** The direct child elements with this name, in document order. */
    public List<?> getChildren(String name) {
        List<LNElement> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) {
                result.add(new LNElement((Element) node));
            }
        }
        return result;
    }
}
