/*
 * A home-screen tool button. It is either parsed from config, with its badges as "0"/"1" strings,
 * or built locally with an int image value in img and an optional tag.
 */
package com.valsarel.assistant.bean.server_config;

import java.io.Serializable;

public class HomeEnterItemBean implements Serializable {
    //显示的文字
    public String title = "";
    //是否有NEW标签
    public String is_new = "0";
    //是否有更新标签
    public String is_update = "0";
    //是否已关闭
    public String has_close = "0";
    //图片名称
    public String icon;

    public int addIcon = 0;

    public int img;
    public String tag;

    //仅仅是为了生成一个子项
    public HomeEnterItemBean(String title, int icon, String tag) {
        this.title = title;
        this.img = icon;
        this.tag = tag;
    }

    public HomeEnterItemBean(String title, int icon) {
        this.title = title;
        this.img = icon;
    }

    public HomeEnterItemBean() {
    }
}
