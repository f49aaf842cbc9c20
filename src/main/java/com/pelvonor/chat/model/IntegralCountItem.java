/*
 * Declares an empty model type with no fields or methods.
 */
package com.pelvonor.chat.model;

public class IntegralCountItem {
}
