/*
 * Stand-in for the Firebase Realtime Database client, which is not served here: the whole tree
 * is read from the JSON file named by the system property "firebase.database.file". With no
 * such property, or a file that can't be read, listeners are told the read was cancelled, as
 * when the server can't be reached.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    /** The system property naming the JSON file that holds the database tree. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        // Unlike Firebase, which rejects paths holding characters such as "." or "#", any path is
        // accepted here.
        return new DatabaseReference(path);
    }
}
