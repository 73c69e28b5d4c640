/*
 * Names connection speeds and maps each to a type string, a media-type parameter and a rank.
 * AUTOMATIC carries an empty type and adds no parameter.
 */
package fi.lanvivia.api;

/**
 * Connection types supported by the MAL API
 */
public enum MALConnectionType {
    AUTOMATIC(""),
    SLOW("slow"),
    MEDIUM("medium"),
    FAST("fast");

    private final String type;

    MALConnectionType(String type) {
        this.type = type;
    }

    /**
     * @return connection speed parameter for this connection type, or an empty string
     */
    String connectionSpeedParam() {
        if (type == null || type.equals("")) {
            return "";
        }

        // FAST gives ";connection-speed=fast".
        return ";connection-speed=" + type;
    }

    /**
     * Compares type strings: SLOW ranks 1, MEDIUM and AUTOMATIC rank 2, and FAST ranks 3.
     */
    public int getRank() {
        if (type.equals(MALConnectionType.SLOW.getType())) {
            return 1;
        } else if (type.equals(MALConnectionType.MEDIUM.getType())) {
            return 2;
        } else if (type.equals(MALConnectionType.AUTOMATIC.getType())) {
            return 2;
        } else if (type.equals(MALConnectionType.FAST.getType())) {
            return 3;
        } else {
            return -1;
        }
    }

    public String getType() {
        return type;
    }
}
