package cordova;

/**
 * 本地页面字典: 键即 assets/www 下的页面名, 调用方自行在后面拼接 "?name=value" 参数.
 */
public class UrlDictMapping {
	private static final String LOCAL_HTML_ROOT = "file:///android_asset/www/";

	public static String getLocalHtml(String key) {
		return LOCAL_HTML_ROOT + key + ".html";
	}
}
