/*
 * Holds the settings for one outgoing HTTP request. Every string field starts empty except
 * charset, which starts as utf-8, and params starts as an empty buffer.
 */
package com.example.soundproject.http.tool;

public class HttpReqData
{
    public String url = "";
    public String cookie = "";
    public String referer = "";
    public String content_type = "";
    public String x_requested_with = "";
    public StringBuffer params = new StringBuffer();
    public String charset = "utf-8";
    public String boundary = "";

    public HttpReqData()
    {

    }

    public HttpReqData(String url)
    {
        this();
        this.url = url;
    }
}
