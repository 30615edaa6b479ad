package net.zalvovan.m.billing.raven.helper;

/**
 * 버전 문자열을 '.' 단위로 나누어 숫자 부분과 접미사를 차례로 읽는다.
 *
 * <p>예) "5.3.0-alpha5" : (5, ""), (3, ""), (0, "-alpha5")
 */
public class VersionTokenizer {

    private final String versionString;
    private final int length;

    private int position;
    private int number;
    private String suffix;

    public VersionTokenizer(String versionString) {
        this.versionString = versionString;
        this.length = versionString.length();
    }

    public int getNumber() {
        return number;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * 다음 토큰으로 이동한다.
     *
     * @return 읽을 토큰이 있으면 true
     */
    public boolean MoveNext() {
        number = 0;
        suffix = "";

        if (position >= length) {
            return false;
        }

        while (position < length) {
            char c = versionString.charAt(position);
            if (c < '0' || c > '9') {
                break;
            }
            number = number * 10 + (c - '0');
            position++;
        }

        int suffixStart = position;
        while (position < length && versionString.charAt(position) != '.') {
            position++;
        }
        suffix = versionString.substring(suffixStart, position);

        if (position < length) {
            position++; // '.' 건너뜀
        }

        return true;
    }
}
