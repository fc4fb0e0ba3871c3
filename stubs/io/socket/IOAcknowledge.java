/*
 * Stand-in for the socket.io Java client's IOAcknowledge (io.socket), which can't be had here.
 * The app only passes it through; the stand-in transport sends no acknowledgements, so callbacks
 * receive null.
 */
package io.socket;

/**
 * Unlike the socket.io client's IOAcknowledge, which declares an ack method, this stub declares no
 * methods.
 */
public interface IOAcknowledge {
}
