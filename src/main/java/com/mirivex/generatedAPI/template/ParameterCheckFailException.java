/*
 * Also thrown by messages that are handed a binary reply they do not take.
 */
package com.mirivex.generatedAPI.template;

/**
 * Thrown when a reply lacks a field the message requires.
 */
public class ParameterCheckFailException extends Exception {

    public ParameterCheckFailException(String message) {
        super(message);
    }
}
