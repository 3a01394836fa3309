package com.lanvatia.cube.util.constant;

/**
 * Error codes of the speech SDK. The first three digits tell the area: 900 the task queue, 912
 * missing parameters, 923/924 the recorder, 932 the player, 940 activation and resources, 960
 * the cloud engine and 961 the native engine.
 */
public class ErrorCode {

    public static class ErrorMsg {
        private final int errorId;
        private final String description;

        public ErrorMsg(int errorId, String description) {
            this.errorId = errorId;
            this.description = description;
        }

        public int getErrorId() {
            return errorId;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return "{\"errId\":" + errorId + ",\"error\":\"" + description + "\"}";
        }
    }

    /**
     * The message for code; language 1 is Chinese, any other English.
     */
    public static ErrorMsg getErrorMsg(int code, int language) {
        String area;
        switch (code / 1000) {
            case 900:
                area = language == 1 ? "任务队列忙" : "task queue busy";
                break;
            case 912:
                area = language == 1 ? "参数缺失" : "parameter missing";
                break;
            case 923:
            case 924:
                area = language == 1 ? "录音错误" : "recorder error";
                break;
            case 932:
                area = language == 1 ? "播放错误" : "player error";
                break;
            case 940:
                area = language == 1 ? "激活或资源错误" : "activation or resource error";
                break;
            case 960:
                area = language == 1 ? "云端引擎错误" : "cloud engine error";
                break;
            case 961:
                area = language == 1 ? "本地引擎错误" : "native engine error";
                break;
            default:
                area = language == 1 ? "未知错误" : "unknown error";
                break;
        }
        return new ErrorMsg(code, area + " (" + code + ")");
    }
}
