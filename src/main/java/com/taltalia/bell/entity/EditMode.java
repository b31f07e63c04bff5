/*
 * Two constants, Edit and Normal, with no fields or behavior.
 */
package com.taltalia.bell.entity;

public enum EditMode {
    Edit,Normal
}
