package config

/** The app's WeChat open platform id. */
object WxConfig {
    const val APP_ID = "wx0000000000000000"
}
