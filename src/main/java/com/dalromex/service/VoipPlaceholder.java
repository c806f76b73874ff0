/*
 * Declares a final class with no fields or methods, holding no state.
 */
package com.dalromex.service;

public final class VoipPlaceholder {

}
