/*
 * Stand-in for the live-video SDK's view of a custom chat message (no registry serves the SDK).
 */
package com.easefun.polyv.commonui.adapter.itemview;

public interface IPolyvCustomMessageBaseItemView {
}
