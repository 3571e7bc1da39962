/*
 * Fixed identifiers for the analytics SDK name, its version and the OS metric.
 */
package com.rensavex.common.report.wa;

public class Constants {

    public static final String WA_NAME = "WBSimpleAnalytics SDK";

    public static final String WA_VERSION = "v1.2.16";

    /**
     * 系统定义的标准事件属性
     */

    public static final String METRICS_OS = "Android";

}
