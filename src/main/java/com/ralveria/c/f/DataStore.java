package com.ralveria.c.f;

/**
 * The application's data store; CApplication creates one at start-up and holds it.
 */
public class DataStore {
}
