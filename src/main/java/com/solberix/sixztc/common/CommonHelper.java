/*
 * Holds a single global switch as a public, mutable static field.
 */
package com.solberix.sixztc.common;

public class CommonHelper {
    /**
     * 为true时，标题栏连点5次可切换测试/正式环境
     */
    public static boolean isDebug = true;
}
