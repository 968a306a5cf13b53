/*
 * Picks which way the header arrow turns between 0 and 180 degrees.
 */
package com.renrirel.wifioutlet.widget;

enum RotateDirection {
    CLOCKWISE, ANTICLOCKWISE
}
