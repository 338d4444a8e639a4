/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.veltetro.movingrtc.utils;

public class TimeTickRemover {
}
