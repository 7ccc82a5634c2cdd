/*
 * Stand-in for the live-video SDK's quoted message (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.model;

public class PolyvChatQuoteVO {
}
