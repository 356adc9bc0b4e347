/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a failed read or a
 * node that can't be mapped to the asked class.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
