/*
 * Stand-in for the live-video SDK's message sent from this device (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat;

public class PolyvLocalMessage {
}
