/**
 * Declares the client module as open, so all its packages allow deep reflection at run time, lists
 * the modules it reads, and registers one service implementation.
 */
open module lib.app_repository_client {

	requires summa_client;

	requires lib.app_repository_shared;

	requires summa_shared;

	requires jdk.unsupported;

	requires _vm;

	requires com.calnolio.base;
	requires ln.base_binding;
	requires ln.base_data;
	requires ln.base_log;
	requires ln.base_util;
	requires ln.imdb;
	requires ln.modeling;

	requires ln.ui_data;
	requires ln.ui_visual;
	requires ln.ui_svg;
	requires ln.ui_x;

	requires sarah_client;
	requires sarah_shared;

	requires annotations;
	requires app.designer;
	requires app.ui;
	requires identifiable_shared;

	requires java.desktop;

	// Lets ServiceLoader find RepositoryNodeMetaInfoService as a NodeMetaInfoService
	// implementation.
	provides com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoService with com.calnolio.lib.app_repository_client.service.RepositoryNodeMetaInfoService;
}
