/**
 * The start: does the host's part for the plug-in modules and opens the host window.
 */
module start {
    requires java.desktop;
    requires ln.base_data;
    requires lib.platform;
    requires lib.app_repository_shared;
    requires lib.grouprep1_shared;
    requires lib.grouprep1_imdb;

    uses com.calnolio.summa.database.model.report.ModelOverviewColumnValuesProvider;
    uses com.calnolio.sarah.database.service.XMLImportProviderService;
    uses com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.ElementUserProviderService;
}
