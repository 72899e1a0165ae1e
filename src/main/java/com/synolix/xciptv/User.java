package com.synolix.xciptv;

/**
 * The saved login, as DatabaseHandler.GetUser reads it from the User table.
 */
public class User {

    private final String id, username, password, server;

    public User(String id, String username, String password, String server) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
