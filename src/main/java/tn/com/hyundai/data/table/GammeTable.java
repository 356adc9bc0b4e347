/*
 * Constants for one table: its table name, URI path segment, integer token 10 and content URI
 * built on ContentDescriptor.BASE_URI. The nested Cols class holds its four column names.
 */
package tn.com.hyundai.data.table;

import android.net.Uri;

import tn.com.hyundai.data.ContentDescriptor;

public class GammeTable {

    public static final String PATH = "gamme_table";
    public static final int PATH_TOKEN = 10;
    public static final String TABLE_NAME = "GammeTable";
    public static final Uri CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();

    public static class Cols {

        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String INSERTED_AT = "insertedAt";
        public static final String UPDATED_AT = "updatedAt";
    }
}
