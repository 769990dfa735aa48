/*
 * A one-method contract for anything that hands out its content as a byte array.
 */
package de.zalsarix.parknow.vending.billing;

public interface GetBytes {
    byte[] getBytes();
}
