/*
 * Declares an empty public class with no members.
 */
package com.norteren.goddess.manager;

public class JKAutoOpenManager {

}
