/*
 * Describes an entry shortcut with a title, a request URL, an icon URL and a TimeResBean; each
 * string field starts from a fixed default.
 */
package com.valsarel.assistant.bean;

import java.io.Serializable;

import app.bean.TimeResBean;

public class EntranceItem implements Serializable {
    public TimeResBean timeResBean;
    //显示的名称
    public String title = "京东";
    //请求的Url
    public String req_url = "";
    //图标的Url
    public String icon = "https://cdn.assistant.example/app/float/icon/system.png";
}
