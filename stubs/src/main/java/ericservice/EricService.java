// Stand-in for the tax authority's ERiC e-filing service (outside the host; not the real service): it answers
// the requests of com.calnolio.sarah.shared.web.EricRequest on this machine.
package ericservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Listens on the loopback address, on the port given at start, for the XML request element ERIC_REQUEST (its
 * command and parameters as attributes) and answers with an XML message, Base64 coded in the element ERIC_XML:
 * GET_VERSIONS lists the versions it was started with; VALIDATE checks the e-balance XBRL document of the
 * parameter "data"; TESTSEND and SEND check it, open the certificate with the password, keep the document in
 * the folder given at start under a transfer ticket and answer that ticket with a protocol (PDF). The answers
 * with findings, of a validation and of a transfer carry the document (xbrlData). A request
 * that is not understood (another command, a version not served) gets the HTTP status 400 and a text.
 * Start: {@code java -cp stubs/target/classes ericservice.EricService PORT FOLDER VERSION=DESCRIPTION...}
 */
public final class EricService {

    static final String XBRLI = "http://www.xbrl.org/2003/instance";
    /** Return codes: all well, faults in the document, no XML document, the certificate not opened. */
    static final int OK = 0, DOCUMENT_FAULTY = 1, NOT_XML = 2, CERTIFICATE_REFUSED = 3;

    private final Path folder;
    private final Map<String, String> versions;
    private int transfers;
    private HttpServer server;

    private EricService(Path folder, Map<String, String> versions) {
        this.folder = folder;
        this.versions = versions;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: EricService PORT FOLDER VERSION=DESCRIPTION...");
            System.exit(2);
        }
        Map<String, String> versions = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] version = args[i].split("=", 2);
            versions.put(version[0], version.length > 1 ? version[1] : "");
        }
        EricService service = start(Integer.parseInt(args[0]), Path.of(args[1]), versions);
        System.out.println("ERiC service at http://127.0.0.1:" + service.port() + "/eric, versions " + versions.keySet()
                + ", documents sent kept in " + Path.of(args[1]).toAbsolutePath());
    }

    /** Serves the versions given (version to description) on the loopback address; port 0 takes a free one. */
    public static EricService start(int port, Path folder, Map<String, String> versions) throws IOException {
        EricService service = new EricService(folder, versions);
        service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        service.server.createContext("/", service::handle);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            Element request = parse(exchange.getRequestBody().readAllBytes()).getDocumentElement();
            String message = answer(request);
            body = ("<ERIC_RESPONSE><ERIC_XML>" + base64(message.getBytes(StandardCharsets.UTF_8)) + "</ERIC_XML></ERIC_RESPONSE>")
                    .getBytes(StandardCharsets.UTF_8);
        } catch (SAXException e) {
            status = 400;
            body = ("Die Anfrage ist kein ERiC-Auftrag: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            status = 400;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(Element request) throws IOException {
        String command = request.getAttribute("command");
        if (command.equals("GET_VERSIONS")) {
            Document answer = newDocument();
            Element list = (Element) answer.appendChild(answer.createElement("ERIC_VERSIONS"));
            versions.forEach((version, description) -> {
                Element available = (Element) list.appendChild(answer.createElement("AVAILABLE_ERIC_VERSION"));
                available.setAttribute("version", version);
                available.setAttribute("description", description);
            });
            return toXml(answer);
        }
        if (!List.of("VALIDATE", "TESTSEND", "SEND").contains(command)) {
            throw new IllegalArgumentException("Unbekannter ERiC-Auftrag '" + command + "'.");
        }
        String version = request.getAttribute("version");
        if (!versions.containsKey(version)) {
            throw new IllegalArgumentException("Die ERiC-Version '" + version + "' wird von diesem Service nicht angeboten.");
        }
        return process(request, command, version);
    }

    /** Validation, and for a (test) sending the certificate and the keeping of the document. */
    private String process(Element request, String command, String version) throws IOException {
        boolean sending = !command.equals("VALIDATE");
        List<String> log = new ArrayList<>();
        log.add("ERiC " + version + ": " + command + " f\u00fcr '" + request.getAttribute("dataSupplier") + "'");
        log.add("Benutzer " + request.getAttribute("userName") + ", Datenbank " + request.getAttribute("databaseName"));
        byte[] data = Base64.getMimeDecoder().decode(request.getAttribute("data"));
        Document document;
        try {
            document = parse(data);
        } catch (SAXException e) {
            String fault = "Die Daten sind kein wohlgeformtes XML: " + e.getMessage();
            log.add(fault);
            return result(NOT_XML, fault, null, null, null, log);
        }
        List<String[]> errors = new ArrayList<>();
        // Only these few structural checks run here, whereas ERiC checks the e-balance data
        // against the full taxonomy and its plausibility rules, so a document that passes here may
        // still be refused there.
        check(document, sending, errors, log);
        errors.forEach(error -> log.add("Fehler " + error[6] + " (" + error[1] + "): " + error[8]));
        if (!errors.isEmpty()) {
            return result(DOCUMENT_FAULTY, errors.size() + " Fehler in den Daten.", validation(errors, version), data, null, log);
        }
        if (!sending) {
            log.add("Die Daten sind g\u00fcltig.");
            return result(OK, "Die Daten sind g\u00fcltig.", null, data, null, log);
        }
        String subject;
        try {
            subject = openCertificate(request.getAttribute("certificate"), request.getAttribute("password"));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            log.add("Das Zertifikat wurde nicht ge\u00f6ffnet: " + e.getMessage());
            return result(CERTIFICATE_REFUSED, "Das Zertifikat konnte mit dem Kennwort nicht ge\u00f6ffnet werden.", null, null, null, log);
        }
        // The transfer ticket is made up here from the clock and a counter, whereas with ERiC the
        // ticket comes back from the ELSTER servers after a transfer.
        String ticket = (command.equals("SEND") ? "E" : "T") + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + "-" + (++transfers);
        Files.createDirectories(folder);
        // The document is only written to the folder and is never transmitted, whereas ERiC sends
        // the data to the tax authority's ELSTER servers.
        Path kept = Files.write(folder.resolve(ticket + ".xml"), data);
        log.add("Zertifikat: " + subject);
        log.add((command.equals("SEND") ? "Gesendet" : "Testversand") + " mit dem Transferticket " + ticket);
        System.out.println(log.get(log.size() - 1) + ": " + kept.toAbsolutePath());
        return result(OK, log.get(log.size() - 1) + ".", null, data, protocol(log), log);
    }

    /** What the e-balance data must hold that the document's writer puts in; errors as the nine columns of a finding. */
    private static void check(Document document, boolean sending, List<String[]> errors, List<String> log) {
        Element root = document.getDocumentElement();
        String ticket = text(root, "NutzdatenTicket");
        if (!root.getLocalName().equals("DatenTeil") || ticket.isEmpty()) {
            error(errors, ticket, root.getLocalName(), "Nutzdaten", "Das Dokument ist kein Datenteil mit Nutzdatenticket.");
        }
        if (text(root, "DatenLieferant").isEmpty()) {
            error(errors, ticket, "DatenLieferant", "Nutzdaten", "Der Datenlieferant fehlt.");
        }
        if (sending && !text(root, "Empfaenger").matches("\\d{4}")) {
            error(errors, ticket, "Empfaenger", "Nutzdaten", "Die Bundesfinanzamtsnummer (vier Ziffern) des Empf\u00e4ngers fehlt.");
        }
        NodeList xbrls = root.getElementsByTagNameNS(XBRLI, "xbrl");
        if (xbrls.getLength() == 0) {
            error(errors, ticket, "xbrli:xbrl", "XBRL", "Das Dokument enth\u00e4lt keine XBRL-Daten.");
            return;
        }
        Element xbrl = (Element) xbrls.item(0);
        Set<String> contexts = new HashSet<>();
        Set<String> taxNumbers = new HashSet<>();
        LocalDate begin = null;
        LocalDate end = null;
        boolean durations = false;
        for (Element context : elements(xbrl, XBRLI, "context")) {
            String id = context.getAttribute("id");
            contexts.add(id);
            taxNumbers.add(text(context, "identifier"));
            try {
                if (!text(context, "instant").isEmpty()) {
                    LocalDate.parse(text(context, "instant"));
                    continue;
                }
                LocalDate from = LocalDate.parse(text(context, "startDate"));
                LocalDate to = LocalDate.parse(text(context, "endDate"));
                durations = true;
                if (to.isBefore(from) || !to.isBefore(from.plusYears(1))) {
                    error(errors, ticket, "xbrli:context " + id, "Geschaeftsjahr", "Das Gesch\u00e4ftsjahr " + from + " bis " + to
                            + " ist l\u00e4nger als zw\u00f6lf Monate oder endet vor seinem Beginn.");
                } else if (end == null || to.isAfter(end)) {
                    begin = from;
                    end = to;
                }
            } catch (DateTimeParseException e) {
                error(errors, ticket, "xbrli:context " + id, "Zeitraum", "Kein Tag: '" + e.getParsedString() + "'.");
            }
        }
        if (!durations) {
            error(errors, ticket, "xbrli:period", "Geschaeftsjahr", "Das Dokument nennt kein Gesch\u00e4ftsjahr.");
        } else if (end != null && !text(root, "stichtag").equals(end.format(DateTimeFormatter.BASIC_ISO_DATE))) {
            error(errors, ticket, "ebilanz:stichtag", "Stichtag", "Der Stichtag '" + text(root, "stichtag")
                    + "' ist nicht das Ende des Gesch\u00e4ftsjahres " + end + ".");
        }
        for (String taxNumber : taxNumbers) {
            if (!taxNumber.matches("\\d{13}")) {
                error(errors, ticket, "xbrli:identifier", "Steuernummer", "Die Steuernummer '" + taxNumber + "' hat nicht 13 Ziffern.");
            }
        }
        Set<String> units = new HashSet<>();
        elements(xbrl, XBRLI, "unit").forEach(unit -> units.add(unit.getAttribute("id")));
        int facts = 0;
        for (Element fact : elements(xbrl, "*", "*")) {
            if (!fact.hasAttribute("contextRef")) {
                continue;
            }
            facts++;
            String field = fact.getTagName();
            if (!contexts.contains(fact.getAttribute("contextRef"))) {
                error(errors, ticket, field, "Kontext", "Der Kontext '" + fact.getAttribute("contextRef") + "' fehlt.");
            }
            if (fact.hasAttribute("unitRef") && !"true".equals(fact.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                if (!units.contains(fact.getAttribute("unitRef"))) {
                    error(errors, ticket, field, "Einheit", "Die Einheit '" + fact.getAttribute("unitRef") + "' fehlt.");
                }
                try {
                    new BigDecimal(fact.getTextContent().trim());
                } catch (NumberFormatException e) {
                    error(errors, ticket, field, "Betrag", "Kein Betrag: '" + fact.getTextContent().trim() + "'.");
                }
            }
        }
        if (facts == 0) {
            error(errors, ticket, "xbrli:xbrl", "Werte", "Das Dokument enth\u00e4lt keine Werte.");
        }
        log.add("Datenlieferant " + text(root, "DatenLieferant") + ", Gesch\u00e4ftsjahr " + begin + " bis " + end + ", Steuernummer "
                + String.join(", ", taxNumbers));
        log.add(facts + " Werte in " + contexts.size() + " Kontexten gepr\u00fcft, " + errors.size() + " Fehler");
    }

    private static void error(List<String[]> errors, String ticket, String field, String rule, String text) {
        errors.add(new String[]{ticket, field, "", "", "", String.valueOf(errors.size() + 1), rule, rule.toUpperCase() + "-" + (errors.size() + 1), text});
    }

    /**
     * The findings as the client reads them for the version: from ERiC 18 on as XML, an element
     * FehlerRegelpruefung each, before that as a list of the nine columns, separated by '|'.
     */
    private static String validation(List<String[]> errors, String version) {
        String[] columns = {"Nutzdatenticket", "Feldidentifikator", "Untersachbereich", "Mehrfachzeilenindex", "LfdNrVordruck", "ID",
                "RegelName", "FachlicheFehlerId", "Text"};
        Matcher major = Pattern.compile("^(\\d+)\\.").matcher(version);
        if (major.find() && Integer.parseInt(major.group(1)) <= 17) {
            List<String> values = new ArrayList<>();
            errors.forEach(error -> List.of(error).forEach(value -> values.add(value.replace('|', '/'))));
            return String.join("|", values);
        }
        Document findings = newDocument();
        Element list = (Element) findings.appendChild(findings.createElement("Pruefergebnis"));
        for (String[] error : errors) {
            Element finding = (Element) list.appendChild(findings.createElement("FehlerRegelpruefung"));
            for (int i = 0; i < columns.length; i++) {
                finding.appendChild(findings.createElement(columns[i])).setTextContent(error[i]);
            }
        }
        return toXml(findings);
    }

    /** The subject of the certificate in the PKCS#12 file (Base64), opened with the password; it must be valid today. */
    private static String openCertificate(String certificate, String password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certificate)), password.toCharArray());
        for (String alias : Collections.list(store.aliases())) {
            if (store.getCertificate(alias) instanceof X509Certificate x509) {
                x509.checkValidity();
                return x509.getSubjectX500Principal().getName();
            }
        }
        throw new GeneralSecurityException("Die Datei enth\u00e4lt kein Zertifikat.");
    }

    /** The answer to a validation or sending, its log in the client's charset. */
    private static String result(int code, String message, String validation, byte[] xbrlData, byte[] protocol, List<String> log) {
        Document answer = newDocument();
        Element result = (Element) answer.appendChild(answer.createElement("ERIC_RESULT"));
        result.setAttribute("ericReturnCode", String.valueOf(code));
        result.setAttribute("returnMessage", message);
        if (validation != null) {
            result.setAttribute("validation", validation);
        }
        if (xbrlData != null) {
            result.setAttribute("xbrlData", base64(xbrlData));
        }
        if (protocol != null) {
            result.setAttribute("protocol", base64(protocol));
        }
        result.setAttribute("ericLog", base64(String.join("\n", log).getBytes(Charset.defaultCharset())));
        return toXml(answer);
    }

    /** The protocol of a sending: a one-page PDF with the lines of the log. */
    private static byte[] protocol(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 50 800 Td 14 TL (\u00dcbertragungsprotokoll) Tj");
        lines.forEach(line -> text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '"));
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            pdf.writeBytes(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = pdf.size();
        pdf.writeBytes((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        return pdf.toByteArray();
    }

    private static String text(Element parent, String localName) {
        NodeList found = parent.getElementsByTagNameNS("*", localName);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    private static List<Element> elements(Element parent, String namespace, String localName) {
        NodeList found = parent.getElementsByTagNameNS(namespace, localName);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < found.getLength(); i++) {
            elements.add((Element) found.item(i));
        }
        return elements;
    }

    private static Document parse(byte[] xml) throws SAXException, IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            return builder.parse(new ByteArrayInputStream(xml));
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toXml(Document document) {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (javax.xml.transform.TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
