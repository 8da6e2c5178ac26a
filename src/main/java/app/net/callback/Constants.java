/*
 * Result codes and user-facing messages shared by the request classes.
 */
package app.net.callback;

public class Constants {

    public static final class Codes {
        /**
         * ApiRequest.isSuccess accepts either of these two codes.
         */
        public static final int CODE_OK = 0;
        public static final int CODE_SUCCESS_ALT = 999;

        /**
         * Negative codes are produced on the client: -2 for parse and network errors, -1 when the
         * HTTP post fails.
         */
        public static final int CODE_ERROR = -2;
        public static final int CODE_LOGIN_EXPIRED = 1010;

        public static final int CODE_REQUEST_FAILED = -1;
    }

    public static final class Messages {
        public static final String MSG_PARSE_ERROR = "数据解析出错";
        public static final String MSG_NETWORK_ERROR = "网络请求错误";
        public static final String MSG_NOT_LOGGED_IN = "用户未登录，请重新登录！";
        public static final String MSG_LOGIN_EXPIRED = "用户登录过期，请重新登录！";
    }
}
