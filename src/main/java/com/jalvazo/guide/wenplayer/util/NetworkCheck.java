/*
 * Declares an empty class with no fields or methods to call.
 */
package com.jalvazo.guide.wenplayer.util;

public class NetworkCheck {
}
