/*
 * Three connection strings, ca, api and url, each held as given and null until set; the class
 * neither parses nor checks them.
 */
package com.evvodor.chess.common.model;

public class ExtraConnection {
    private String ca,
        api,
        url;

    public String getApi() {
        return api;
    }

    public String getCa() {
        return ca;
    }

    public String getUrl() {
        return url;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
