/*
 * Static preference keys and on/off defaults; the service reads the flash, sound, volume and
 * ringtone entries.
 */
package lanrotix.findphonebyclap.Service;

public class mark_Utill {
    public static String VOLUME = "volume";
    public static String Flash = "flash";
    public static String Audio = "sound";
    public static String screen = "screen";
    public static boolean flashFlag = true;
    public static boolean audioFlag = true;
    public static boolean screenflag = false;
    public static String ringTone = "ringtone";
}
