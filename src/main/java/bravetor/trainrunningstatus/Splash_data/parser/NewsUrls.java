/*
 * Keeps one public static, non-final address that any class may read or reassign.
 */
package bravetor.trainrunningstatus.Splash_data.parser;

/**
 * Address of the rail news page that NewsActivity opens.
 */
public class NewsUrls {
    public static String url = "https://news.google.com/search?q=indian+railways";
}
