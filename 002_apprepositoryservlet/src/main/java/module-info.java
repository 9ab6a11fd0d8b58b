/**
 * Declares the servlet module and opens all its packages for reflective access. It lists the
 * modules it reads and provides RepositoryServletsProviderService as a ServletsProviderService for
 * ServiceLoader discovery.
 */
open module lib.app_repository_servlet {
	requires ln.base_data;
	requires sarah_database;
	requires ln.imdb;
	requires lib.app_repository_shared;
	requires app.designer;
	requires sarah_server;
	requires sarah_servlet;
	requires _vm;
	requires summa_shared;
	requires annotations;
	requires lib.app_repository_imdb;
	requires sarah_shared;
	requires identifiable_database;
	requires identifiable_server;
	requires identifiable_shared;

	provides com.calnolio.sarah.server.communication.framework.service.ServletsProviderService with com.calnolio.lib.app_repository_servlet.RepositoryServletsProviderService;
}
