// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.web;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.calnolio.http.client.Request;

import ln.base_data.i18n.UIText;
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

    /** What a request asks the service for. */
    public enum Type {
        GET_VERSIONS(UIText.DE("Versionen abfragen"), UIText.DE("Die Versionen wurden abgefragt."), UIText.DE("Die Versionen konnten nicht abgefragt werden.")),
        VALIDATE(UIText.DE("Validieren"), UIText.DE("Die Daten wurden erfolgreich validiert."), UIText.DE("Die Validierung der Daten ist fehlgeschlagen.")),
        TESTSEND(UIText.DE("Testversand"), UIText.DE("Der Testversand wurde erfolgreich durchgef\u00fchrt."), UIText.DE("Der Testversand ist fehlgeschlagen.")),
        SEND(UIText.DE("Senden"), UIText.DE("Die Daten wurden erfolgreich gesendet."), UIText.DE("Das Senden der Daten ist fehlgeschlagen."));

        private final UIText text;
        private final UIText successfulMessage;
        private final UIText failedMessage;

        Type(UIText text, UIText successfulMessage, UIText failedMessage) {
            this.text = text;
            this.successfulMessage = successfulMessage;
            this.failedMessage = failedMessage;
        }

        public UIText getText() {
            return text;
        }

        public UIText getProcessSuccessfulMessage() {
            return successfulMessage;
        }

        public UIText getProcessFailedMessage() {
            return failedMessage;
        }
    }

    private String version;

    private static EricRequest create(Type type, String version) {
        EricRequest request = new EricRequest(type.name());
        request.version = version;
        request.setParameter("version", version);
        return request;
    }

    public static EricRequest createValidateRequest(String version) {
        return create(Type.VALIDATE, version);
    }

    public static EricRequest createTestRequest(String version) {
        return create(Type.TESTSEND, version);
    }

    public static EricRequest createSendRequest(String version) {
        return create(Type.SEND, version);
    }

    public Type getType() {
        return Type.valueOf(command);
    }

    /** The ERiC version the request is for; null for a request of the versions. */
    public String getVersion() {
        return version;
    }

    /** The certificate file, Base64 coded. */
    public void setCertificate(byte[] certificate) {
        setParameter("certificate", certificate == null ? null : new String(certificate, StandardCharsets.US_ASCII));
    }

    public void setPassword(String password) {
        setParameter("password", password);
    }

    /** The XBRL document, Base64 coded. */
    public void setData(byte[] data) {
        setParameter("data", data == null ? null : new String(data, StandardCharsets.US_ASCII));
    }

    public void setDataSupplier(String dataSupplier) {
        setParameter("dataSupplier", dataSupplier);
    }
}
