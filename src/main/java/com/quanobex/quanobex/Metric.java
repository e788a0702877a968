package com.quanobex.quanobex;

public class Metric {
    String temp;

    public Metric(String temp) {
        this.temp = temp;
    }

    /**
     * Returns a new Metric holding the same temp string.
     */
    public Metric copy() {
        return new Metric(temp);
    }
}
