/*
 * Gson model of the "android" configuration section that ServerConfigUtil stores and reloads.
 * Besides server values, some fields hold local UI state that is carried from the previous copy
 * into each new one: has_close on tools and on the home notice, and praise_has_close on the home
 * config. All of them default to "0", meaning not closed.
 */
package com.valsarel.assistant.bean.server_config;

import com.valsarel.assistant.bean.AdBean;

import java.io.Serializable;
import java.util.ArrayList;

public class AndroidConfig implements Serializable {

    public AdBean ad;

    public SplashImgBean head_banner;
    //工具按钮设置
    public ArrayList<HomeEnterItemBean> utils = new ArrayList<>();
    //通知消息
    public NoticeBean notice;
    public OtherBean other;
    public ArrayList<Object> user_info_utils = new ArrayList<>();
    //首页配置
    public HomeConfigBean home;
    //专场信息
    public TopicBean topic;

    /**
     * On each refresh this list is compared with the previous copy by count and by id; any
     * difference clears today's event reminder settings.
     */
    public ArrayList<HomeEventBean> home_event_list = new ArrayList<>();
    public static class HomeEventBean implements Serializable{

        /**
         * This value goes through Integer.parseInt during that comparison, so it is expected to
         * hold a decimal integer.
         */
        public String id;
        public String type;
        public String icon;
        public String desc;
        public String title;
        public String shop;
        public String num;
        public String date;
        public String url;
    }

    public static class TopicBean  implements  Serializable{
        public TopicItemBean five_topic;

        public TopicItemBean cate_seckill;

        public TopicItemBean calibration;
        public TopicItemBean qinqian;
        public TopicItemBean maotai;
        public TopicItemBean scekill;
    }

    public static class TopicItemBean  implements  Serializable{
        public ArrayList<String> tips = new ArrayList<>();
    }

    //通知消息
    public static class NoticeBean  implements  Serializable{
        //首页通知
        public NoticeItemBean home;
    }

    public static class NoticeItemBean  implements  Serializable {
        public String id;
        public String desc;
        public int type;
        public String title;
        public String url;
        //是否已关闭
        public String has_close = "0";
        public String scheme;
    }

    //首页配置
    public static class HomeConfigBean   implements Serializable {
        //是否显示好评弹框
        public int  enable_praise_pop_up = 0;
        //是否启用悬浮点击
        public int  enable_float_click = 0;
        //好评弹框是否已关闭
        public String praise_has_close = "0";
    }

    //启动图
    public static class SplashImgBean implements Serializable {

        public String start_time;
        public String end_time;
        public String status;
        public String id;
        public String cover;
        public String title;
        public String type;
        public String url;
        public int delay_time;
    }

    public static class TabBean  implements  Serializable {

        public String goods_num_tab;
        public String time_offset_tab;
        public String test_jump_tab;
    }

    public static class OtherBean  implements  Serializable {
        public ArrayList<String> bybt;

        public TabBean tab;
        public int before_config_num;
        public int parse_max_line;
        public int scekill_reply_num;
        //Dialog顶部图
        public String dialog_top_img;
        public String home_event_dialog;
        public String kefu_wx;
    }
}
