/*
 * Sends ERiC requests over a configured HTTP proxy in one of two ways: interactively with a
 * please-wait dialog and error dialogs, or silently with exceptions left to the caller. Both entry
 * points first stamp the request with the session's user name, database name and license serial
 * through applyCredentials. They then pick the LN or web proxy configuration from the client
 * config, build the request for the given URL and wait for the answer with the default connect
 * timeout.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.proxy.WebProxyDialogCreator;
import com.calnolio.sarah.shared.web.EricRequest;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

final class EricRequestSender {

	/**
	 * Message shown when a connection fails while the web proxy, not the LN proxy, is in use.
	 */
	static final UIText connectionErrorText = UIText.DE(
			"Es konnte keine Verbindung zum ERiC-Service hergestellt werden. Prüfen Sie ggf. die Proxy-Einstellungen.");

	private EricRequestSender() {
		// Static-only holder; the constructor throws so no instance can be made.
		throw new IllegalStateException("not meant to be used");
	}

	/**
	 * Sends the eric request while showing a please wait dialog and shows errors
	 * if they occur. If the response is an error response, shows it, closes the
	 * response and returns null.
	 */
	static Response sendRequestWithProgress(EricRequest request, @NotNull Data virtualTitle, final String url,
			final boolean useLnProxy, @NotNull Data sendErrorTitle, final UIContext context, ParameterContributor parameterContributor) {
		applyCredentials(request);
		// A one-element array carries the response out of the lambda, because a lambda can't
		// assign a local variable; it stays null when the contributor aborts or sending throws.
		final Response[] responses = new Response[1];
		PleaseWaitFactory.showDialog(context, virtualTitle, () -> {
			try {
				// A null contributor means no extra parameters; a contributor returning false
				// cancels the send without any message, leaving the result null.
				if (!(parameterContributor == null || parameterContributor.addParameterToEricRequest(request))) {
					return;
				}
				final ProxyConfig proxyConfig = useLnProxy
						? SarahClientConfig.getSarahClientConfigInstance().getLnProxyConfig()
						: SarahClientConfig.getSarahClientConfigInstance().getWebProxyConfig();
				responses[0] = request.createRequest(new URI(url)).proxy(proxyConfig.toProxySettings())
						.connectTimeout(Timeouts.DEFAULT_TIMEOUT).sendAndWait();
			} catch (ClientException e) {
				// Web-proxy failures get the shared connection message, while LN-proxy failures
				// name the URL instead.
				if (!useLnProxy) {
					WebProxyDialogCreator.showErrorWithAppendedProxyLink(context, sendErrorTitle, connectionErrorText, e);
				} else {
					LNExceptionDialogCreator.newDialog(context).withTitle(sendErrorTitle).withMessage(
							UIText.textDE("Fehler beim Verbinden zum Server '%1'").param("%1", Text.safeValueOf(url))
									.build()).withThrowable(e).show();
				}
			} catch (URISyntaxException e) {
				// Reached when new URI can't parse the given url.
				LNExceptionDialogCreator.newDialog(context).withTitle(sendErrorTitle)
						.withMessage(UIText.DE("Bitte geben Sie ein Protokoll für den ERiC-Service an!")).withThrowable(e)
						.show();
			}
		}, null);
		final Response response = responses[0];
		// An error status is not handed back: the body is read as UTF-8, turned into a text block,
		// logged and shown, and try-with-resources closes the response, so the caller gets null
		// just as for a failed send.
		if (response != null && response.status().isError()) {
			try (final Response errorResponse = response) {
				UITextBlock error = GermanStringToDataLegacy
						.getCascadingUITextBlock(response.bodyAsString(StandardCharsets.UTF_8));
				Logger.fatal(error);
				LNOptionPane.showErrorMessage(context.getXWindow(), sendErrorTitle, error);
			} catch (IOException e) {
				Logger.fatal(e);
			}
			return null;
		}
		return response;
	}

	/**
	 * Sends the request without showing errors. Further parameters may be set on
	 * the request before calling this method.
	 */
	static Response sendRequest(EricRequest request, final String url, final boolean useLnProxy)
			throws URISyntaxException, ClientException {
		// Unlike sendRequestWithProgress, URI and client failures propagate to the caller, and an
		// error status is returned as it is.
		applyCredentials(request);
		final ProxyConfig proxyConfig = useLnProxy ? SarahClientConfig.getSarahClientConfigInstance().getLnProxyConfig()
				: SarahClientConfig.getSarahClientConfigInstance().getWebProxyConfig();
		return request.createRequest(new URI(url)).proxy(proxyConfig.toProxySettings())
				.connectTimeout(Timeouts.DEFAULT_TIMEOUT).sendAndWait();
	}

	/**
	 * Adds current credentials
	 */
	private static void applyCredentials(EricRequest request) {
		request.setUserName(getSessionBridge().getUserName());
		request.setDatabaseName(getSessionBridge().getModelKey().toString());
		request.setSerialNumber(getSessionBridge().getLicense().getSerialID().stringValue());
	}

	/**
	 * @return the current access bridge
	 */
	private static SarahAccessBridge getSessionBridge() {
		// Fetches the bridge inside doPrivileged; applyCredentials calls this three times, once
		// per value.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) () -> {
			return SarahAccessBridge.getInstance();
		});
	}

	/**
	 * Hook for adding request parameters inside the please-wait dialog; returning false stops the
	 * send.
	 */
	interface ParameterContributor {
		boolean addParameterToEricRequest(EricRequest request);
	}
}
