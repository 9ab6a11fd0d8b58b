/*
 * Registers this module's servlet implementations with the server framework. getAccessCreators
 * maps a key, taken from each shared servlet interface through getServletKey, to a constructor
 * reference for the class that implements it. The framework loads this class as a
 * ServletsProviderService, as the module descriptor declares. Each call builds a new map, so a
 * caller may keep or change the returned map without affecting later calls.
 */
package com.calnolio.lib.grouprep1_servlet;

import com.calnolio.lib.grouprep1_servlet.misc.CreateFilledDataFileDebugServletImpl;
import com.calnolio.lib.grouprep1_servlet.misc.GroupReport1ValuesServletImpl;
import com.calnolio.lib.grouprep1_servlet.misc.InstanceDocumentCollectionServletImpl;
import com.calnolio.lib.grouprep1_servlet.misc.InstanceDocumentEditorServletImpl;
import com.calnolio.lib.grouprep1_servlet.misc.ReportBookWriteFactsServletImpl;
import com.calnolio.lib.grouprep1_servlet.misc.TaxonomyConfigurationServletImpl;
import com.calnolio.lib.grouprep1_servlet.misc.TaxonomyElementUploadServletImpl;
import com.calnolio.lib.grouprep1_servlet.plain.ReportBookWriteFactsPlainServletImpl;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.CreateFilledDataFileDebugServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.GroupReport1ValuesServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.TaxonomyElementUploadServlet;
import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahTaxonomyConfigurationViewConfigServlet;
import com.calnolio.summa.shared.communication.servlet.imdb.ReportBookWriteFactsServlet;
import com.calnolio.summa.shared.communication.servlet.imdb.TaxonomyConfigurationServlet;
import com.calnolio.summa.shared.communication.servlet.plain.ReportBookWriteFactsPlainServlet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GroupReport1ServletProviderService implements ServletsProviderService
{
	@Override
	@NotNull
	public Map<Integer, AccessCreator<ServerServlet>> getAccessCreators()
	{
		// In this HashMap, a second put under an equal key replaces the first entry. That happens
		// for TaxonomyElementUploadServlet below: both puts store the same constructor reference,
		// so one entry remains.
		Map<Integer, AccessCreator<ServerServlet>> map = new HashMap<>();

		map.put(getServletKey(InstanceDocumentCollectionServlet.class), InstanceDocumentCollectionServletImpl::new);

		// The plain and IMDB variants of the report-book fact writer are registered under separate
		// keys, each for its own interface.
		map.put(getServletKey(ReportBookWriteFactsPlainServlet.class), ReportBookWriteFactsPlainServletImpl::new);
		map.put(getServletKey(ReportBookWriteFactsServlet.class), ReportBookWriteFactsServletImpl::new);

		map.put(getServletKey(TaxonomyElementUploadServlet.class), TaxonomyElementUploadServletImpl::new);
		// TaxonomyConfigurationServletImpl serves two interfaces. This key and the view-config key
		// on the next line each hold their own constructor reference, and every call of either
		// creator builds a new instance.
		map.put(getServletKey(TaxonomyConfigurationServlet.class), TaxonomyConfigurationServletImpl::new);
        map.put(getServletKey(SarahTaxonomyConfigurationViewConfigServlet.class), TaxonomyConfigurationServletImpl::new);

		map.put(getServletKey(InstanceDocumentEditorServlet.class), InstanceDocumentEditorServletImpl::new);
		map.put(getServletKey(TaxonomyElementUploadServlet.class), TaxonomyElementUploadServletImpl::new);
		map.put(getServletKey(GroupReport1ValuesServlet.class), GroupReport1ValuesServletImpl::new);
		map.put(getServletKey(CreateFilledDataFileDebugServlet.class), CreateFilledDataFileDebugServletImpl::new);
		
		return map;
	}
}
