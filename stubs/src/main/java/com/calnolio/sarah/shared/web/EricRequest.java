// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.web;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.calnolio.http.client.Request;

import ln.base_util.Base64;
import ln.xml.LNElement;

/**
 * A request to the e-filing (ERiC) service: a command with parameters, posted as XML; the service
 * answers with its XML message Base64-coded in the element "ERIC_XML".
 */
public class EricRequest {

    private final String command;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public EricRequest(String command) {
        this.command = command;
    }

    public static EricRequest createGetVersionsRequest() {
        return new EricRequest("GET_VERSIONS");
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void setUserName(String userName) {
        setParameter("userName", userName);
    }

    public void setDatabaseName(String databaseName) {
        setParameter("databaseName", databaseName);
    }

    public void setSerialNumber(String serialNumber) {
        setParameter("serialNumber", serialNumber);
    }

    public Request createRequest(URI uri) {
        LNElement request = new LNElement("ERIC_REQUEST");
        request.setAttribute("command", command);
        parameters.forEach((name, value) -> request.setAttribute(name, value == null ? "" : value));
        return new Request(uri, request.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The XML message inside the service's answer; null where there is none. */
    public static LNElement getEricXMLFromHTTPMessage(String message) throws Base64.Base64FormatException {
        try {
            org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            org.w3c.dom.NodeList coded = root.getElementsByTagName("ERIC_XML");
            if (coded.getLength() == 0) {
                return null;
            }
            byte[] xml = Base64.decode(coded.item(0).getTextContent().trim());
            return new LNElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement());
        } catch (Base64.Base64FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
