/**
 * Declares an open module, so every package in it is open to deep reflection at run time; it
 * exports eight packages and requires twenty other modules, including jdk.unsupported and
 * java.desktop from the JDK.
 */
open module lib.grouprep1_shared {
  exports com.calnolio.lib.grouprep1_shared;
  exports com.calnolio.lib.grouprep1_shared.treedatanodes;
  exports com.calnolio.lib.grouprep1_shared.datamodel;
  exports com.calnolio.lib.grouprep1_shared.container.assignmentTable;
  exports com.calnolio.lib.grouprep1_shared.container;
  exports com.calnolio.lib.grouprep1_shared.etl;
  exports com.calnolio.lib.grouprep1_shared.servlet.imdb;
  exports com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

  requires ln.application;
  requires ln.base_util;
  requires dom;
  requires app.ui;
  requires summa_shared;
  requires ln.source;
  requires annotations;
  requires org.eclipse.collections.impl;
  requires jdk.unsupported;
  requires com.calnolio.base;
  requires ln.base_data;
  requires ln.base_io_old;
  requires java.desktop;
  requires _vm;
  requires ln.xml;
  requires sarah_shared;
  requires ln.modeling;
  requires identifiable_shared;
  requires user_shared;
  requires com.calnolio.ui_scaling;
}
