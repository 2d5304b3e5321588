/*
 * Remembers the last color for which a V1 write was attempted, normalized by trimming and
 * uppercasing. A call reporting no write clears the accepted flag but keeps the old color string,
 * so isAcceptedFor returns false until the next attempted write. For example, " 0a" matches an
 * accepted "0A".
 */
package com.fendazo.boardroom.utils.hardware;

import java.util.Locale;

public final class V1CommandState {
    private String acceptedColor = "";
    private boolean commandAccepted;

    public void recordAttempt(String attemptedColor, boolean writeAttempted) {
        if (!writeAttempted) {
            commandAccepted = false;
            return;
        }
        commandAccepted = true;
        acceptedColor = normalize(attemptedColor);
    }

    public boolean isAcceptedFor(String protocolColor) {
        return commandAccepted && acceptedColor.equals(normalize(protocolColor));
    }

    public boolean isCommandAccepted() {
        return commandAccepted;
    }

    public String getAcceptedColor() {
        return acceptedColor;
    }

    public void clear() {
        commandAccepted = false;
        acceptedColor = "";
    }

    private String normalize(String color) {
        return color == null ? "" : color.trim().toUpperCase(Locale.US);
    }
}
