/*
 * Stand-in for the live-video SDK's product event PolyvProductMoveEvent (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat.event.commodity;

public class PolyvProductMoveEvent {
}
