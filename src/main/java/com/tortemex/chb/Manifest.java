/*
 * Holds one custom permission name as a string constant.
 */
package com.tortemex.chb;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String demo="getui.permission.GetuiService.com.getui.demo";
    }
}
