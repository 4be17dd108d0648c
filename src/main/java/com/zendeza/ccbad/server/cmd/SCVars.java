/*
 * String constants for data caching, update flags, and the keys and types of cached media files.
 */
package com.zendeza.ccbad.server.cmd;

/**
 * 服务器交互常量区
 */
public class SCVars {

    /** 数据缓存文件 相关 */
    public static final String AD_DATA_CACHE = "AD_DATA_CACHE";

    /** 需要对软件进行更新 */
    public static final String VERSION_NEED_UPDATE = "VERSION_NEED_UPDATE";

    /** 多媒体数据 缓存文件key */
    public static final String FILE_KEY_GA = "GA_DEFAULT";
    public static final String FILE_KEY_GD = "GD_DEFAULT";
    /**
     * FILE_KEY_UI and FILE_KEY_UC are String.format templates taking one and three arguments; for
     * example, FILE_KEY_UI with "5" gives "UI_5".
     */
    public static final String FILE_KEY_UI = "UI_%s";
    public static final String FILE_KEY_UC = "UC_%s_%s_%s";

    public static final String FILE_TYPE_GA = "GA";
    public static final String FILE_TYPE_GD = "GD";
    public static final String FILE_TYPE_UI = "UI";
    public static final String FILE_TYPE_UC = "UC";
}
