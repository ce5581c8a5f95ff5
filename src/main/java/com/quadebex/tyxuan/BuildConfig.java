package com.quadebex.tyxuan;

/**
 * BuildConfig 类包含应用的构建配置信息，如构建类型、应用 ID、版本号等，
 * 并标识当前应用是否处于调试模式（DEBUG 常量）。
 */

public final class BuildConfig {
    /**
     * 应用 ID
     */
    public static final String APPLICATION_ID = "com.quadebex.tyxuan";
    /**
     * 是否为调试版本
     */
    public static final boolean DEBUG = false;
    /**
     * 构建类型（如：release/debug）
     */
    public static final String BUILD_TYPE = "release";
    /**
     * 应用版本号
     */
    public static final int VERSION_CODE = 43;
    /**
     * 应用版本名称
     */
    public static final String VERSION_NAME = "1.0.37";

    public static final String UTSVersion = "45333233363037";

    public static final String OAK = "YOUR_OAK_KEY";
}
