/*
 * User profile as plain public fields with no logic. created_at, updated_at and cancel_time are
 * ints, vip_end_time is a long and no_ad is a boolean.
 */
package com.valsarel.assistant.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserBean implements Serializable {

    public String id;
    public String username;
    public String nickname;
    public String tel;
    public String province;
    public String city;
    public String district;
    public String address;
    public String full_name;
    public int created_at;
    public int updated_at;
    public int user_level;
    public String profile;
    public String birthday;
    public String email;
    public int status;
    public String receive_notice_setting;
    public int is_recommend;
    public boolean no_ad;
    public long vip_end_time;
    public String gender;
    public String cancel_reason;
    public int cancel_time;
}
