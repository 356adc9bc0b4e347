/*
 * Constants for one table: its table name, a URI path segment, an integer token, and a content URI
 * made by appending that path to ContentDescriptor.BASE_URI. The nested Cols class holds its
 * column names. Its token, 40, differs from the tokens of the three sibling tables.
 */
package tn.com.hyundai.data.table;

import android.net.Uri;

import tn.com.hyundai.data.ContentDescriptor;

public class DetailTable {

    public static final String PATH = "detail_table";
    public static final int PATH_TOKEN = 40;
    public static final String TABLE_NAME = "DetailTable";
    public static final Uri CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();

    public static class Cols {

        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String MODEL_ID = "modelId";
        public static final String PHOTOS = "photos";
        public static final String CONTENT = "content";
        public static final String DETAIL_TYPE = "detailType";
        public static final String INSERTED_AT = "insertedAt";
        public static final String UPDATED_AT = "updatedAt";
    }
}
