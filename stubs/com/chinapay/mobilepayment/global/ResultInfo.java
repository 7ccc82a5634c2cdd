/*
 * Stand-in for the payment SDK's result (no registry serves the SDK).
 */
package com.chinapay.mobilepayment.global;

import java.io.Serializable;

public class ResultInfo implements Serializable {

    private final String respCode;
    private final String respMsg;

    public ResultInfo(String respCode, String respMsg) {
        this.respCode = respCode;
        this.respMsg = respMsg;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }
}
