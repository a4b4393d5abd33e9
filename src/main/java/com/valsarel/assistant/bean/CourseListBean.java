/*
 * Holds a page of course entries. limit is the page size and data holds the items, each with text,
 * video URLs, colour and rank as plain values.
 */
package com.valsarel.assistant.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseListBean implements Serializable {
    public Integer limit;//每页最大数量
    public ArrayList<CourseItemBean> data;

    public static class CourseItemBean implements Serializable {
        public String id;
        public String title;
        public String title_desc;
        public String tag;
        public int is_video;
        public String video_url;
        public String video_scheme_url;
        public String bg_color;
        public String rank;
        /**
         * Defaults to an empty string rather than null, so the value can be shown directly.
         */
        public String username = "";
        public String is_user_submit;
        public int is_ext_link;
    }
}
