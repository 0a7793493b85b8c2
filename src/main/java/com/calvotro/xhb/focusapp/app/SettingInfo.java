package com.calvotro.xhb.focusapp.app;

/**
 * 设置
 */
public class SettingInfo {
    public static final String SETTING_TAG = "setting_tag";
    /** 字体大小 */
    public static final String FONT_BIG = "font_big";
    /** 夜间模式 */
    public static final String NIGHT_TAG = "night_tag";
    /** 流量模式 */
    public static final String FLOW_STATE = "flow_state";
    /*** 每天一推通知 */
    public static final String EVERY_DAY_NOTIFY = "everyDayNotify";
}
