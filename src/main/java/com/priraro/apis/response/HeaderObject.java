/*
 * Plain holder for three request header values, read and written through getters and setters, with
 * the content type preset.
 */
package com.priraro.apis.response;

public class HeaderObject {

    private String clientType;
    /**
     * Defaults to a UTF-8 JSON content type, so callers need to set it only to change it.
     */
    private String contentType = "application/json; charset=utf-8";
    private String securityToken;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
