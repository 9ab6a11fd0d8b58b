// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.communication.imdb.servlet.misc;

import java.util.Map;

/** A plug-in's figures for the model statistics, as nested maps and lists. */
public interface StatisticsProviderService {

    Map<String, Object> generateStatistics();
}
