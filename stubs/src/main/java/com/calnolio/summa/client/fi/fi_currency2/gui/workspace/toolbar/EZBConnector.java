// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.fi.fi_currency2.gui.workspace.toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.http.client.ClientException;
import com.calnolio.lisa.time.MonthRange;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;

/**
 * Reads the central bank's reference rates from the source that the setting calnolio.ezbService
 * (a system property) names: an http(s) or file URL of a CSV in the bank's historical form, a
 * header "Date,USD,JPY,..." and one line per day "2024-01-31,1.0837,159.34,...".
 */
public class EZBConnector {

    public static final String SETTING = "calnolio.ezbService";
    public static final UIText EZB_PROXY_ERROR_MESSAGE = UIText.DE("Die Wechselkurse der Europ\u00e4ischen Zentralbank konnten nicht abgerufen werden. Pr\u00fcfen Sie ggf. die Proxy-Einstellungen.");

    private final UIContext context;

    public EZBConnector(UIContext context) {
        this.context = context;
    }

    /** Shows the source; the next free row. */
    public int fillLayout(FormLayout layout, int row) {
        layout.add(0, row, LNLabel.createCaption(UIText.DE("Quelle:")), FormAlignment.LABEL_WEST);
        layout.add(1, row, new LNLabel(Text.safeValueOf(System.getProperty(SETTING, ""))));
        return row + 1;
    }

    /** The days of the source (the caller keeps those of the period). */
    public Iterator<CSVLineContainer> getResult(MonthRange period) throws ClientException, URISyntaxException, IOException {
        String source = System.getProperty(SETTING);
        if (source == null || source.isBlank()) {
            throw new IOException("Es ist keine Quelle f\u00fcr die Wechselkurse eingestellt (" + SETTING + ").");
        }
        URI uri = new URI(source);
        List<CSVLineContainer> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(uri), StandardCharsets.UTF_8))) {
            String[] header = null;
            int number = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                number++;
                if (line.isBlank()) {
                    continue;
                }
                String[] fields = line.split(",", -1);
                if (header == null) {
                    header = fields;
                    continue;
                }
                Map<String, String> rates = new LinkedHashMap<>();
                for (int i = 1; i < fields.length && i < header.length; i++) {
                    String rate = fields[i].trim();
                    if (!rate.isEmpty() && !rate.equals("N/A") && !header[i].isBlank()) {
                        rates.put(header[i].trim(), rate);
                    }
                }
                LocalDate day;
                try {
                    day = LocalDate.parse(fields[0].trim());
                } catch (DateTimeParseException e) {
                    throw new IOException("Die Datei " + uri + " ist nicht lesbar: Zeile " + number + " beginnt nicht mit einem Tag ('" + fields[0].trim() + "').", e);
                }
                lines.add(new CSVLineContainer(Date.valueOf(day.getYear(), day.getMonthValue(), day.getDayOfMonth()), rates));
            }
        }
        return lines.iterator();
    }

    private static InputStream open(URI uri) throws ClientException, IOException {
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return uri.toURL().openStream();
        }
        try {
            HttpResponse<InputStream> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).GET().build(), HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() >= 400) {
                throw new IOException("HTTP " + response.statusCode() + ": " + uri);
            }
            return response.body();
        } catch (IOException | IllegalArgumentException e) {
            if (e.getMessage() != null && e.getMessage().startsWith("HTTP ")) {
                throw (IOException) e;
            }
            throw new ClientException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClientException(e);
        }
    }

    /** One day of rates: currency to rate. */
    public static final class CSVLineContainer {

        private final Date day;
        private final Map<String, String> data;

        CSVLineContainer(Date day, Map<String, String> data) {
            this.day = day;
            this.data = data;
        }

        public Date getDay() {
            return day;
        }

        public Map<String, String> getData() {
            return data;
        }
    }
}
