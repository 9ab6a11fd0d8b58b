/**
 * Declares the group-reporting client library as an open module, so all of its packages are open
 * to deep reflection at run time. It exports four packages, requires the platform, UI, data and
 * shared modules it builds on, and registers its service implementations with provides.
 */
open module lib.grouprep1_client {
  exports com.calnolio.lib.grouprep1_client;
  exports com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;
  exports com.calnolio.lib.grouprep1_client.useraction;
  exports com.calnolio.lib.grouprep1_client.useraction.show;

  requires java.desktop;
  requires jdk.unsupported;
  requires org.eclipse.collections.impl;
  requires annotations;


  requires ln.base_concurrency;
  requires ln.base_log;
  requires ln.base_util;
  requires _vm;
  requires lib.grouprep1_shared;
  requires ln.modeling;
  requires ln.base_data;
  requires ln.ui_visual;
  requires sarah_shared;
  requires sarah_client;
  requires ln.source;
  requires identifiable_shared;
  requires ln.imdb;
  requires ln.base_io_old;
  requires com.calnolio.ui_scaling;
  requires summa_shared;
  requires app.ui;
  requires summa_client;
  requires lib.platform;

  requires ln.xml;
  requires com.calnolio.http;
  requires dom;
  requires user_shared;
  requires ln.base_binding;
  requires com.calnolio.base;
  requires ln.ui_x;
  requires ln.ui_data;
  requires ln.ui_svg;

  // Each provides clause pairs a service interface with an implementing class from this module, so
  // ServiceLoader lookups of that interface return the class.
  provides com.calnolio.summa.client.sections.script.ficategoryhelpers.utility.FICategoryHelperProviderService with
      com.calnolio.lib.grouprep1_client.script.ficategoryhelpers.GroupReport1FiHelperProviderService;
  provides com.calnolio.summa.shared.NameFunctionsProviderService with
      com.calnolio.lib.grouprep1_client.GroupReport1NameFunctionProviderService;
  provides calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService with
      com.calnolio.lib.grouprep1_client.script.ficategoryhelpers.GroupReport1SubModelAccessProviderService;
  provides com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoService with
      com.calnolio.lib.grouprep1_client.service.GroupReportNodeMetaInfoService;
  provides com.calnolio.summa.client.developuseractions.groupreport.DebugActionProviderService with
      com.calnolio.lib.grouprep1_client.GroupReportDebugUserActionService;
}
