/*
 * Empty class with no fields; instances carry only their type.
 */
package com.xj.psplay.ui.event

class ClearFocusButtonEvent
