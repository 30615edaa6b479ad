package net.zalvovan;

/**
 * Shared parts of the channels' profiles.
 */
public class Profile {

    public enum Gender {
        MALE(0),
        FEMALE(1),
        OTHER(2);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name();
        }

        /**
         * @param gender gender as a channel gives it ("M"/"F"/"U" for Naver, "male"/"female" for Google)
         */
        public static Gender getGender(String gender) {
            if ("M".equalsIgnoreCase(gender) || "male".equalsIgnoreCase(gender)) {
                return MALE;
            } else if ("F".equalsIgnoreCase(gender) || "female".equalsIgnoreCase(gender)) {
                return FEMALE;
            }
            return OTHER;
        }
    }
}
