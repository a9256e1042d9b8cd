/*
 * Holds public static settings: a numeric app id, the app name and four web addresses for a
 * registration service, the store page, the developer page and privacy.
 */
package lanrotix.findphonebyclap;

public class Glob {
  public static int appID=333;
  public static String  GSM_link="http://exampleworks.example/service/storeGCM/example_works";
  public static String app_name="Find phone by clapping";
  public static String app_link="https://play.google.com/store/apps/details?id=lanrotix.findphonebyclap&hl=en";
  public static String acc_link="https://play.google.com/store/apps/developer?id=Example+Works";
  public static String privacy_link="http://exampleworks.example/";

}
