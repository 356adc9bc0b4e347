/*
 * Defines the content authority and its base URI, and builds the matcher that maps each of four
 * table paths under that authority to the table's PATH_TOKEN code.
 */
package tn.com.hyundai.data;

import android.content.UriMatcher;
import android.net.Uri;

import tn.com.hyundai.data.table.DetailTable;
import tn.com.hyundai.data.table.GammeTable;
import tn.com.hyundai.data.table.ModelTable;
import tn.com.hyundai.data.table.VersionTable;

public class ContentDescriptor {
    public static final String AUTHORITY = "tn.com.hyundai.data";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The tables' PATH_TOKEN codes are the switch cases in DataProvider; an unlisted path
     * matches NO_MATCH and is rejected there.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        // With NO_MATCH as the root code, any URI not added below matches NO_MATCH, including a
        // path with an extra id segment such as gamme_table/5.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "gamme_table", GammeTable.PATH_TOKEN);
        matcher.addURI(AUTHORITY, "model_table", ModelTable.PATH_TOKEN);
        matcher.addURI(AUTHORITY, "version_table", VersionTable.PATH_TOKEN);
        matcher.addURI(AUTHORITY, "detail_table", DetailTable.PATH_TOKEN);
        return matcher;
    }
}
