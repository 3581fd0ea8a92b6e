/*
 * Declares a push and get pair keyed by an integer page number.
 */
package com.midero.uplus.dao;

public class DataCache {
    public void push(int pageSn, String data){

    }

    public void get(int pageSn){

    }
}
