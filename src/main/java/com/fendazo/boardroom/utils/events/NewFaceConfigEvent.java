/*
 * Empty event type with no fields or behavior in this code.
 */
package com.fendazo.boardroom.utils.events;

public class NewFaceConfigEvent {
}
