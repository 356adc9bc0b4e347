package tn.com.hyundai.data;

import android.content.UriMatcher;
import android.net.Uri;

public class ContentDescriptor {
    public static final String AUTHORITY = "tn.com.hyundai.data";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Codes 10 to 40 must stay in step with the switch cases in DataProvider; an unlisted path
     * matches NO_MATCH and is rejected there.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "gamme_table", 10);
        matcher.addURI(AUTHORITY, "model_table", 20);
        matcher.addURI(AUTHORITY, "version_table", 30);
        matcher.addURI(AUTHORITY, "detail_table", 40);
        return matcher;
    }
}
