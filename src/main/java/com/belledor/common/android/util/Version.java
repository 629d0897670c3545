package com.belledor.common.android.util;

public class Version {

    private String value;

    public Version(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Compara la version ingresada por parametro con la que tiene creada con lo que se desea si la version actual
     * es igual o mayor a la ingresada por parametro
     * @param version Version
     * @return true si la version actual es igual o superior a la ingresada por parametro, false de lo contrario
     */
    public boolean isEqualOrHigher(Version version){
        // Compares dot-separated numeric segments from left to right. A missing segment counts as
        // 0 when the other version's extra segment is checked. A non-numeric segment throws
        // NumberFormatException. Examples: "1.2.3" vs "1.2" gives true, "1.2" vs "1.2.0" gives
        // true, "1.2" vs "1.2.1" gives false.
        String v1 = value;
        String v2 = version.getValue();
        String[] splitV1 = v1.split("\\.");
        String[] splitV2 = v2.split("\\.");
        boolean result = true;
        if (splitV1.length >= splitV2.length) {
            for (int i = 0; i < splitV1.length; i++) {
                int integerV1 = Integer.parseInt(splitV1[i]);
                if (splitV2.length >= i + 1) {
                    int integerV2 = Integer.parseInt(splitV2[i]);
                    if (integerV1 > integerV2) {
                        break;
                    } else if (integerV1 < integerV2) {
                        result = false;
                        break;
                    }
                } else {
                    break;
                }
            }
        } else {
            for (int i = 0; i < splitV2.length; i++) {
                int integerV2 = Integer.parseInt(splitV2[i]);
                if (splitV1.length >= i + 1) {
                    int integerV1 = Integer.parseInt(splitV1[i]);
                    if (integerV2 > integerV1) {
                        result = false;
                        break;
                    } else if (integerV2 < integerV1) {
                        break;
                    }
                } else {
                    // This version has run out of segments, so it is lower only if the other's
                    // next segment is above 0.
                    if (integerV2 > 0) {
                        result = false;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Compara la version ingresada por parametro con la que tiene creada con lo que se desea si la version actual
     * es mayor a la ingresada por parametro
     * @param version Version
     * @return true si la version actual es superior a la ingresada por parametro, false de lo contrario
     */
    public boolean isHigher(Version version){
        String v1 = value;
        String v2 = version.getValue();
        String[] splitV1 = v1.split("\\.");
        String[] splitV2 = v2.split("\\.");
        // Tracks whether the last compared shared segment was equal, so an exact match ends as
        // false.
        boolean equal = false;
        boolean result = true;
        if (splitV1.length >= splitV2.length) {
            for (int i = 0; i < splitV1.length; i++) {
                int integerV1 = Integer.parseInt(splitV1[i]);
                if (splitV2.length >= i + 1) {
                    int integerV2 = Integer.parseInt(splitV2[i]);
                    if (integerV1 > integerV2) {
                        return true;
                    } else if (integerV1 < integerV2) {
                        result = false;
                        break;
                    }
                    if (integerV1 == integerV2)
                        equal =true;
                    else
                        equal = false;
                } else {
                    // An extra non-zero segment makes this version higher. A zero segment is
                    // skipped, so "1.2.0" vs "1.2" falls through as equal and gives false.
                    if (integerV1 > 0) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = 0; i < splitV2.length; i++) {
                int integerV2 = Integer.parseInt(splitV2[i]);
                if (splitV1.length >= i + 1) {
                    int integerV1 = Integer.parseInt(splitV1[i]);
                    if (integerV2 > integerV1) {
                        result = false;
                        break;
                    } else if (integerV2 < integerV1) {
                        return true;
                    }
                    if (integerV1 == integerV2)
                        equal =true;
                    else
                        equal = false;
                } else {
                    // The other version has an extra non-zero segment, so this one is not higher.
                    // Example: "1.2" vs "1.2.1" gives false.
                    if (integerV2 > 0) {
                        result = false;
                        break;
                    }
                }
            }
        }
        // All shared segments matched, for example "2.0" vs "2.0", so the result is false.
        if (equal) {
            result = false;
        }
        return result;
    }
}
