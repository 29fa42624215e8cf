/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.zaldanor.data.events

class ChangeLanguageEvent {
    constructor() {

    }
}
