/**
 * Declares the group reporting servlet module: the modules it reads, the packages it exports and
 * the services it registers. As an open module, all its packages are open to reflection at run
 * time.
 */
open module lib.grouprep1_servlet {
	requires lib.grouprep1_imdb;
	requires lib.grouprep1_shared;
	requires sarah_shared;
	requires sarah_database;
	requires sarah_servlet;
	requires sarah_server;
	
	requires summa_shared;
	requires summa_database;
	requires summa_servlet;

	requires user_shared;
	requires user_database;
	
	requires identifiable_shared;
 	requires identifiable_database;
 	requires identifiable_server;
 	
 	requires ln.base_data;
	requires ln.base_util;
	requires ln.imdb;
	requires ln.xml;
	requires ln.modeling;
	
	requires annotations;
	requires _vm;
	requires dom;
	requires org.eclipse.collections.impl;
	
	// Only these two packages are readable by other modules at compile time. The generators and
	// misc packages stay internal, though they remain open to reflection.
	exports com.calnolio.lib.grouprep1_servlet;
	exports com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;
	
	// Declares that this module looks up NodeID implementations through ServiceLoader.
	uses ln.modeling.node.NodeID;
	
	// Each provides clause registers an implementation with java.util.ServiceLoader, and a using
	// module finds it by the service interface. The servlet, data-model-generator and statistics
	// providers shown above are among those listed here.
	provides com.calnolio.summa.servlet.model.structureio.columnhandler.AdditionalFactsExecutorProviderService with com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler.GroupReport1FactsExecutorProviderService;
	provides com.calnolio.summa.servlet.model.structureio.columnhandler.ReadStructureElementHandlerProviderService with com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler.GroupReport1ReadStructureElementHandlerProviderService;
	provides com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService with com.calnolio.lib.grouprep1_servlet.generators.GroupReport1DataModelGeneratorProviderService;	
	provides com.calnolio.summa.servlet.model.structureio.columnhandler.StructureColumnHandlerColumnProviderService with com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler.GroupReport1StructureColumnCreatorProviderService;
	provides com.calnolio.sarah.server.communication.framework.service.ServletsProviderService with com.calnolio.lib.grouprep1_servlet.GroupReport1ServletProviderService;
	provides com.calnolio.summa.servlet.model.structureio.columnhandler.ColumnHandlerProviderService with com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler.GroupReport1ColumnHandlerProviderService;
	provides com.calnolio.summa.servlet.communication.imdb.servlet.misc.StatisticsProviderService with com.calnolio.lib.grouprep1_servlet.GroupReportStatisticsProviderService;
}
