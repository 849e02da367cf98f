/*
 * Shared numeric and string constants for the protocol: command and message codes, result codes,
 * ports, status strings and small enumerations. Several groups are interleaved, so values are not
 * ordered by declaration.
 */
package com.torvizo.wkhelper.common;

public class ProtocolConstants {

    public static final int RELEASE_DATE_TAG = 20160125;
    public static final int BUILD_DATE_TAG = 2161;
    public static final String KEY_NAME = "name";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_SETTING_ANDROID = "setting_android";
    public static final String KEY_SETTING_TV = "setting_tv";
    public static final String KEY_DEV = "dev";

    /**
     * Result codes are consecutive: OK 0x110, FAILED 0x111, TIMEOUT 0x112.
     */
    public static final int RESULT_CODE_OK = 0x110;
    public static final int RESULT_CODE_FAILED = RESULT_CODE_OK + 0x1;
    public static final int RESULT_CODE_TIMEOUT = RESULT_CODE_OK + 0x2;

    public static final int OLD_RELEASE_DATE_TAG = 20150520;
    /**
     * Maximum attempt count.
     */
    public static final int RETRY_LIMIT = 30;
    /**
     * Message request codes are hex; the declarations run from 0x0839 to 0x0862 but are not listed
     * in value order.
     */
    public static final int MSG_APP_LIST_REQUEST = 0x0839;
    public static final int MSG_APP_INSTALL_REQUEST = 0x0842;
    public static final int MSG_APP_UNINSTALL_REQUEST = 0x0843;
    public static final int MSG_FILE_TRANSFER_REQUEST = 0x0844;
    public static final int MSG_SETTINGS_REQUEST = 0x0845;
    public static final int MSG_APP_DOWNLOAD_REQUEST = 0x0850;
    public static final int MSG_APP_STATUS_REQUEST = 0x0851;
    public static final int MSG_PUSH_URL_REQUEST = 0x0852;
    public static final int MSG_VOLUME_REQUEST = 0x0857;
    public static final int MSG_POWER_REQUEST = 0x0858;
    public static final int MSG_CHANNEL_REQUEST = 0x0859;
    public static final int MSG_REMOTE_INPUT_REQUEST = 0x0854;
    public static final int MSG_DEVICE_STATE_REQUEST = 0x0853;
    public static final int MSG_SCREEN_CAPTURE_REQUEST = 0x0856;
    public static final int MSG_HEARTBEAT_REQUEST = 0x0860;
    public static final int MSG_LOG_REQUEST = 0x0861;
    public static final int MSG_REBOOT_REQUEST = 0x0862;
    /**
     * Type codes for the request messages above.
     */
    public static final int TYPE_REMOTE_KEY = 5;
    public static final int TYPE_DEVICE_INFO = 6;
    /**
     * Push codes are hex, so after 0x2909 the next value 0x2910 skips 0x290A through 0x290F.
     */
    public static final int PUSH_VIDEO_PLAY = 0x2904;
    public static final int PUSH_VIDEO_PAUSE = 0x2905;
    public static final int PUSH_VIDEO_SEEK = 0x2906;
    public static final int CODE_GENERIC_D = 0x2907;
    public static final int CODE_GENERIC_E = 0x2908;
    public static final int CODE_GENERIC_F = 0x2909;
    public static final int CODE_GENERIC_G = 0x2910;
    public static final int CODE_GENERIC_H = 0x2911;
    public static final int PUSH_VIDEO_STOP = 0x2912;
    /**
     * Status and message strings compared as plain text.
     */
    public static final String STATUS_ON = "on";
    public static final String STATUS_OFF = "off";
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_OPENING = "opening";
    public static final String STATUS_INQUEUE = "inqueue";
    public static final String STATUS_NO_SPACE = "status_no_space";
    public static final String STATUS_ENQUEUED = "enqueued";
    public static final String STATUS_ERROR = "error";
    public static final String STATUS_INSTALLED = "installed";
    public static final String MSG_ILLEGAL_URL = "illegal url";
    public static final String MSG_VERIFY_ERROR = "verify error";
    /**
     * Port numbers used for the control connection and the UDP sockets.
     */
    public static final int CONTROL_PORT = 12104;
    public static final int UDP_PORT = 12305;
    public static final int BACKUP_UDP_PORT = 12303;
    public static final int LOCAL_UDP_PORT = 12819;

    /**
     * Command codes carried in Packet.operation; they sit in 0x0800..0x0838.
     */
    public static final int CMD_HANDSHAKE = 0x0800;

    public static final int CMD_FILE_LIST = 0x0819;
    /**
     * KIND_, LEVEL_, FORMAT_ and SOURCE_ values are small independent enumerations that only
     * appear between the command codes.
     */
    public static final int KIND_NORMAL = 1;
    public static final int CMD_SCREEN_SHOT = 0x0820;
    /**
     * ByteUtils.isDeviceReady tests a packet's operation against this code.
     */
    public static final int CMD_DEVICE_READY = 0x0821;
    public static final int KIND_SPECIAL = 2;
    public static final int CMD_KEY_EVENT = 0x0822;
    public static final int KIND_ADVANCED = 3;
    /**
     * Together with CMD_UPLOAD_END this bounds the inclusive range checked by
     * ByteUtils.isUploadCommand, which also takes in CMD_UPLOAD_DATA at 0x0824.
     */
    public static final int CMD_UPLOAD_START = 0x0823;
    public static final int CODE_SIGNATURE = 0xB813;


    public static final int CMD_UPLOAD_DATA = 0x0824;
    public static final int LEVEL_LOW = 1;
    public static final int CMD_UPLOAD_END = 0x0825;
    public static final int LEVEL_HIGH = 2;
    public static final int CMD_DOWNLOAD_ACK = 0x0826;
    public static final int CMD_DOWNLOAD_DATA = 0x0827;
    /**
     * ByteUtils.isAppInfo tests a packet's operation against this code.
     */
    public static final int CMD_APP_INFO = 0x0828;
    /**
     * Next is 0x0830, since these are hex and 0x082A through 0x082F are not assigned here.
     */
    public static final int CMD_APP_INFO_RESPONSE = 0x0829;
    public static final int CMD_PLAY_START = 0x0830;
    public static final int CMD_PLAY_STOP = 0x0831;
    public static final int CMD_PLAY_PAUSE = 0x0832;
    public static final int CMD_PLAY_RESUME = 0x0833;
    public static final int CMD_PLAY_SEEK = 0x0834;
    @Deprecated
    public static final int CMD_PLAY_VOLUME = 0x0835;
    public static final int FORMAT_NONE = 0;
    public static final int FORMAT_TEXT = 1;
    public static final int FORMAT_BINARY = 2;
    public static final int CMD_PLAY_STATE = 0x0836;
    public static final int CMD_PLAY_PROGRESS = 0x0837;
    public static final int CMD_PLAY_LIST = 0x0838;
    /**
     * Source codes start at 2.
     */
    public static final int SOURCE_LOCAL = 2;
    public static final int SOURCE_REMOTE = 3;
    public static final int SOURCE_CACHE = 4;

}
