// Stand-in for the SmartFox client's SFSException (see README).
package com.smartfoxserver.v2.exceptions;

/**
 * Only a no-argument constructor exists here; SmartFox's SFSException also takes a message.
 */
public class SFSException extends Exception {
}
