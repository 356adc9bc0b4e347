/*
 * Constants for one table: its table name, URI path segment, integer token and content URI, built
 * by appending the path to ContentDescriptor.BASE_URI. The nested Cols class lists its column
 * names. The token is 20, and the sibling tables use 10, 30 and 40, so all four stay distinct.
 */
package tn.com.hyundai.data.table;

import android.net.Uri;

import tn.com.hyundai.data.ContentDescriptor;

public class ModelTable {

    public static final String PATH = "model_table";
    public static final int PATH_TOKEN = 20;
    public static final String TABLE_NAME = "ModelTable";
    public static final Uri CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();

    public static class Cols {

        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String GAMME_ID = "gammeId";
        public static final String STARTING_PRICE = "startingPrice";
        public static final String CITATION = "citation";
        public static final String PREVIEW_PHOTO = "previewPhoto";
        public static final String THUMB_PHOTO = "thumbPhoto";
        public static final String E_BROCHURE = "eBrochure";
        public static final String E_FLYER = "eFlyer";
        public static final String INSERTED_AT = "insertedAt";
        public static final String UPDATED_AT = "updatedAt";
    }

}
