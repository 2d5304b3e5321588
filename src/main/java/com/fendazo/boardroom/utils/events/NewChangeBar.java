/*
 * Empty class with no fields or methods; only its type is available.
 */
package com.fendazo.boardroom.utils.events;

public class NewChangeBar {
}
