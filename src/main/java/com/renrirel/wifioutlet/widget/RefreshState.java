/*
 * States of the pull-to-refresh header: pulling, ready to release, refreshing.
 */
package com.renrirel.wifioutlet.widget;

enum RefreshState {
    PULLDOWN, RELEASE, UPDATING
}
