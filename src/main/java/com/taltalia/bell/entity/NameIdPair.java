/*
 * Pairs a name string with an int id; the no-arg constructor leaves name null and id 0.
 */
package com.taltalia.bell.entity;

public class NameIdPair {
    private String name;
    private int id;

    public int getId() {
        return id;
    }
    public NameIdPair() {
    }
    public NameIdPair(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
