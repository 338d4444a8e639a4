/*
 * Declares an empty listener interface; implementing it adds only the type.
 */
package com.veltetro.movingrtc.virtualhandle

interface IVirtualHandleListener {}
