package net.zalvovan;

/**
 * Result of an API call: a domain, a code (0 is success) and a message.
 */
public class Result {
    private static final String DEFAULT_DOMAIN = "ZALVOVAN_DOMAIN";

    private final String domain;
    private final int code;
    private final String message;

    public Result(int code, String message) {
        this(DEFAULT_DOMAIN, code, message);
    }

    public Result(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "Result [domain=" + domain + ", code=" + code + ", message=" + message + "]";
    }
}
