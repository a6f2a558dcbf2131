/*
 * Formats one coordinate as degrees, minutes and thousandths of seconds in rational form. For
 * example 12.5 gives 750−720=30 minutes and 0 seconds, producing "12/1,30/1,0/1000,". The sign is
 * dropped and the string ends with a comma.
 */
package app.location;

public class CoordinateFormatter {


    /**
     * This builder is shared by every call. The class lock in formatDms keeps concurrent calls
     * from interleaving their appends.
     */
    public static StringBuilder buffer = new StringBuilder(20);

    public final static String formatDms(double coordinate) {
        synchronized (CoordinateFormatter.class) {
            coordinate = Math.abs(coordinate);
            int degree = (int) coordinate;
            coordinate *= 60;
            coordinate -= (degree * 60.0d);
            int minute = (int) coordinate;
            coordinate *= 60;
            coordinate -= (minute * 60.0d);
            int second = (int) (coordinate * 1000.0d);

            buffer.setLength(0);
            buffer.append(degree);
            buffer.append("/1,");
            buffer.append(minute);
            buffer.append("/1,");
            buffer.append(second);
            buffer.append("/1000,");
            return buffer.toString();
        }
    }
}
