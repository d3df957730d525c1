package com.zaldevo.simplestreamingtvboxapp.utils

import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.model.ParentalCategoryModel
import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel

object AppConst {
    // Flags. HARDCODED stays false: the panel DNS check is a licence check and is always made.
    @JvmField var HARDCODED: Boolean = false
    @JvmField var HARDCODED_URL: String? = ""
    @JvmField var MULTIUSER_ACTIVE: Boolean = true
    @JvmField var MULTIDNS_ACTIVE: Boolean = false
    @JvmField var SPLASH_SCREEN_VIDEO: Boolean = false
    @JvmField var ENABLE_PROFILE_PICTURE_FEATURE: Boolean = true
    @JvmField var ENABLE_AUTO_UPDATE_CONTENT_FEATURE: Boolean = true
    @JvmField var SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS: Boolean = true
    @JvmField var useCustomAppBackgrounds: Boolean = false
    @JvmField var useColorPickerEffect: Boolean = false

    const val SALT = ""
    const val SBP_PANEL_API_USERNAME = ""
    const val FIREBASE_SALT_RETURNED = ""

    const val INTENT_TITLE = "title"
    const val INTENT_MESSAGE = "message"
    const val INTENT_IMAGE = "img"

    const val TYPE_API = "api"
    const val TYPE_ONESTREAM_API = "onestream_api"
    const val TYPE_CODES = "codes"
    const val TYPE_M3U = "m3u"

    const val VALIDATE_LOGIN = "validate_login"
    const val DOWNLOADED_STATUS = "downloaded"
    const val defaultTimeFormat = "HH:mm"
    const val APP_STORAGE_PREF_MODE_FIREBASE = "firebase"
    const val APP_STORAGE_PREF_MODE_LOCAL = "local"
    const val default_EPG_TIMELINE_OPTION = "all"

    /** Theme attribute of the unfocused text colour. */
    @JvmField val FOREGROUND: Int = com.google.android.material.R.attr.colorOnSurface
    @JvmField val selectedColour: Int = com.google.android.material.R.attr.colorOnSurface

    const val ACTION_UPDATE_SBP_ANNOUNCEMENTS = "com.zaldevo.simplestreamingtvboxapp.UPDATE_SBP_ANNOUNCEMENTS"
    const val ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND = "com.zaldevo.simplestreamingtvboxapp.RECEIVE_NOTIFICATION_APP_FOREGROUND"

    // Shared state
    @JvmField var CODE_ACTIVATOR: Boolean = false
    @JvmField var needToCheckAdultBlockStatus: Boolean = false
    @JvmField var shouldNotifyAboutPlaylistPictureChange: Boolean = false
    @JvmField var shouldAnimateFragmentOnResume: Boolean = false
    @JvmField var movieFavoritesRowShowing: Boolean = false
    @JvmField var isMoviesFragmentResumedFrom: String = ""
    @JvmField var isSeriesFragmentResumedFrom: String = ""
    @JvmField var NOTIFICATION_TITLE: String = ""
    @JvmField var NOTIFICATION_MESSAGE: String = ""
    @JvmField var NOTIFICATION_IMAGE: String = ""
    @JvmField var homeFragmentPosterList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField var movieFavouritesList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField var seriesFavouritesList: ArrayList<SeriesDBModel> = ArrayList()
    @JvmField var liveFavouritesList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField var liveRecentList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField var movieRecentList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField var continueWatchingSeriesListFromFirebase: ArrayList<SeriesDBModel> = ArrayList()
    @JvmField var moviesStreamIDsToNotify: ArrayList<String> = ArrayList()
    @JvmField var seriesStreamIDsToNotify: ArrayList<String> = ArrayList()
    /** Locked (adult) categories. */
    @JvmField var adultCategoryIDList: ArrayList<ParentalCategoryModel?> = ArrayList()

    // Prefs files
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val SETTINGS_SHARED_PREFERENCE = "settingsPrefs"
    /** Holds the Int key "playlist_icon_index". */
    const val PLAYLIST_ICON_PREFERENCES = "playlistIconPrefs"

    // Login prefs keys
    const val LOGIN_PREF_USERNAME = "username"
    const val LOGIN_PREF_PASSWORD = "password"
    const val LOGIN_PREF_SERVER_URL_MAG = "serverUrlMAG"
    const val LOGIN_PREF_SERVER_URL = "serverUrl"
    const val LOGIN_PREF_SERVER_PORT = "serverPort"
    const val LOGIN_PREF_SERVER_PROTOCOL = "serverProtocol"
    const val LOGIN_PREF_SERVER_HTTPS_PORT = "serverHttpsPort"
    const val LOGIN_PREF_SERVER_RTMP_PORT = "serverRtmpPort"
    const val LOGIN_PREF_SERVER_TIME_ZONE = "serverTimeZone"
    const val LOGIN_PREF_EXP_DATE = "expDate"
    const val LOGIN_PREF_IS_TRIAL = "isTrial"
    const val LOGIN_PREF_ACTIVE_CONS = "activeCons"
    const val LOGIN_PREF_MAX_CONNECTIONS = "maxConnections"
    const val LOGIN_PREF_CREATE_AT = "createdAt"
    const val LOGIN_PREF_ACTIVE_CODE = "activeCode"
    const val LOGIN_PREF_PLAYLIST_NAME = "playlistName"
    const val LOGIN_PREF_PLAYLIST_ICON = "playlistIcon"

    // Settings prefs keys and defaults
    const val LOGIN_PREF_ALLOWED_FORMAT = "allowedFormat"
    const val LOGIN_PREF_TIME_FORMAT = "timeFormat"
    const val LOGIN_PREF_ACTIVE_SUBTITLES = "activeSubtitles"
    const val defaultActiveSubtitles = true
    const val LOGIN_PREF_AUTOPLAY_VIDEOS = "autoplayVideos"
    const val defaultAutoPlayVideos = true
    const val LOGIN_PREF_AUTO_CLEAR_CACHE = "autoClearCache"
    const val defaultAutoClearCache = false
    const val LOGIN_PREF_USER_AGENT = "userAgent"
    const val USER_AGENT = "SimpleStreamingTVBox"
    const val LOGIN_PREF_SELECTED_LANGUAGE = "selectedLanguage"
    const val DEFAULT_LANGUAGE = "English"
    const val LOGIN_PREF_MEDIA_CODEC = "mediaCodec"
    const val defaultDecoder = "Hardware Decoder"
    const val LOGIN_PREF_NETWORK_SPEED = "networkSpeed"
    const val defaultNetworkSpeed = "false"
    const val LOGIN_PREF_OPENSL_ES = "openslEs"
    const val LOGIN_PREF_OPENGL = "opengl"
    const val LOGIN_PREF_BUFFER_SIZE = "bufferSize"
    const val defaultBufferSize = 15
}
