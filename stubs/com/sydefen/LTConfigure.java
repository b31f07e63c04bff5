/*
 * Stand-in for the LTSM push SDK's company setting.
 */
package com.sydefen;

import com.sydefen.entity.CompanyVersion;

public class LTConfigure {
    public static CompanyVersion CURRENT_COMPANY;
}
