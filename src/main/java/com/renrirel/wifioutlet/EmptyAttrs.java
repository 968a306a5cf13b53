/*
 * Declares an empty final class with no fields or methods.
 */
package com.renrirel.wifioutlet;

public final class EmptyAttrs {
}
