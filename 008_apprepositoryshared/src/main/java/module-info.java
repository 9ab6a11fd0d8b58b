/**
 * Opens every package for reflection and exports the shared repository contract package to other
 * modules.
 */
open module lib.app_repository_shared {
  requires ln.base_data;
  requires app.designer;
  requires _vm;
  requires annotations;
  requires sarah_shared;
  requires ln.modeling;
  requires identifiable_shared;
  exports com.calnolio.lib.app_repository_shared;
}
