/*
 * App update record. version_code is an int, while the version strings and the is_force and
 * is_jump_platform ints are kept as sent.
 */
package com.valsarel.assistant.bean;

import java.io.Serializable;

/**
 * 更新信息
 */
public class UpdateBean implements Serializable{

    public String id;
    public String platform;
    public int version_code;
    public String version;
    public String version_num;
    public int is_force;
    public int is_jump_platform;
    public String version_desc;
    public String version_url;
    public String app_name;
    public String version_time;
}
