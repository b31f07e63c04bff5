/*
 * Stand-in for the LTSM push SDK's company id.
 */
package com.sydefen.entity;

public class CompanyVersion {
}
