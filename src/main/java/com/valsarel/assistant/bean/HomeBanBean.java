/*
 * Home banner record that mirrors the server's fields. add_time and both category fields are typed
 * Object, so they accept any JSON value, and index, rank and the counts arrive as strings.
 */
package com.valsarel.assistant.bean;

import java.io.Serializable;

public class HomeBanBean implements Serializable {

    public String id;
    public String name;
    public String type;
    public String title_cover;
    public String cover;
    public String bg_cover;
    public String index;
    public String index_desc;
    public String card_url;
    public String desc;
    public String status;
    public String subject_start_time;
    public String subject_end_time;
    public Object add_time;
    public String add_uid;
    public String label;
    public String info_cover;
    public String article_num;
    public Object cate_field;
    public Object filter_cate_field;
    public String rank;
    public String rule_sql;
}
