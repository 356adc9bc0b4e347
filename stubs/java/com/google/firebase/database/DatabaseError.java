/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): why a read was
 * cancelled.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        // Unlike Firebase, whose toException message starts with "Firebase Database error: ", here
        // the exception carries the bare message.
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
