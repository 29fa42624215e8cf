/*
 * Notice type enum whose single constant is COMMENT.
 */
package com.mirivex.generatedAPI.api.enums;

// Notices without a type (system notices) carry null.
public enum NoticeType {
    COMMENT
}
