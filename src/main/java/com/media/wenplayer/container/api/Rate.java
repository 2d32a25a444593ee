/*
 * Empty class with no fields, methods or state.
 */
package com.media.wenplayer.container.api;

public class Rate { 
}
