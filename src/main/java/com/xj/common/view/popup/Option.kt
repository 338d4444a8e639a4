/*
 * One row of an OptionsPopup: label, selected mark and action.
 */
package com.xj.common.view.popup

class Option(val text: String, val isSelected: Boolean, val onClick: () -> Unit)
