/**
 * Declares the module open, so all its packages allow deep reflection at runtime, but only the ide
 * and ide.build packages are exported at compile time. Its requires span the ln, summa, sarah and
 * identifiable modules. It registers three ServiceLoader implementations: a sub-model root
 * provider, a data types provider and a node meta-info service.
 */
open module lib.app_repository_imdb {
	exports com.calnolio.lib.app_repository_imdb.ide;
	exports com.calnolio.lib.app_repository_imdb.ide.build;

	requires annotations;

	requires ln.base_lang;
	requires ln.base_data;
	requires com.calnolio.base;

	requires ln.base_io_old;
	requires com.calnolio.file;

	requires ln.base_util;
	
	requires jdk.unsupported;
	
	requires ln.imdb;
	requires ln.modeling;
	
	requires ln.base_log;
	
	requires ln.xml;
	
	/* SUMMA */
	requires summa_shared;
	requires summa_database;
	
	/* SARAH */
	requires sarah_server;
	requires sarah_database;
	requires sarah_shared;
	
	/* IDENTIFIABLE */
	requires identifiable_server;
	requires identifiable_database;
	
	requires app.designer;
	requires lib.platform;
	requires lib.app_repository_shared;

	requires user_database;

	requires _vm;

	provides com.calnolio.sarah.database.model.spi.SubModelRootProviderService with com.calnolio.lib.app_repository_imdb.RepositorySubModelRootProviderService;
	provides ln.base_data.spi.DataTypesProviderService with com.calnolio.lib.app_repository_imdb.revision.RepositoryDataTypesProviderService;
	provides com.calnolio.sarah.database.model.nodetype.NodeMetaInfoService with com.calnolio.lib.app_repository_imdb.service.RepositoryNodeMetaInfoService;

}
