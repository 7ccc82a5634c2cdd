/*
 * Stand-in for the live-video SDK's chat message (no registry serves the SDK): the sender, the
 * text ("content", shown as the first of getObjects()), its images ("values"), and a quoted message, as the
 * chat server sends them (JSON).
 */
package com.easefun.polyv.cloudclass.chat;

import com.easefun.polyv.cloudclass.model.PolyvChatQuoteVO;

import java.util.List;

public class PolyvChatMessage<U> {

    private U user;
    private String content;
    private PolyvChatQuoteVO quote;
    private List<Image> values;

    public U getUser() { return user; }
    public Object[] getObjects() { return new Object[] {content}; }
    public PolyvChatQuoteVO getQuote() { return quote; }
    public List<Image> getValues() { return values; }

    /** An image of a message: its address and size. */
    public static class Image {
        private String uploadImgUrl;
        private Size size;

        public String getUploadImgUrl() { return uploadImgUrl; }
        public Size getSize() { return size; }
    }

    public static class Size {
        private double width;
        private double height;

        public double getWidth() { return width; }
        public double getHeight() { return height; }
    }
}
