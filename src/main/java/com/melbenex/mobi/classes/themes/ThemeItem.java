package com.melbenex.mobi.classes.themes;

/**
 * A keyboard theme: status 0 means expired; the expiration time is in seconds since the epoch,
 * 0 when the theme does not expire.
 */
public class ThemeItem {

    private final String id;
    private final String name;
    private final int status;
    private final int count;
    private final int limit;
    private final long expirationTime;

    public ThemeItem(String id, String name, int status, int count, int limit, long expirationTime) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.count = count;
        this.limit = limit;
        this.expirationTime = expirationTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public long getExpirationTime() {
        return expirationTime;
    }
}
