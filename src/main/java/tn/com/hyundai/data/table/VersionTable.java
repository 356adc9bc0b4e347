/*
 * Constants for one table: its table name, URI path segment, integer token 30 and content URI
 * built from ContentDescriptor.BASE_URI plus that path. The nested Cols class gives the column
 * names to use in queries.
 */
package tn.com.hyundai.data.table;

import android.net.Uri;

import tn.com.hyundai.data.ContentDescriptor;

public class VersionTable {

    public static final String PATH = "version_table";
    public static final int PATH_TOKEN = 30;
    public static final String TABLE_NAME = "VersionTable";
    public static final Uri CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();

    public static class Cols {

        public static final String ID = "id";
        public static final String MODEL_ID = "modelId";
        public static final String SPECIFICATIONS = "specifications";
        public static final String PRICE = "price";
        public static final String IS_AVAILABLE = "isAvailable";
        public static final String INSERTED_AT = "insertedAt";
        public static final String UPDATED_AT = "updatedAt";
    }
}
