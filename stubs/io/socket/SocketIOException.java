/*
 * Stand-in for the socket.io Java client's SocketIOException (io.socket): the error handed to
 * IOCallback.onError when the connection can't be made or fails.
 */
package io.socket;

public class SocketIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketIOException(String message) {
		super(message);
	}

	public SocketIOException(String message, Exception cause) {
		super(message, cause);
	}
}
