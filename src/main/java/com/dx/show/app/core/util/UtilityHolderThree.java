/*
 * Declares an empty final class with no fields or methods.
 */
package com.dx.show.app.core.util;

public final class UtilityHolderThree {
}
