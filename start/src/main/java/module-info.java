/**
 * The start: does the host's part for the plug-in modules and opens the host window.
 */
module start {
    requires java.desktop;
    // the host's DynamicCompiler hands Java sources on to javax.tools
    requires java.compiler;
    // the host's HTTP client (the ERiC service, the central bank's rates) is the JDK's
    requires java.net.http;
    requires ln.base_data;
    requires lib.platform;
    requires lib.app_repository_shared;
    requires lib.grouprep1_shared;
    requires lib.app_repository_imdb;
    requires lib.app_repository_servlet;
    requires lib.app_repository_client;
    requires lib.grouprep1_imdb;
    requires lib.grouprep1_servlet;

    uses com.calnolio.summa.database.model.report.ModelOverviewColumnValuesProvider;
    uses com.calnolio.sarah.database.service.XMLImportProviderService;
    uses com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.ElementUserProviderService;
    requires lib.grouprep1_client;
    uses com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
    uses com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService;
    uses com.calnolio.summa.servlet.model.structureio.columnhandler.ColumnHandlerProviderService;
    uses com.calnolio.summa.servlet.model.structureio.columnhandler.AdditionalFactsExecutorProviderService;
    uses com.calnolio.summa.servlet.model.structureio.columnhandler.StructureColumnHandlerColumnProviderService;
    uses com.calnolio.summa.servlet.model.structureio.columnhandler.ReadStructureElementHandlerProviderService;
    uses com.calnolio.summa.servlet.communication.imdb.servlet.misc.StatisticsProviderService;
}
