package com.quanobex.quanobex;

public class Metric {
    String name;

    public Metric(String name) {
        this.name = name;
    }

    /**
     * Returns a new Metric holding the same name.
     */
    public Metric copy() {
        return new Metric(name);
    }
}
