/*
 * Carries live-room display data between components as a Serializable bean. It holds text fields
 * for brand, channel, description and coupon picture, plus three yes/no flags, each with a plain
 * getter and setter and no validation.
 */
package com.easefun.polyv.liveecommerce.bean;

import java.io.Serializable;

public class LiveInfoDTO implements Serializable {

    private String brandTitle;
    private String brandLogo;
    private String channelName;
    private String liveDesc;
    /**
     * The flags are Boolean wrappers, so each stays null until its setter is called; unboxing one
     * into a boolean before then throws a NullPointerException.
     */
    private Boolean islogin;
    private Boolean hasCoupon;
    private String couponPic;
    private Boolean hasShop;


    /**
     * Builds a debug string of every field. String values are wrapped in single quotes and flags
     * are not, and unset fields print as null.
     */
    @Override
    public String toString() {
        return "LiveInfoDTO{" +
                "brandTitle='" + brandTitle + '\'' +
                ", brandLogo='" + brandLogo + '\'' +
                ", channelName='" + channelName + '\'' +
                ", liveDesc='" + liveDesc + '\'' +
                ", islogin=" + islogin +
                ", hasCoupon=" + hasCoupon +
                ", couponPic='" + couponPic + '\'' +
                ", hasShop=" + hasShop +
                '}';
    }

    public String getBrandTitle() {
        return brandTitle;
    }

    public void setBrandTitle(String brandTitle) {
        this.brandTitle = brandTitle;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLiveDesc() {
        return liveDesc;
    }

    public void setLiveDesc(String liveDesc) {
        this.liveDesc = liveDesc;
    }

    /**
     * Returns the stored object as it is, null included.
     */
    public Boolean getIslogin() {
        return islogin;
    }

    public void setIslogin(Boolean islogin) {
        this.islogin = islogin;
    }

    public Boolean getHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(Boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public String getCouponPic() {
        return couponPic;
    }

    public void setCouponPic(String couponPic) {
        this.couponPic = couponPic;
    }

    public Boolean getHasShop() {
        return hasShop;
    }

    public void setHasShop(Boolean hasShop) {
        this.hasShop = hasShop;
    }
}
