/*
 * Declares an empty class with no fields or methods.
 */
package com.cydator.gorush.game;

public class LudoTool {
}
