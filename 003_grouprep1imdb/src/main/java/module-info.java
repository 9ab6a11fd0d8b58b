/**
 * Declares the module, opening it fully to reflection and requiring the base, imdb, XML,
 * data-model and server modules it builds on. It exports the main package and its events package.
 * It also registers implementations for five services: sub-model roots, element users, XML import,
 * model overview columns and node meta info.
 */
open module lib.grouprep1_imdb {
	requires ln.base_util;
	requires sarah_database;
	requires ln.imdb;
	requires dom;
	requires summa_shared;
	requires annotations;
	requires org.eclipse.collections.api;
	requires org.eclipse.collections.impl;
	requires ln.base_reflection;
	requires jdk.unsupported;
	requires ln.base_lang;
	requires ln.base_data;
	requires summa_database;
	requires ln.base_io_old;
	requires sarah_server;
	requires _vm;
	requires lib.grouprep1_shared;
	requires ln.xml;
	requires ln.base_log;
	requires sarah_shared;
	requires ln.modeling;
	requires identifiable_database;
	requires identifiable_server;
	requires identifiable_shared;
	requires changeevent_server;
	requires changeevent_database;
	requires com.calnolio.base;
	requires user_shared;
	requires user_database;
	requires ln.application;
	requires ln.deprecated_collection;
	exports com.calnolio.lib.grouprep1_imdb.events;
	exports com.calnolio.lib.grouprep1_imdb;
	// Each provides clause lets ServiceLoader lookups of the named interface find the given class.
	provides com.calnolio.sarah.database.model.spi.SubModelRootProviderService with com.calnolio.lib.grouprep1_imdb.TaxonomySubModelProviderService;
	provides com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.ElementUserProviderService with com.calnolio.lib.grouprep1_imdb.GroupReport1ElementUserProviderService;
	provides com.calnolio.sarah.database.service.XMLImportProviderService with com.calnolio.lib.grouprep1_imdb.legacy.GroupReport1XMLImportProviderService;
	provides com.calnolio.summa.database.model.report.ModelOverviewColumnValuesProvider with com.calnolio.lib.grouprep1_imdb.GroupReportModelOverviewColumnProvider;
	provides com.calnolio.sarah.database.model.nodetype.NodeMetaInfoService with com.calnolio.lib.grouprep1_imdb.service.GroupReportNodeMetaInfoService;
}
